package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;

import java.util.Set;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Facebook's sign-in service (not rebuilt): a Robolectric shadow of the step where
 * the SDK's LoginManager starts its FacebookActivity for the login. It starts that activity for a
 * result as the SDK does, and answers it as the sign-in service would: a token for the user given
 * to FacebookGraphStandIn.signIn, granting the permissions asked for, delivered to the starting
 * activity's onActivityResult on the main thread. Tests install it with
 * @Config(shadows = FacebookLoginStandIn.class).
 */
@Implements(LoginManager.class)
public class FacebookLoginStandIn {
    @RealObject
    private LoginManager manager;

    @Implementation
    protected boolean tryFacebookActivity(@ClassName("com.facebook.login.StartActivityDelegate") Object delegate,
            @ClassName("com.facebook.login.LoginClient$Request") Object request) throws ClassNotFoundException {
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        final Activity activity = ReflectionHelpers.callInstanceMethod(delegate, "getActivityContext");
        final Intent intent = ReflectionHelpers.callInstanceMethod(manager, "getFacebookActivityIntent", ClassParameter.from(requestClass, request));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        Set<String> permissions = ReflectionHelpers.callInstanceMethod(request, "getPermissions");
        String userId = FacebookGraphStandIn.me.optString("id");
        AccessToken token = new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId, permissions, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ClassParameter.from(requestClass, request), ClassParameter.from(AccessToken.class, token));
        final Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", result);
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, answer));
        return true;
    }
}
