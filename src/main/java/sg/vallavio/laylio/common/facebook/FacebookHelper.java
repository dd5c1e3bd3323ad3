/*
 * Wraps the Facebook SDK login flow and exposes its results as RxJava streams. The constructor
 * initialises the SDK, creates the subjects and the callback manager, and registers a login
 * callback that emits true on the login subject when login succeeds. The hosting activity must
 * pass its activity results to onActivityResult, or that callback never fires. An access-token
 * tracker emits true on a behaviour subject whenever the token changes, and the start and stop
 * methods switch it on and off. When views are supplied, a Graph "me" request fills the profile
 * image and name label.
 */
package sg.vallavio.laylio.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class FacebookHelper {

    /**
     * A PublishSubject, so a late subscriber sees only logins that happen after it subscribed.
     */
    private PublishSubject<Boolean> facebookLoginSuccessSubject;
    /**
     * Fed only by facebookLogout, after the current token is found to be gone.
     */
    private PublishSubject<Boolean> facebookLogoutSuccessSubject;
    /**
     * A BehaviorSubject, so a new subscriber receives the latest change signal at once; the value
     * is always true and only its arrival matters.
     */
    private BehaviorSubject<Boolean> accessTokenChangedSubject;
    //facebook
    private CallbackManager callbackManager;
    /**
     * Ignores which token was old and which is new; it only signals that a change happened.
     */
    private AccessTokenTracker accessTokenTracker;
    private Context context;

    //Just for changing profile image and label
    private ImageView profileImage;
    /**
     * Both views stay null with the one-argument constructor, so changeProfileImageAndLabel needs
     * the view constructor.
     */
    private TextView userNameLbl;

    public FacebookHelper(Context context) {
        this.context = context;

        // The SDK is initialised first because the callback manager and token tracker created
        // below depend on it.
        FacebookSdk.sdkInitialize(context);
        facebookLoginSuccessSubject = PublishSubject.create();
        facebookLogoutSuccessSubject = PublishSubject.create();
        accessTokenChangedSubject = BehaviorSubject.create();

        callbackManager = CallbackManager.Factory.create();

        this.accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessTokenChangedSubject.onNext(true);
            }
        };

        // Links LoginManager results to this instance's callback manager; without it a successful
        // login never reaches the login subject.
        registerCallback();
    }

    public FacebookHelper(Context context, ImageView profileImage, TextView userNameLbl, int defaultResId)
    {
        this(context);
        this.profileImage = profileImage;
        this.userNameLbl = userNameLbl;

        // Skips the Graph request when there is no token, because the request is built from the
        // current token.
        if(isLoggedInWithFacebook()) {
            changeProfileImageAndLabel(defaultResId);
        }

        registerCallback();
    }

    public void facebookLogin(Activity activity, Collection<String> permissions)
    {
        // The result comes back through the activity's onActivityResult, which has to call this
        // class's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public void facebookLogout()
    {
        LoginManager.getInstance().logOut();

        // Emits only if logOut has actually cleared the current token.
        if(!isLoggedInWithFacebook()) {
            facebookLogoutSuccessSubject.onNext(true);
        }
    }

    public synchronized boolean isLoggedInWithFacebook()
    {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(callbackManager != null)
        {
            // Passes login results to the callback registered in registerCallback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void changeProfileImageAndLabel(final int defaultResId)
    {
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback(){
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {


                // A null object, as on a failed request, leaves both views unchanged.
                if(object != null){
                        try {
                            // A missing "id" or "name" throws JSONException and falls back to the
                            // default drawable; if only "name" is missing, the picture request
                            // starts and is then replaced by the default.
                            String urlImage = "https://graph.facebook.com/" + object.getString("id") + "/picture?type=large";
                            Picasso.get().load(urlImage).into(profileImage);
                            userNameLbl.setText(object.getString("name"));
                        } catch (JSONException e) {
                            Picasso.get().load(defaultResId).into(profileImage);
                        }
                    }
            }
        }).executeAsync();
    }

    private void registerCallback()
    {

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    facebookLoginSuccessSubject.onNext(true);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    // Errors are logged but not pushed to any subject.
                    Log.e("ErrorMeg" , error.getMessage());
                }
            });
    }

    public void startTrackingFacebookStatus()
    {
        if(accessTokenTracker!=null) {
            accessTokenTracker.startTracking();
        }
    }

    public void stopTrackingFacebookStatus()
    {
        if(accessTokenTracker!=null) {
            accessTokenTracker.stopTracking();
        }
    }

    public Observable<Boolean> getFacebookLoginSuccessObservable() {
        return facebookLoginSuccessSubject;
    }

    public Observable<Boolean> getFacebookLogoutSuccessObservable() {
        return facebookLogoutSuccessSubject;
    }

    public Observable<Boolean> getAccessTokenChangedObservable() {
        return accessTokenChangedSubject;
    }
}
