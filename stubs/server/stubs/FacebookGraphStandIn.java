package stubs;

import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for Facebook's Graph API (the sign-in service isn't rebuilt): a Robolectric shadow of
 * the SDK's GraphRequest that answers the signed-in user's /me request with the fields it asks
 * for, from the profile given to signIn, on the main thread as the SDK's own task would. Tests
 * install it with @Config(shadows = FacebookGraphStandIn.class).
 */
@Implements(GraphRequest.class)
public class FacebookGraphStandIn {
    static JSONObject me = new JSONObject();

    @RealObject
    private GraphRequest request;

    public static void signIn(JSONObject profile) {
        me = profile;
    }

    @Implementation
    protected GraphRequestAsyncTask executeAsync() throws JSONException {
        // Without a signed-in token there is no "me": the request fails and gives no object.
        boolean signedIn = request.getAccessToken() != null || request.getParameters().containsKey("access_token");
        JSONObject answer = signedIn ? new JSONObject() : null;
        for (String field : request.getParameters().getString("fields", "id,name").split(",")) {
            if (answer != null && me.has(field)) {
                answer.put(field, me.get(field));
            }
        }
        final GraphResponse response = ReflectionHelpers.callConstructor(GraphResponse.class,
                ClassParameter.from(GraphRequest.class, request), ClassParameter.from(HttpURLConnection.class, null),
                ClassParameter.from(String.class, String.valueOf(answer)), ClassParameter.from(JSONObject.class, answer));
        new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(response));
        return null;
    }
}
