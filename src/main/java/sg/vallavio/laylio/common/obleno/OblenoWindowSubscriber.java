/*
 * For each companion display, works out when the ad ends, as its arrival time plus its duration in
 * milliseconds. If that moment is still ahead and the metadata is not the placeholder value, it
 * opens the given activity with the HTML, the remaining time and the metadata. Errors go to the
 * superclass handler and are then printed.
 */
package sg.vallavio.laylio.common.obleno;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.joda.time.LocalDateTime;
import org.joda.time.Period;

import sg.vallavio.adwizz.OblenoCompanionDisplay;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

public class OblenoWindowSubscriber<T extends FragmentActivity> extends CrashlyticsLoggingSubscriber<OblenoCompanionDisplay> {
    private final Context context;
    private Class<T> oblenoCompanionDisplayActivity;

    public OblenoWindowSubscriber(Context context, Class<T> oblenoCompanionDisplayActivity) {
        this.context = context;
        this.oblenoCompanionDisplayActivity = oblenoCompanionDisplayActivity;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }

    @Override
    public void onNext(OblenoCompanionDisplay companionDisplay) {
        String oblenoMetadata = companionDisplay.getOblenoMetadata();
        int adsDuration = companionDisplay.getAdsDuration();
        // For example, arriving at 10:00:00.000 with a duration of 30000 gives an end time of
        // 10:00:30.000.
        LocalDateTime adsEndTime = companionDisplay.getAdsComingInTime().plusMillis(adsDuration);
        LocalDateTime now = new LocalDateTime();

        // Displays carrying the placeholder metadata never open the activity.
        if (!oblenoMetadata.equals("dummyOblenoMetadata")) {
            if (now.isBefore(adsEndTime)) {
                Intent startActivityIntent = new Intent(context, oblenoCompanionDisplayActivity);
                // NEW_TASK is required when the context is not an Activity, as with an application
                // or service context.
                startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityIntent.putExtra("obleno_companion_html", companionDisplay.getRawHtmlResponse());
                // The remaining time in milliseconds: at 10:00:10 with an end time of 10:00:30
                // this passes 20000. It is computed from field differences with standard unit
                // lengths and cast to int.
                startActivityIntent.putExtra("obleno_companion_duration", (int) Period.fieldDifference(now, adsEndTime).toStandardDuration().getMillis());
                // The extra key includes the trailing "=" as written, so the receiving activity
                // must read exactly this string.
                startActivityIntent.putExtra("adwData=", oblenoMetadata);
                context.startActivity(startActivityIntent);
            }
        }
    }
}
