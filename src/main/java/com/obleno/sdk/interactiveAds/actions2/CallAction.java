/*
 * Places or dials a phone call to the action's "number" parameter and reports call progress
 * events. execute chooses a direct ACTION_CALL when "directCall" is true, CALL_PHONE is granted
 * and the SIM is ready; otherwise it uses the permissionless ACTION_DIAL. In one case
 * CallStateListener watches telephonyManager, sends "started" and "stopped" itself and completes
 * the action: a direct call is made, the tracking events include "started" or "stopped", and
 * READ_PHONE_STATE is granted. Otherwise execute finishes the action itself.
 */
package com.obleno.sdk.interactiveAds.actions2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.interactiveAds.actions.BaseAction;

import java.util.Map;

public class CallAction extends BaseAction {

    /**
     * The two flags make "started" fire once, at the first OFFHOOK, and "stopped" fire once, at
     * the first IDLE after that. An IDLE that arrives before any OFFHOOK is ignored.
     */
    class CallStateListener extends PhoneStateListener {

        private boolean callStarted = false;
        private boolean callStopped = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // only fire on the first off-hook state
            if (TelephonyManager.CALL_STATE_OFFHOOK == state && !callStarted) {
                callStarted = true;
                Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "CALL STARTED");
                sendEvent("started");
            }

            // fire when the call was stopped and a call was started
            if (state == TelephonyManager.CALL_STATE_IDLE &&
                    callStarted && !callStopped) {

                callStopped = true;
                Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "CALL STOPPED");

                try {
                    // Unregistering with LISTEN_NONE stops later calls from reaching this
                    // listener. A failure here is only logged, so "stopped" and completion still
                    // happen.
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                } catch (Exception e) {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", CallStateListener.class.getSimpleName() + ": " + e.getMessage());
                }
                sendEvent("stopped");
                complete();
            }
        }
    }

    /**
     * Set in execute and kept in a field so the listener can unregister from the same manager.
     */
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;

    public CallAction (ActionElement actionElement)
    {
        super(actionElement);
    }

    /**
     * Scans each tracking-event map for a "started" or "stopped" key. Null tracking events or no
     * match give false. The result decides whether a listener is registered and whether execute
     * sends "started" itself.
     */
    private Boolean hasCallEvents(ActionElement action) {
        boolean callEvents = false;
        if (action.getTrackingEvents() != null) {
            for(Map event : action.getTrackingEvents()) {
                if (event.containsKey("started") || event.containsKey("stopped")) {
                    callEvents = true;
                    break;
                }
            }
        }
        return callEvents;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void execute(Context context)
    {
        if(action.getParams().containsKey("number")) {
            // The raw number is only prefixed, not encoded; for example "+441234" becomes
            // "tel:+441234".
            String number = "tel:" + action.getParams().get("number");

            Boolean callPermissionGranted = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
            Boolean phoneStatePermissionGranted = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            Boolean callEventsAvailable = hasCallEvents(action);
            // Boolean.valueOf enables a direct call only for a case-insensitive "true". A missing
            // key or any other text means dial.
            Boolean directCall = action.getParams().containsKey("directCall") ? Boolean.valueOf(action.getParams().get("directCall")) : false;

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Boolean simStateReady = SdkUtils.isSimReady(telephonyManager);

            Intent intent;
            // Call if permission accepted, with call state if events and permission accepted
            if (directCall && callPermissionGranted && simStateReady) {
                intent = new Intent(Intent.ACTION_CALL);
                // The listener is registered before startActivity, so the first OFFHOOK of the new
                // call reaches it.
                if (callEventsAvailable) {
                    if (phoneStatePermissionGranted) {
                        try {
                            callStateListener = new CallStateListener();
                            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        } catch (Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
                        }
                    } else {
                        Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: " + Manifest.permission.READ_PHONE_STATE + " required by PhoneStateListener");
                    }
                }
            } else {
                // Call with dial permissionless ACTION_DIAL intent
                intent = new Intent(Intent.ACTION_DIAL);
                // Reaching this branch with directCall true means CALL_PHONE was missing or the
                // SIM was not ready. "fallback" marks that downgrade, but only the permission case
                // is logged.
                if (directCall) {
                    if (!callPermissionGranted) {
                        Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: " + Manifest.permission.CALL_PHONE + " required by intent");
                    }
                    sendEvent("fallback");
                }
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(number));

            try {
                // resolveActivity returns null when no installed app handles the intent. That path
                // finishes with "error" and returns early, skipping the completion check below.
                if (intent.resolveActivity(context.getPackageManager()) != null ) {
                    context.startActivity(intent);

                    // "started" is sent here whenever no listener will send it: either no call
                    // events are configured, or a direct call is made without READ_PHONE_STATE.
                    // Example: directCall is true, CALL_PHONE is granted, READ_PHONE_STATE is
                    // denied and events are present. The action is ACTION_CALL, "started" is sent
                    // here, and the check below completes because the permission is missing.
                    if (!callEventsAvailable
                            || (!phoneStatePermissionGranted && intent.getAction().equals(Intent.ACTION_CALL))) {
                        // Can't register call state for ACTION_CALL intent
                        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "CALL STARTED");
                        sendEvent("started");
                    }

                    if (intent.getAction().equals(Intent.ACTION_DIAL)) {
                        // Can't register any call state for ACTION_DIAL intent
                        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "CALL DIALLED");
                        sendEvent("dialled");
                    }

                } else {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Did not find any applications that handle tel:");
                    finishWithEvent("error");
                    return;
                }
            } catch (SecurityException e) {
                // Starting ACTION_CALL throws SecurityException when CALL_PHONE is not held. Only
                // the log message differs from the generic catch.
                Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: " + Manifest.permission.CALL_PHONE + " required by intent");
                sendEvent("error");
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error sending call");
                sendEvent("error");
            }

            // Completes here unless ACTION_CALL is used, call events are configured,
            // READ_PHONE_STATE is granted and the SIM is ready; in that case completion is left
            // to CallStateListener's IDLE handling.
            if(!callEventsAvailable || !phoneStatePermissionGranted || !simStateReady
                    || intent.getAction().equals(Intent.ACTION_DIAL))
                complete();
        } else {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "number missing");
            finishWithEvent("error");
            return;
        }
    }
}
