package sg.vallavio.laylio.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Subscription;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.Host;
import sg.vallavio.laylio.Laylio1LoginScreen;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.StationsListActivity;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import stubs.FacebookGraphStandIn;
import stubs.FacebookLoginStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookGraphStandIn.class, FacebookLoginStandIn.class})
public class FacebookProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String productId = app.getString(R.string.product_id);
    private final String authority = app.getString(R.string.contentprovider_authority);

    /** The stored default profile is completed from the signed-in user's /me. */
    private UserProfile signInAndUpdate(JSONObject me) {
        FacebookGraphStandIn.signIn(me);
        new FacebookHelper(app);
        AccessToken.setCurrentAccessToken(new AccessToken("token", app.getString(R.string.facebook_app_id), "42", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        new ContentProviderHelper<>(app.getContentResolver(), RadioactiveContentProvider.getUserProfileUri(authority),
                new UserProfileJsonMarshaller()).store(productId, new UserProfile("ad-id"));
        Subscription update = new LoginScreenBackgroundProcessManager(app, productId, authority, "vallavio", null).updateUserProfile();
        shadowOf(Looper.getMainLooper()).idle();
        update.unsubscribe();
        return new UserProfileObservable(authority).create(app.getContentResolver()).toBlocking().first().get(productId);
    }

    @Test
    public void missingBirthdayStaysUnsetAndAnotherGenderIsUnknown() throws Exception {
        UserProfile profile = signInAndUpdate(new JSONObject().put("id", "42").put("gender", "custom"));
        assertEquals(UserProfile.Gender.UNKNOWN, profile.getGender());
        assertNull(profile.getDob());
    }

    private UserProfile stored() {
        return new UserProfileObservable(authority).create(app.getContentResolver()).toBlocking().first().get(productId);
    }

    /**
     * The login screen's button signs in through the SDK; the token's /me lands in the stored
     * profile, the toolbar then offers logout, and logging out clears the token and the label
     * offers login again.
     */
    @Test
    public void loginButtonStoresTheProfileAndTheToolbarLogsOut() throws Exception {
        FacebookGraphStandIn.signIn(new JSONObject().put("id", "42").put("gender", "male").put("birthday", "12/31/1985"));
        new FacebookHelper(app);
        AccessToken.setCurrentAccessToken(null);
        ContentValues product = new ContentValues();
        product.put(RadioactiveContentProvider.KEY, productId);
        product.put(RadioactiveContentProvider.VALUE, "{\"id\":\"" + productId + "\",\"name\":\"Laylio\",\"colours\":{\"primary\":{\"r\":200,\"g\":30,\"b\":30},"
                + "\"secondary\":{\"r\":20,\"g\":20,\"b\":20}},\"backgroundImages\":[],\"logos\":[],\"tags\":[],\"configuration\":{\"enabledContent\":[]}}");
        app.getContentResolver().insert(RadioactiveContentProvider.getContentUri(authority, "products"), product);
        new ContentProviderHelper<>(app.getContentResolver(), RadioactiveContentProvider.getUserProfileUri(authority),
                new UserProfileJsonMarshaller()).store(productId, new UserProfile("ad-id"));

        Laylio1LoginScreen screen = Robolectric.buildActivity(Laylio1LoginScreen.class, new Intent("manual_login")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stored().getGender());
        screen.findViewById(R.id.fblogin_view).performClick();
        assertTrue(Host.runUntil(() -> stored().getGender() == UserProfile.Gender.MALE));
        assertEquals("ad-id", stored().getId());
        assertEquals(new LocalDate(1985, 12, 31), stored().getDob());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_birthday"));

        StationsListActivity toolbar = Robolectric.buildActivity(StationsListActivity.class).setup().get();
        View logout = toolbar.findViewById(R.id.btn__logout);
        assertTrue(Host.runUntil(() -> logout.getVisibility() == View.VISIBLE));
        logout.performClick();
        Intent manualLogin = shadowOf(app).getNextStartedActivity();
        assertEquals("manual_login", manualLogin.getAction());
        Laylio1LoginScreen again = Robolectric.buildActivity(Laylio1LoginScreen.class, manualLogin).setup().get();
        assertEquals(app.getString(R.string.logout_text), ((TextView) again.findViewById(R.id.login_logout_text)).getText().toString());
        again.findViewById(R.id.fblogin_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(app.getString(R.string.login_text), ((TextView) again.findViewById(R.id.login_logout_text)).getText().toString());
    }
}
