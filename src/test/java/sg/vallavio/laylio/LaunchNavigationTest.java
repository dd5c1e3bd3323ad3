package sg.vallavio.laylio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import stubs.FacebookGraphStandIn;
import stubs.FacebookLoginStandIn;

/** The launcher's login screen: Skip or a Facebook login opens the next screen by the number of stations the sync stored. */
@RunWith(RobolectricTestRunner.class)
public class LaunchNavigationTest {

    /** Location already allowed (no permission dialog comes before the next screen) and nobody logged in with Facebook. */
    @Before
    public void allowLocation() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new FacebookHelper(Host.app());
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private Intent launch(int stations) throws Exception {
        Host.content(stations);
        return open();
    }

    /** The user taps Skip on the launcher's login screen. */
    private Intent open() throws Exception {
        Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get().findViewById(R.id.img__btn_skiplogin).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void oneStationOpensItsPlayer() throws Exception {
        assertEquals(StreamPlayerActivity.class.getName(), launch(1).getComponent().getClassName());
        assertTrue(Host.read("selecteditems", Host.PRODUCT).contains("\"playingStationId\":\"s1\""));
    }

    /** Two taps on Skip open the list once. */
    @Test
    public void severalStationsOpenTheStationListOnce() throws Exception {
        Host.content(2);
        View skip = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get().findViewById(R.id.img__btn_skiplogin);
        skip.performClick();
        skip.performClick();
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        assertEquals(StationsListActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
    }

    /** With no dialog to resume the screen again, a Skip before the stations arrive waits for them. */
    @Test
    public void skipBeforeTheStationsArriveOpensTheListWhenTheyDo() throws Exception {
        Host.providers();
        Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get().findViewById(R.id.img__btn_skiplogin).performClick();
        Host.content(2);
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        assertEquals(StationsListActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowImaAdsLoader.class)
    public void savedStationOpensItsPlayerWhenTheSplashVideoAdFails() throws Exception {
        Host.content(2);
        Host.store("oblenozones", "s2", "{\"frame_url\":\"http://127.0.0.1:18080/ads/afr?zoneid=\",\"xml_url\":"
                + "\"http://127.0.0.1:18080/ads/vast?format=vast&zoneid=\",\"zones\":{\"splash\":{\"video\":144}}}");
        Host.store("selecteditems", Host.PRODUCT, "{\"playingStationId\":\"s2\",\"selectedStationId\":\"s2\"}");
        assertEquals(StreamPlayerActivity.class.getName(), open().getComponent().getClassName());
        assertTrue(Host.read("selecteditems", Host.PRODUCT).contains("\"playingStationId\":\"s2\""));
    }

    /**
     * The launcher, once paused and resumed (another app in front), then covered by Facebook's
     * screen while the user logs in (it pauses, gets the result, resumes): the label offers
     * logout, the next screen opens once, the login is tracked once and the profile stored.
     */
    @Test
    @Config(shadows = {FacebookGraphStandIn.class, FacebookLoginStandIn.class})
    public void facebookLoginStoresTheProfileAndOpensTheNextScreenOnce() throws Exception {
        FacebookGraphStandIn.signIn(new JSONObject().put("id", "42").put("gender", "male"));
        Host.content(2);
        ActivityController<Laylio1LoginScreen> launcher = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().pause().resume();
        launcher.get().findViewById(R.id.fblogin_view).performClick();
        TextView label = launcher.get().findViewById(R.id.login_logout_text);
        String logout = Host.app().getString(R.string.logout_text);
        for (int i = 0; i < 100 && !logout.equals(label.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the click's handler, which starts Facebook's screen
        }
        assertEquals(logout, label.getText().toString());
        launcher.pause();
        new Handler(Looper.getMainLooper()).post(launcher::resume); // Facebook's screen closes: the result comes, then the resume
        List<String> opened = new ArrayList<>();
        assertTrue(Host.runUntil(() -> opened(opened).contains(StationsListActivity.class.getName())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opened(opened).stream().filter(StationsListActivity.class.getName()::equals).count());
        int logins = 0;
        for (Intent sent; (sent = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            logins += "track.action.FACEBOOK_LOGIN".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, logins);
        assertEquals(UserProfile.Gender.MALE, new UserProfileObservable(Host.AUTHORITY).create(Host.app().getContentResolver()).toBlocking().first()
                .get(Host.PRODUCT).getGender());
    }

    private static List<String> opened(List<String> opened) {
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            opened.add(started.getComponent().getClassName());
        }
        return opened;
    }

    /** A user who declined the location once is asked again, with the explanation, at the next start. */
    @Test
    public void locationIsAskedForAgainAfterADecline() throws Exception {
        Host.providers();
        shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Laylio1LoginScreen launcher = Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Host.app().getString(R.string.location_request_explanation), ShadowToast.getTextOfLatestToast());
    }

    /** One tap on the privacy link opens one page; the product a sync stores again opens none. */
    @Test
    public void privacyLinkOpensOnePageAlsoAcrossASync() throws Exception {
        Host.content(2);
        String product = Host.read("products", Host.PRODUCT).replaceFirst("\\}$", ",\"privacyPolicy\":\"http://media.vallavio.sg/privacy\"}");
        Host.store("products", Host.PRODUCT, product);
        Robolectric.buildActivity(Laylio1LoginScreen.class).setup().get().findViewById(R.id.privacy_policy_lbl).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
        assertEquals("http://media.vallavio.sg/privacy", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("selected_item"));
        Host.store("products", Host.PRODUCT, product.replace("\"Laylio\"", "\"Laylio FM\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
    }
}
