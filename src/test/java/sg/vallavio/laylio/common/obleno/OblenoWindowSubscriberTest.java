package sg.vallavio.laylio.common.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.adwizz.OblenoCompanionDisplay;
import sg.vallavio.laylio.OblenoCompanionDialogActivity;

/** The players' companion window opens an ad's dialog for the milliseconds the ad has left. */
@RunWith(RobolectricTestRunner.class)
public class OblenoWindowSubscriberTest {

    @After
    public void systemTime() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void runningAdOpensItsDialogForTheTimeLeftAndAnEndedOneNothing() {
        Application app = RuntimeEnvironment.getApplication();
        OblenoWindowSubscriber<OblenoCompanionDialogActivity> window = new OblenoWindowSubscriber<>(app, OblenoCompanionDialogActivity.class);
        long start = System.currentTimeMillis();
        DateTimeUtils.setCurrentMillisFixed(start);
        OblenoCompanionDisplay fifteenSecondAd = new OblenoCompanionDisplay("<html/>", 15000);
        DateTimeUtils.setCurrentMillisFixed(start + 5000);
        window.onNext(fifteenSecondAd);
        assertEquals(10000, shadowOf(app).getNextStartedActivity().getIntExtra("obleno_companion_duration", -1));
        DateTimeUtils.setCurrentMillisFixed(start + 20000);
        window.onNext(fifteenSecondAd);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
