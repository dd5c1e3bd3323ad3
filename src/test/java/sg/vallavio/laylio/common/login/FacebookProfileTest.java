package sg.vallavio.laylio.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Subscription;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.config.listeners.UserProfileObservable;
import sg.vallavio.contentproviders.ContentProviderHelper;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.facebook.FacebookHelper;
import stubs.FacebookGraphStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookGraphStandIn.class)
public class FacebookProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String productId = app.getString(R.string.product_id);
    private final String authority = app.getString(R.string.contentprovider_authority);

    /** The stored default profile is completed from the signed-in user's /me. */
    private UserProfile signInAndUpdate(JSONObject me) {
        new FacebookHelper(app);
        AccessToken.setCurrentAccessToken(new AccessToken("token", app.getString(R.string.facebook_app_id), "42", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        FacebookGraphStandIn.signIn(me);
        new ContentProviderHelper<>(app.getContentResolver(), RadioactiveContentProvider.getUserProfileUri(authority),
                new UserProfileJsonMarshaller()).store(productId, new UserProfile("ad-id"));
        Subscription update = new LoginScreenBackgroundProcessManager(app, productId, authority, "vallavio", null).updateUserProfile();
        shadowOf(Looper.getMainLooper()).idle();
        update.unsubscribe();
        return new UserProfileObservable(authority).create(app.getContentResolver()).toBlocking().first().get(productId);
    }

    @Test
    public void genderAndMonthFirstBirthdayLandInTheStoredProfile() throws Exception {
        UserProfile profile = signInAndUpdate(new JSONObject().put("id", "42").put("first_name", "Aisha").put("last_name", "Rahman")
                .put("gender", "female").put("birthday", "07/04/1990"));
        assertEquals("ad-id", profile.getId());
        assertEquals(UserProfile.Gender.FEMALE, profile.getGender());
        assertEquals(new LocalDate(1990, 7, 4), profile.getDob());
    }

    @Test
    public void missingBirthdayStaysUnsetAndAnotherGenderIsUnknown() throws Exception {
        UserProfile profile = signInAndUpdate(new JSONObject().put("id", "42").put("gender", "custom"));
        assertEquals(UserProfile.Gender.UNKNOWN, profile.getGender());
        assertNull(profile.getDob());
    }
}
