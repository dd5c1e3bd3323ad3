/*
 * Shows an ad's buttons in a NotificationDialog and records which button's action the user picked.
 * Button actions are parsed from the ad's "buttons" parameter at construction. The dialog itself
 * is built by reset, either when reset is called or when the app returns to the foreground with no
 * dialog yet, and it reports presses through dialogListener. A press selects that button's action,
 * forwards a "buttonN" message to this element's own listener and dismisses the dialog. Finishing
 * dismisses the dialog and unregisters the lifecycle listener.
 */
package com.obleno.sdk.interactiveAds.dialogs;

import android.app.Activity;
import android.content.Context;

import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.core.LifecycleMonitor;
import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.MethodElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.ActionType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager;
import com.obleno.sdk.interactiveAds.notification.NotificationDialog;
import com.obleno.sdk.interactiveAds.elements.BaseInteractiveElement;
import com.obleno.sdk.interactiveAds.elements.ElementListener;
import com.obleno.sdk.interactiveAds.elements.InteractiveElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DialogElement extends BaseInteractiveElement {
    /**
     * Button actions by zero-based button index. loadButtons fills it, and loadActions fills it
     * only if that left it empty.
     */
    List<ActionElement> actions = new ArrayList<>();
    /**
     * Null until reset finds an Activity; the foreground callback uses that null to know the
     * dialog still has to be built.
     */
    NotificationDialog dialog;
    /**
     * Null until a button with a known action is pressed; getActionType returns it.
     */
    ActionElement selectedAction;

    public DialogElement(Context context, InteractiveEvent ad) {
        super(context, ad);
        // Runs after the superclass constructor has set delayMillis and after the field
        // initializers, so actions already exists and a skip button found here can override any
        // extendable delay.
        loadButtons();

        // Registered here and removed only in onFinish, so an element that is never finished stays
        // registered.
        LifecycleMonitor.getInstance().addListener(activityListener);
    }

    public static DialogElement create(final Context context, final InteractiveEvent ad) {
        return new DialogElement(context, ad);
    }

    ElementListener dialogListener = new ElementListener() {
        @Override
        public void onElementFinished(InteractiveElement element) {

        }

        @Override
        public void onElementEvent(InteractiveElement element, OblenoAdEvent.AdEventType event) {

        }

        @Override
        public void onElementError(InteractiveElement element, Error error) {

        }

        @Override
        public void onElementMessage(InteractiveElement element, String message) {
            // The message carries the zero-based index of the pressed button
            int buttonNumber = Integer.parseInt(message);
            ActionElement action = null;
            // An index past the last button leaves action null: nothing is selected, but the
            // message is still sent and the dialog dismissed. With two buttons, message "1"
            // selects the second and sends "button2", while "5" sends "button6" with no selection.
            if (actions.size() > buttonNumber) {
                action = actions.get(buttonNumber);
            }
            // UNKNOWN actions are never selected, which leaves any earlier selection in place.
            if (action != null && action.getAction() != ActionType.UNKNOWN) {
                setSelectedAction(action);
            }
            // Converts back to one-based numbering for the listener.
            notifyMessage("button" + (buttonNumber + 1));
            dismissDialog();
        }

        @Override
        public void onElementAction(InteractiveElement element, String event, MethodElement method) {
            notifyEventWithAction(event);
        }

        @Override
        public void onElementClosed(InteractiveElement element) {
        }
    };

    LifecycleMonitor.LifecycleListener activityListener = new LifecycleMonitor.LifecycleListener() {
        @Override
        public void onForeground() {
            if(dialog == null) {
                reset();
            }
        }

        @Override
        public void onBackground() {

        }
    };

    private void loadActions(final NotificationDialog dialog) {
        try {
            // Acts only when the ad parameters gave no buttons, so the dialog's own button data is
            // a fallback and never duplicates entries.
            if(actions.size() <= 0){
                JSONArray buttons = dialog.getButtons();
                for (int i = 0; i < buttons.length(); i++) {
                    ActionElement actionElement = new ActionElement(buttons.getJSONObject(i).getJSONObject("actionType"));
                    actions.add(actionElement);
                }
            }

        } catch (Throwable ignored) {
        }
    }

    private void loadButtons() {
        try {
            Map<String, String> params = ad.getMethod().getParams();
            JSONArray buttons = null;

            if (params != null) {
                buttons = new JSONArray(params.get("buttons"));
            }

            if (buttons != null && buttons.length() > 0) {
                for (int i = 0; i < buttons.length(); i++) {
                    // Each button is a JSON object whose "actionType" object becomes one
                    // ActionElement. Any failure stops parsing and keeps the entries added before
                    // it.
                    ActionElement actionElement = new ActionElement(buttons.getJSONObject(i).getJSONObject("actionType"));
                    if (actionElement.getAction() == ActionType.SKIP_AD) {
                        // A zero delay makes stop finish at once instead of waiting for the
                        // extendable time.
                        delayMillis = 0;
                    }
                    actions.add(actionElement);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.animateOutAndDismiss();
        }
    }

    public void setSelectedAction(ActionElement selectedAction) {
        this.selectedAction = selectedAction;
    }

    @Override
    protected void onFinish() {
        // Called from finish in the base class, after any pending delayed finish is cancelled.
        dismissDialog();
        LifecycleMonitor.getInstance().removeListener(activityListener);
    }

    @Override
    public ActionElement getActionType() {
        return selectedAction;
    }

    @Override
    public void reset() {
        // The Activity comes from the shared InteractiveAdsManager. Without one no dialog is built
        // and dialog stays null, so the next foreground event tries again.
        Activity activity = ((InteractiveAdsManager) SdkExecutors.getInteractiveAdsManager()).getActivity();
        if (activity != null) {
            dialog = new NotificationDialog(activity, ad, dialogListener);
            loadActions(dialog);
        } else {
            Logger.log(LoggingBehavior.ERRORS, DialogElement.class.getSimpleName(), "Could not get current Activity");
        }
    }
}
