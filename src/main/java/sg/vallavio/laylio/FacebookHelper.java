/*
 * Keeps a login and a logout button in step with the Facebook SDK's current access token and, in
 * the longer constructor, fills a profile image and a name from a Graph "me" request. The
 * constructor initializes the SDK, creates an AccessTokenTracker whose change callback calls
 * refreshButtons, and either wires both buttons to open Laylio1LoginScreen or hides them for good.
 * Callers pair startTrackingFacebookStatus with stopTrackingFacebookStatus. refreshButtons shows
 * exactly one of the two buttons, chosen by whether a token exists, unless the hidden flag is set.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

/**
 * Contains functionality for tracking Facebook login status and enabling/disabling view buttons
 */
public class FacebookHelper {

    private final AccessTokenTracker accessTokenTracker;
    private ImageButton loginButton;
    private ImageButton logoutButton;
    private Context context;
    /**
     * Set only by hideButtons and never cleared, so once the buttons are hidden, refreshButtons no
     * longer changes either one.
     */
    private boolean hidden;
    private AbstractTracker tracker;
    ImageView profileImage;
    TextView usernameLabel;

    public FacebookHelper(boolean buttonsVisible, Context context, ImageButton loginButton, ImageButton logoutButton){
        this.context = context;
        // The SDK is initialized before the AccessTokenTracker is created and before any
        // current-token check.
        FacebookSdk.sdkInitialize(context);
        this.loginButton = loginButton;
        this.logoutButton = logoutButton;

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                refreshButtons();
            }
        };

        if(buttonsVisible){
            loginButton.setOnClickListener(new LoginClickListener());
            // Both buttons get the same listener type, so login and logout each open the login
            // screen with the manual_login action.
            logoutButton.setOnClickListener(new LoginClickListener());

            refreshButtons();
        }else{
            hideButtons();
        }

        // tracker is assigned last; the click listener reads it only when a button is clicked.
        tracker = (new TrackerFactory()).getTracker(context);
    }

    public FacebookHelper(boolean buttonsVisible,  Context context,
                          ImageButton loginButton, ImageButton logoutButton,
                          final ImageView profileImage, final TextView usernameLabel){
        this(buttonsVisible, context, loginButton, logoutButton);

        this.profileImage = profileImage;
        this.usernameLabel = usernameLabel;

        // The profile views are hidden along with the buttons; otherwise they keep their current
        // content until the Graph request completes.
        if(! buttonsVisible){
            profileImage.setVisibility(View.GONE);
            usernameLabel.setVisibility(View.GONE);
        }

        // The Graph request is sent only when a current token exists; otherwise the profile views
        // are left untouched.
        if (isLoggedInWithFacebook()) {
            // get user info from Facebook
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            // no user data when the request failed
                            if (user == null) {
                                return;
                            }
                            // The picture load starts before "name" is read, so if only "name" is
                            // missing, the JSONException leaves the label unchanged while the
                            // picture still loads.
                            try {
                                // set profile image
                                String format = "https://graph.facebook.com/" + user.getString("id") +
                                        "/picture?type=large";
                                Picasso.get().load(format).into(profileImage);

                                // set username
                                usernameLabel.setText(user.getString("name"));
                            } catch (JSONException e) {
                                e.getMessage();
                            }
                        }
                    });

            // executeAsync returns at once, and the callback fills the views later.
            request.executeAsync();

        }
    }

    /**
     * Static and synchronized on the class; reports logged in exactly when the SDK holds a current
     * access token.
     */
    public synchronized static boolean isLoggedInWithFacebook(){
        return AccessToken.getCurrentAccessToken() != null;
    }

    private class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            tracker.trackSideMenuSelectedItem("Facebook");

            Intent intent = new Intent(context, Laylio1LoginScreen.class);
            intent.setAction("manual_login");
            context.startActivity(intent);
        }
    }

    private synchronized boolean isHidden(){
        return hidden;
    }

    private synchronized void setHidden(boolean hidden){
        this.hidden = hidden;
    }

    public void startTrackingFacebookStatus(){
        // Refreshes first so the buttons match a token that changed while tracking was stopped.
        refreshButtons();
        accessTokenTracker.startTracking();
    }

    public void stopTrackingFacebookStatus(){
        accessTokenTracker.stopTracking();
    }

    public void hideButtons(){
        disableButton(loginButton);
        disableButton(logoutButton);
        setHidden(true);
    }

    /**
     * Synchronized on the instance, as isHidden is. For example, when not hidden and a token
     * exists, logout becomes visible and enabled while login becomes GONE and disabled.
     */
    public synchronized void refreshButtons(){
        if(! isHidden()){
            if(isLoggedInWithFacebook()){
                enableButton(logoutButton);
                disableButton(loginButton);
            }else{
                enableButton(loginButton);
                disableButton(logoutButton);
            }
        }
    }

    private void disableButton(ImageButton button){
        // GONE together with disabled means the button neither takes space nor responds to taps.
        button.setVisibility(View.GONE);
        button.setEnabled(false);
    }

    private void enableButton(ImageButton button){
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
    }

}
