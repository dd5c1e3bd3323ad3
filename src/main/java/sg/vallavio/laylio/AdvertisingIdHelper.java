/*
 * Looks up the device advertising ID once, on a new background thread started from the
 * constructor, and stores the result in a BehaviorSubject. Because a BehaviorSubject replays its
 * latest value, a caller that subscribes after the lookup finishes still receives it.
 * getAdIdObservable maps the stored Info to its ID string and passes the result through
 * NonNullFilter.
 */
package sg.vallavio.laylio;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import sg.vallavio.NonNullFilter;

public class AdvertisingIdHelper {
    private Context context;
    private BehaviorSubject<AdvertisingIdClient.Info> adIdBehaviorSubject;

    public AdvertisingIdHelper(Context context) {
        this.context = context;
        adIdBehaviorSubject = BehaviorSubject.create();
        requestAdvertisingId();
    }

    public Observable<String> getAdIdObservable() {
        return adIdBehaviorSubject.map(new Func1<AdvertisingIdClient.Info, String>() {
            @Override
            public String call(AdvertisingIdClient.Info info) {
                // A failed lookup stores a null Info, so this yields a null ID rather than
                // throwing.
                if (info != null) {
                    return info.getId();
                }

                return null;
            }
        }).filter(new NonNullFilter());
    }

    private void requestAdvertisingId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                } catch (GooglePlayServicesRepairableException e) {
                    e.getMessage();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.getMessage();
                } catch (IOException e) {
                    e.getMessage();
                }

                // This runs even when a catch above fired, so a failed lookup still emits null.
                adIdBehaviorSubject.onNext(adInfo);
            }
        }).start();
    }
}
