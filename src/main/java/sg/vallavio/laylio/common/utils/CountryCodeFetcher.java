/*
 * Looks up the device's country code from a public IP geolocation JSON service and publishes it to
 * subscribers. Each fetchCurrentCountryCode call pushes true into a subject that the constructor
 * subscribes to on a new thread, where a blocking HTTP GET is made and the countryCode field is
 * emitted into a BehaviorSubject. Readers get that subject through getCurrentRegionObservable,
 * which drops repeated values and hands late subscribers the last one.
 */
package sg.vallavio.laylio.common.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import sg.vallavio.LoggingSubscriber;

public class CountryCodeFetcher {
    private static final String REGION_CHECKER_API = "http://ip-api.com/json";
    private static final String COUNTRY_CODE_KEY = "countryCode";

    private PublishSubject<Boolean> fetchCountryCodeSubject = PublishSubject.create();
    /**
     * A BehaviorSubject replays its latest code to each new subscriber; before the first fetch
     * completes there is nothing to replay.
     */
    private BehaviorSubject<String> currentCountryCodeObs =  BehaviorSubject.create();

    private Subscription subscription;

    public CountryCodeFetcher() {
        subscribeToFetchCodeSubject();
    }

    public void fetchCurrentCountryCode() {
        fetchCountryCodeSubject.onNext(true);
    }

    public Observable<String> getCurrentRegionObservable() {
        return currentCountryCodeObs.distinctUntilChanged();
    }

    private void subscribeToFetchCodeSubject() {
        if (subscription == null) {

            // observeOn moves the blocking network call off the caller's thread; requests are
            // handled one at a time in call order.
            subscription = fetchCountryCodeSubject.observeOn(Schedulers.newThread()).subscribe(new LoggingSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean shouldFetch) {
                    if (shouldFetch) {
                        OkHttpClient client = new OkHttpClient();

                        Request request = new Request.Builder()
                                .url(REGION_CHECKER_API)
                                .build();
                        ResponseBody response = null;
                        try {
                            response = client.newCall(request).execute().body();
                            if (response != null) {
                                JSONObject json = new JSONObject(response.string());
                                // A JSON reply without countryCode emits nothing, so subscribers
                                // keep the previous code.
                                if (json.has(COUNTRY_CODE_KEY)) {
                                    currentCountryCodeObs.onNext(json.optString(COUNTRY_CODE_KEY));
                                }
                            } else {
                                currentCountryCodeObs.onNext("");
                            }
                        } catch (Exception e) {
                            // Any failure, network or JSON parsing, emits an empty string, as a
                            // null body does; distinctUntilChanged hides repeated failures from
                            // subscribers.
                            currentCountryCodeObs.onNext("");
                        } finally {
                            if (response != null) {
                                response.close();
                            }
                        }
                    }
                }
            });
        }
    }
}
