/*
 * Builds and runs a full-screen in-app notification dialog from the key/value parameters of an
 * interactive event, whose "title", "media", "layout" and "buttons" entries hold JSON strings. The
 * constructor assembles a backdrop, a rounded square panel and a vertical column of title,
 * companion media, divider and button bar, and any unreadable entry falls back to built-in
 * defaults. Showing is driven by the companion view: show() does nothing, and the dialog appears
 * only when the companion reports that it displayed its ad. Buttons with a skip offset stay
 * disabled behind a once-a-second countdown on the main thread, and dismiss() is refused until the
 * dismiss button's offset has passed.
 */
package com.obleno.sdk.interactiveAds.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obleno.sdk.Listener;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.CompanionListener;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd.ResourceType;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.events.Timestamped;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.interactiveAds.elements.ElementListener;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDialog extends Dialog {
    /**
     * Countdown state for one delayed button, kept so the ticker can restore its label and colour
     * once the offset passes.
     */
    private class ButtonAction {
        private long skipOffset;
        private String label;
        private String colorValue;

    }
    /**
     * Event whose method parameters configure every part of the layout.
     */
    InteractiveEvent adInfo;
    /**
     * Receives the "displayed" and "dismissed" actions, plus a message carrying a button's index
     * when that button is clicked.
     */
    ElementListener listener;
    /**
     * Bound to the main looper so countdown ticks may update views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Side in pixels of the square panel; 0 means the screen size was unavailable, and the sizes
     * derived from it fall back to fixed values.
     */
    int dialogSize = 0;
    /**
     * Margin in dp between the panel and each side of the shorter screen dimension.
     */
    int spacing = 20;
    private Timestamped clock;
    /**
     * Clock reading taken in resolveClock(), subtracted from every later reading by
     * elapsedMillis().
     */
    private long startTime = 0;
    /**
     * Offset in ms of the dismiss button; until it has elapsed, dismiss() does nothing. Stays 0
     * when no dismiss button carries an offset.
     */
    private long skipOffset;
    /**
     * Holds only buttons with a positive skip offset; the keys are the button objects themselves.
     */
    private Map<Button,ButtonAction> buttonActions  = new HashMap<Button,ButtonAction>();
    TextView titleView;
    CompanionNotificationView companionView;
    /**
     * Set only when default buttons are generated; stays null when the event supplies its own
     * buttons.
     */
    private JSONArray buttons;
    /**
     * Kept so the countdown ticker can set it as the content view again.
     */
    private ViewGroup rootLayout;

    public NotificationDialog(@NonNull Context context, @NonNull InteractiveEvent info, ElementListener listenerParam) {
        super(context);
        adInfo = info;
        listener = listenerParam;
        // The context must be an Activity; any other Context makes this cast throw.
        computeDialogSize((Activity) context);
        Map<String,String> props = info.getMethod().getParams();

        //create views and layout

        titleView = createTitle(props);
        FrameLayout companionLayout = createCompanionLayout(props);
        LinearLayout buttonBarLayout = createButtonBar(props);
        View divider = createDivider(props,0);

        // With a title, the weights 0.15, 0.7 and 0.15 fill the panel. With no title, the media
        // gets 0.7 of 0.82 and the buttons get 0.12 of 0.82. The 1 px divider takes no weight.
        LinearLayout contentColumn = createContentColumn();
        contentColumn.addView(titleView);
        contentColumn.addView(companionLayout);
        contentColumn.addView(divider);
        contentColumn.addView(buttonBarLayout);


        RoundedMaskLayout background = createBackground(props);
        background.addView(contentColumn);

        FrameLayout backdrop = createBackdrop(props);
        rootLayout = createRootLayout();
        rootLayout.addView(backdrop);
        // Added after the backdrop so the panel is drawn on top of it.
        rootLayout.addView(background);


        // Must come before setContentView(), since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootLayout);
        configureWindow();
    }



    private View createDivider(Map<String, String> props, int orientation) {
        // divider
        View divider = new View(getContext());
        if (orientation == 0){
            divider.setLayoutParams(new   LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        else {
            divider.setLayoutParams(new   LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        try {
            JSONObject dataObject = new JSONObject(props.get("layout"));
            divider.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataObject.getString("borderColor"))));
        } catch (Exception e) {
            divider.setBackgroundColor(Color.WHITE);
            divider.setAlpha(0.3f);
        }
        return divider;
    }

    /**
     * label is the button's index as a string and is what a click reports; text is what the button
     * shows. A missing "text" throws and stops the bar at this button, and an empty or bad "color"
     * leaves the text white.
     */
    private Button createButton(final String label, JSONObject element) throws JSONException {
        // button
        final Button button = new Button(getContext());

        String text = element.getString("text");
        String colorValue = element.optString("color");

        button.setText( text );
        // For a 960 px panel this gives 960/62 = 15 after integer division.
        button.setTextSize( dialogSize > 0 ? dialogSize/62 : 13);
        button.setPadding(SdkUtils.dpToPx(2,getContext()),SdkUtils.dpToPx(2,getContext()),SdkUtils.dpToPx(2,getContext()),SdkUtils.dpToPx(2,getContext()));
        try {
            button.setTextColor(Color.parseColor(colorValue));
        } catch (Exception e) {
            button.setTextColor(Color.WHITE);
        }
        try {
            // The countdown applies only when actionType.params.skipOffsetInMillis exists. Buttons
            // without it, such as the generated defaults, throw here and stay enabled in their
            // normal colour.
            JSONObject params = element.getJSONObject("actionType").getJSONObject("params");
            long so = params.getLong("skipOffsetInMillis");
            // Only the dismiss action sets the offset that gates dismiss(), and it is recorded
            // even when it is 0 or negative.
            if (element.getJSONObject("actionType").getString("id").equalsIgnoreCase("in-app-notification-dismiss")) this.skipOffset = so;
            if (so > 0){
                ButtonAction action = new ButtonAction();
                action.skipOffset = so;
                action.colorValue = colorValue;
                action.label = text;
                buttonActions.put(button, action);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);
                // Shows the whole seconds left, truncated: an offset of 5000 ms read at 300 ms
                // elapsed shows "(4)".
                button.setText(text + " (" + (so - elapsedMillis())/1000 +")");
            }


        } catch (Exception e) {
        }
        button.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f) );
        // Disabled buttons receive no clicks, so a waiting button cannot report until the
        // countdown enables it.
        button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            listener.onElementMessage(null, label);
        }});
        return  button;
    }

    private LinearLayout createButtonBar(Map<String, String> props) {
        // bottom bar
        LinearLayout bottomBarLayout = new LinearLayout(getContext());
        // Takes a weight of 0.12 instead of 0.15 when the title is gone.
        bottomBarLayout.setLayoutParams (new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, 0, titleView.getVisibility() == View.GONE ? 0.12f : 0.15f) );
        JSONArray buttonsArray = null;
        try {
            // Buttons come from a JSON array string under "buttons"; a missing or empty array
            // falls back to the generated defaults. Any failure while building leaves the bar with
            // the buttons added so far.
            if (props != null && props.get("buttons") != null) buttonsArray = new JSONArray(props.get("buttons"));

            if (buttonsArray != null && buttonsArray.length() > 0){
                addButtons( props, bottomBarLayout, buttonsArray);
            }

            else {
                addDefaultButtons(props, bottomBarLayout);
            }
        } catch (JSONException e) {
        } catch (Throwable e) {
        }

        return bottomBarLayout;
    }

    /**
     * Example: on a 1080 by 1920 px screen the shorter side, 1080, is taken, the pixels for 40 dp
     * are subtracted, and the result is capped at the pixel size of 400 dp. The size stays 0 when
     * the screen size is unavailable.
     */
    private void computeDialogSize(Activity context) {
        // dialog size
        int[] sizes = SdkUtils.getScreenSize(context);
        if (sizes != null ) {
            dialogSize = sizes[0] < sizes[1] ? sizes[0] : sizes[1];
            dialogSize = dialogSize - SdkUtils.dpToPx(spacing * 2, getContext());
            if (SdkUtils.pxToDp(dialogSize, getContext()) > 400) dialogSize = SdkUtils.dpToPx(400, getContext()); //max size
        }
    }

    private void addButtons(Map<String, String> props, LinearLayout bottomBarLayout, JSONArray buttonsArray) throws JSONException {
        // Must run before createButton(), which reads the clock to label delayed buttons.
        resolveClock();
        for (int i = 0; i < buttonsArray.length(); ++i) {
            Button button = createButton(""+i,buttonsArray.getJSONObject(i));
            bottomBarLayout.addView(button);
            // Vertical dividers go only between buttons, so n buttons get n - 1 dividers.
            if (i < buttonsArray.length() - 1) bottomBarLayout.addView(createDivider(props,1));
        }
        // The ticker starts only when at least one button waits on an offset.
        if (buttonActions.size() > 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    boolean needToContinue = false;
                    for (Map.Entry<Button, ButtonAction> entry : buttonActions.entrySet()) {
                        Button button = entry.getKey();
                        ButtonAction action = entry.getValue();
                        // Uses the same truncation as the first label, so it reaches 0, and the
                        // button is enabled, once fewer than 1000 ms remain.
                        long sec = (action.skipOffset - elapsedMillis()) / 1000;
                        if (sec > 0) {
                            needToContinue = true;
                            button.setText(action.label + " (" + sec + ")");
                            button.setTextColor(Color.GRAY);
                        } else {
                            button.setEnabled(true);
                            button.setText(action.label);
                            try {
                                button.setTextColor(Color.parseColor(action.colorValue));
                            } catch (Exception e) {
                                button.setTextColor(Color.WHITE);
                            }
                        }

                    }
                    // Reposts itself while any button still waits; once all are enabled, the
                    // ticker stops.
                    if (needToContinue) handler.postDelayed(this, 1000);
                    NotificationDialog.this.setContentView(rootLayout);
                }
            };
            // The first tick comes one second after the bar is built, on the main looper.
            handler.postDelayed(runnable, 1000);
        }
    }

    private TextView createTitle(Map<String, String> props) {
        TextView title = new TextView(getContext());
        // title layout

        JSONObject dataObject = null;
        try {
            // A missing or invalid "title" entry hides this view, and the companion margins and
            // the button bar weight adjust to that.
            dataObject = new JSONObject(props.get("title"));
            title.setText(dataObject.getString("text"));

        } catch (Exception e) {
            title.setVisibility(View.GONE);

        }
        try {
            // Also reached with dataObject null when the title failed to parse; the resulting
            // exception leaves the text white.
            title.setTextColor(Color.parseColor(dataObject.getString("color")));
        } catch (Exception e) {
            title.setTextColor(Color.WHITE);

        }
        title.setPadding(SdkUtils.dpToPx(2,getContext()),SdkUtils.dpToPx(2,getContext()),SdkUtils.dpToPx(2,getContext()),SdkUtils.dpToPx(2,getContext()));
        title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // For a 960 px panel: 960/42 = 22.
        title.setTextSize( dialogSize > 0 ? dialogSize/42 : 18);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.15f) );
        return title;
    }

    private FrameLayout createCompanionLayout(Map<String, String> props) {
        FrameLayout companionLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams companionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.7f);
        companionLayoutParams.gravity = Gravity.CENTER;
        // Margins in dp: 20 above and below when there is no title, 10 when there is one, and
        // always 10 at the sides.
        int topBottomMargin = titleView.getVisibility() == View.GONE ? 20 : 10;
        companionLayoutParams.setMargins(SdkUtils.dpToPx(10,getContext()),SdkUtils.dpToPx(topBottomMargin,getContext()),SdkUtils.dpToPx(10,getContext()),SdkUtils.dpToPx(topBottomMargin,getContext()));
        companionLayout.setLayoutParams(companionLayoutParams);

        companionView = new CompanionNotificationView(getContext());
        JSONObject dataObject = null;
        try {
            // "media" must hold type and URL, with an optional size. The type string is used both
            // to pick the resource type and as the encoding argument.
            dataObject = new JSONObject(props.get("media"));
            String type = dataObject.getString("type");
            ResourceType resourceType = ResourceType.fromMimeType(type);
            String urlValue = dataObject.getString("URL");
            // validates the URL before loading it
            new URL(urlValue);
            companionView.loadMedia(urlValue,resourceType, type);
        } catch (Exception e) {
            // Any failure in the media entry, including a malformed URL, falls back to the
            // companion view's own ad loading.
            companionView.showAd();
        }

        // comp config
        FrameLayout.LayoutParams companionViewLayoutParams;
        try {
            // "size" is "WxH" in dp, so "300x250" becomes 300 dp by 250 dp. A missing or bad
            // value, or no media entry at all, makes the view fill the frame.
            String sizeText = dataObject.getString("size");
            String[] items = sizeText.split("x");
            int width = Integer.parseInt(items[0].trim());
            int height = Integer.parseInt(items[1].trim());
            companionViewLayoutParams = new FrameLayout.LayoutParams(SdkUtils.dpToPx(width,getContext()), SdkUtils.dpToPx(height,getContext()));
        } catch (Exception e) {
            companionViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        companionViewLayoutParams.gravity = Gravity.CENTER;
        companionView.setLayoutParams(companionViewLayoutParams);

        companionView.setCompanionListener(new CompanionListener() {
            @Override
            public void onCompanionViewDidDisplayAd(OblenoCompanionView companionView) {
                // Runs once the companion has displayed its ad. The fade-in starts on the window's
                // root view, then the base Dialog.show() is called directly, because this class's
                // show() does nothing, and the listener then hears "displayed".
                NotificationDialog.this.companionView.onAdShown();
                View view = ((ViewGroup)getWindow().getDecorView()).getChildAt(0);
                // Fade in animation for pop-up
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(420);
                view.startAnimation(alphaAnimation);

                NotificationDialog.super.show();
                NotificationDialog.this.listener.onElementAction(null, "displayed", null);

            }
        });
        companionLayout.addView(companionView);
        return  companionLayout;
    }

    private void loadDefaultButtons() {
        // The clickthrough of the current ad's first companion, if there is one, adds an "Open
        // link" browse button.
        AdKeyValues adInfo = ((InteractiveAdsManager)SdkExecutors.getInteractiveAdsManager()).getCurrentAd();
        CompanionAd companionAd =  adInfo == null ? null : adInfo.getFirstCompanion();
        String clickThroughUrl = companionAd == null ? null : companionAd.getClickThrough();
        try {
            JSONArray buttons = new JSONArray();
            JSONObject item0 = new JSONObject();
            item0.put("text", "Dismiss") ;
            // The dismiss entry has no params, so createButton() leaves skipOffset at 0 and
            // dismiss() is never blocked by it.
            item0.put("actionType", new JSONObject(){{ put("id", "in-app-notification-dismiss" ); }});
            buttons.put(item0);

            if (clickThroughUrl != null) {
                JSONObject item2 = new JSONObject();
                String url = clickThroughUrl;
                item2.put("text", "Open link") ;
                item2.put("actionType", new JSONObject(){{
                    put("id", "browse" );
                    put("params", new JSONObject(){{
                        put("url", url);
                    }});
                }});
                buttons.put(item2);
            }
            // If building the array fails, buttons stays null and the bar ends up with no buttons.
            this.buttons = buttons;
        } catch (Exception e) {
        }
    }

    private RoundedMaskLayout createBackground(Map<String, String> props) {
        // Rounded background
        float cornerRadius = 4.0f;
        JSONObject dataObject = null;
        try {
            dataObject = new JSONObject(props.get("layout"));
            cornerRadius = Float.parseFloat(dataObject.getString("roundCorners"));
        } catch (Exception e) {
        }
        RoundedMaskLayout background = new RoundedMaskLayout(getContext(), cornerRadius);
        // A square of dialogSize px centred in the root, or a 300 dp square when the screen size
        // was unknown.
        background.setLayoutParams(dialogSize > 0 ? new FrameLayout.LayoutParams(dialogSize, dialogSize, Gravity.CENTER) : new FrameLayout.LayoutParams( SdkUtils.dpToPx(300, getContext()), SdkUtils.dpToPx(300,getContext()), Gravity.CENTER));

        GradientDrawable gd = new GradientDrawable();

        try {
            gd.setColor(Color.parseColor(dataObject.getString("backgroundColor")));
        } catch (Exception e) {
            gd.setColor(Color.parseColor("#407d9c"));
        }
        try {
            // Border width is the "borderWidth" value times 3, in px; a missing width or colour
            // leaves no border.
            gd.setStroke(Integer.parseInt(dataObject.getString("borderWidth")) * 3, Color.parseColor(dataObject.getString("borderColor")));
        } catch (Exception e) {
        }
        gd.setCornerRadius(cornerRadius * 3);
        background.setBackgroundDrawable(gd);
        return  background;
    }

    private void  resolveClock() {
        Listener callback = ((InteractiveAdsManager)SdkExecutors.getInteractiveAdsManager()).getAdCallback();
        if (callback != null && callback.clock != null) {
            this.clock = callback.clock;
            // startTime is set only from a callback's clock. Otherwise it stays 0, and
            // elapsedMillis() returns the clock's raw timestamp.
            startTime = clock.getTimestamp();
        }
        else {
            this.clock = SdkExecutors.getClock();
        }
    }
    /**
     * Requires resolveClock() to have run first, because clock is null until then.
     */
    private long elapsedMillis() {
        return clock.getTimestamp() - startTime;
    }

    /**
     * Full-screen layer behind the panel; without a "backdropColor" it is black at 50% opacity.
     */
    private FrameLayout createBackdrop(Map<String, String> props) {
        // Whole view
        FrameLayout backdropLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        backdropLayout.setLayoutParams(layoutParams);
        try {
            JSONObject dataObject = new JSONObject(props.get("layout"));
            backdropLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataObject.getString("backdropColor"))));
        } catch (Exception e) {
            backdropLayout.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            backdropLayout.setAlpha(0.5f);
        }
        return backdropLayout;
    }
    private LinearLayout createContentColumn() {
        LinearLayout columnLayout = new LinearLayout(getContext() );
        columnLayout.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        columnLayout.setOrientation(LinearLayout.VERTICAL);
        return columnLayout;
    }
    private FrameLayout createRootLayout() {
        FrameLayout rootLayout = new FrameLayout(getContext() );
        rootLayout.setLayoutParams( new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootLayout;
    }
    private void configureWindow() {
        // Taps outside the panel do not cancel the dialog. The window is made transparent, fills
        // the screen and drops the system dimming, so the backdrop layer provides the shade
        // instead.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Holds only generated default buttons.
     */
    public JSONArray getButtons() {
        return buttons;
    }

    /**
     * Public, and also used internally as the fallback of createButtonBar().
     */
    public void addDefaultButtons(Map<String, String> props, LinearLayout bottomBarLayout) throws JSONException {
        loadDefaultButtons();
        addButtons( props, bottomBarLayout, buttons);
    }

    /**
     * Fades out the window's root view and calls the base Dialog.dismiss() when the animation
     * ends, which bypasses the skip check in dismiss().
     */
    public void animateOutAndDismiss(){
        Animation outAnimation = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                NotificationDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        View v = ((ViewGroup)getWindow().getDecorView()).getChildAt(0);
        v.startAnimation(outAnimation);
    }
    @Override
    public void dismiss() {
        // Integer division truncates toward zero, so dismissal is allowed once less than a second
        // remains. An offset of 5000 ms at 4200 ms elapsed gives 0 and proceeds; at 3000 ms it
        // gives 2 and the call is silently ignored.
        long sec = (skipOffset - elapsedMillis()) / 1000;
        if (sec <= 0) {
            // "dismissed" is reported before the fade-out starts, not when the window closes.
            listener.onElementAction(null, "dismissed", null);
            animateOutAndDismiss();

        }
    }

    @Override
    public void show() {
        // Shown only once the companion view has displayed its ad
    }

}
