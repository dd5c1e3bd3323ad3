/*
 * A dialog that shows and flips one stored flag, "is_subscribe_to_channels", in the default
 * SharedPreferences. The first time it is shown, when the key is absent, the flag is seeded from
 * isAutoSubscribed; after that, the stored value wins. The subscribe button writes the flipped
 * flag, writes the same value for every given channel id into the JSON object stored under
 * "user_subscribed_channels", and then closes the dialog.
 */
package sg.vallavio.laylio;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.config.NotificationChannel;
import sg.vallavio.utils.StringUtils;

public class CallToPrayerSubscriptionDialog extends Dialog {
    private Context context;
    private TextView dialogContentLbl;
    private Button dismissButton;
    private Button subscribeButton;
    private boolean isSubscribed;
    private boolean isAutoSubscribed;
    private List<NotificationChannel> channels;

    public CallToPrayerSubscriptionDialog(Context context, boolean isAutoSubscribed, List<NotificationChannel> channels) {
        super(context);
        this.context = context;
        this.isAutoSubscribed = isAutoSubscribed;
        this.channels = channels;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calltoprayer_subscription_dialog_layout);

        initViews();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // isAutoSubscribed only seeds the key the first time; a stored value always takes
        // precedence over it.
        if (sp.contains("is_subscribe_to_channels")) {
            isSubscribed = sp.getBoolean("is_subscribe_to_channels", true);
            setDialogContentLbl(isSubscribed);
            // The button text takes the negated state, so it names the change a tap would make.
            setSubscribeBtnText(!isSubscribed);
        } else {
            sp.edit().putBoolean("is_subscribe_to_channels",
                    isAutoSubscribed).apply();
            isSubscribed = isAutoSubscribed;
            setDialogContentLbl(isSubscribed);
            setSubscribeBtnText(!isSubscribed);
        }

        listenToDismissButtonClick();

        listenToSubscribeButtonClick(sp);
    }

    private void initViews() {
        dismissButton = (Button) findViewById(R.id.dialog_dismiss_btn);
        dialogContentLbl = (TextView) findViewById(R.id.dialog_content_lbl);
        subscribeButton = (Button) findViewById(R.id.dialog_subscribe_btn);
    }

    private void listenToSubscribeButtonClick(final SharedPreferences sp) {
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSubscribed itself is never updated, so every write in this click uses the
                // negation of the state read in onCreate.
                setDialogContentLbl(!isSubscribed);

                sp.edit().putBoolean("is_subscribe_to_channels",
                        !isSubscribed).apply();

                // A missing key starts from an empty object. Entries for ids outside channels are
                // kept, and only the given channels are overwritten. For example, {"a":true} with
                // channel "b" and isSubscribed false becomes {"a":true,"b":true}.
                String jsonSubs = sp.getString("user_subscribed_channels",
                        "{}");
                if (!StringUtils.IsNullOrEmpty(jsonSubs)) {
                    try {
                        JSONObject o = new JSONObject(jsonSubs);

                        for (NotificationChannel channel : channels) {
                            o.put(channel.getId(), !isSubscribed);
                        }

                        sp.edit().putString("user_subscribed_channels",
                                o.toString()).apply();
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }

                // The dialog closes right after one toggle, so a second click cannot act on the
                // stale isSubscribed.
                dismiss();
            }
        });
    }

    private void listenToDismissButtonClick() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The parameter shadows the field. onCreate passes the negated state here.
     */
    private void setSubscribeBtnText(boolean isSubscribed) {
        if (isSubscribed) {
            subscribeButton.setText(context.getString(R.string.subscribe_on));
        } else {
            subscribeButton.setText(context.getString(R.string.subscribe_off));
        }
    }

    /**
     * The parameter shadows the field. The label describes the state passed in, either the
     * subscribed or the unsubscribed body text.
     */
    private void setDialogContentLbl(boolean isSubscribed) {
        if (isSubscribed) {
            dialogContentLbl.setText(context.getResources().getString(R.string.dialog_content_body_subscribe));
        } else {
            dialogContentLbl.setText(context.getResources().getString(R.string.dialog_content_body_unsubscribe));
        }
    }

}
