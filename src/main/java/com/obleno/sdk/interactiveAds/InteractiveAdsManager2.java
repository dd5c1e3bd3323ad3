/*
 * Runs the interactive part of an ad: it turns each event of an ad response into a detector,
 * watches for the user's interaction, then plays feedback, posts notifications, fires tracking
 * URLs and starts the follow-up action. onAdData is the entry point. Client-side ads are processed
 * at once, while server-side ads first fetch their response through the direct-selection request.
 * Detectors live in activeDetectors until they report finished, and a main-thread timer stops them
 * all once the ad's duration has passed. Detection time, the last metadata URL and the current ad
 * are kept as shared fields that the callbacks read later.
 */
package com.obleno.sdk.interactiveAds;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obleno.sdk.AdData;
import com.obleno.sdk.AdwMetadata;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.Listener;
import com.obleno.sdk.MetadataListener;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.ServerError;
import com.obleno.sdk.core.InteractiveHandler;
import com.obleno.sdk.csapi.AdRequest;
import com.obleno.sdk.csapi.AdResponseEntry;
import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.csapi.adinfo.vo.interactive.MethodElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.TrackableElement;
import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.csapi.callback.ResponseCallback;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.sensor.AdInteraction;
import com.obleno.sdk.interactiveAds.actions.ActionFactory;
import com.obleno.sdk.interactiveAds.actions.ActionListener;
import com.obleno.sdk.interactiveAds.actions.BaseAction;
import com.obleno.sdk.interactiveAds.dialogs.DialogElement;
import com.obleno.sdk.interactiveAds.elements.ElementListener;
import com.obleno.sdk.interactiveAds.elements.InteractiveElement;
import com.obleno.sdk.interactiveAds.elements.InteractiveElementFactory;
import com.obleno.sdk.interactiveAds.shake.ThresholdShakeAd;
import com.obleno.sdk.interactiveAds.shake.WebSocketShakeAd;
import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.sensor.collector.config.impl.GestureConfig;
import com.obleno.sdk.sensor.collector.trigger.ShakeTrigger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>Default implementation of the InteractiveAdsManager </p>
 */

public class InteractiveAdsManager2 implements InteractiveAdsManager, ActionListener, ElementListener {
    /**
     * Static, so the feedback mode is shared by every manager instance. With the default value,
     * detections both play the ringtone and vibrate.
     */
    private static NotificationType notificationType = NotificationType.SOUND_AND_VIBRATE;
    /**
     * Query key under which the time from detector start to detection is appended to "detected"
     * tracking URLs.
     */
    private static String shakeTimeOffsetKey = "shakeTimeOffset";
    /**
     * Wall-clock milliseconds when the most recent detector was started. With several events, the
     * last one started wins.
     */
    private long detectionStartTime;
    /**
     * Milliseconds between detectionStartTime and the latest detection. It is read later on the
     * tracking executor thread.
     */
    private long interactionDelay;
    /**
     * A copy-on-write list, so the loops in stopDuplicateDetectors and stopDetectors walk a
     * snapshot and are not disturbed when a finish() callback removes an entry mid-loop.
     */
    private List<InteractiveElement> activeDetectors = new CopyOnWriteArrayList<>();
    /**
     * Actions that have started but not yet reported completion. Entries leave in
     * onActionComplete.
     */
    private List<BaseAction> activeActions = new ArrayList<>();
    /**
     * Icon resource passed to every notification. It stays -1 unless changed.
     */
    private int notificationIconRes = -1;
    private Context context;
    private String lastUrl;
    private Listener adCallback;
    /**
     * Main-looper handler and its runnable for the duration timer. Both are created lazily in
     * scheduleHide and cleared together in stopDetectors.
     */
    private Handler handler;
    private Runnable hideRunnable;
    private InteractiveHandler activityProvider;
    private AdKeyValues currentAd;
    private Listener streamInfo;

    protected OblenoAdEvent.AdEventListener adEventListener = null;

    /**
     * Custom metadata listener
     */
    private MetadataListener adInfoListener;

    /**
     * <p>Creates a new instance of InteractiveAdsManager</>
     *
     * @param context
     */

    public InteractiveAdsManager2(Context context) {
        this.context = context;
    }

    /**
     * Restarts the duration timer. It cancels any pending stop first, so a second ad response
     * pushes the stop back rather than adding a second one. postDelayed takes milliseconds, so a
     * duration of 30000 stops all detectors 30 s after the last processed response.
     */
    private void scheduleHide(long duration) {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    stopDetectors();
                }
            };
        }
        handler.postDelayed(hideRunnable, duration);
    }

    /**
     * Does nothing when no ad event listener has been set.
     */
    private void dispatchAdEvent(OblenoAdEvent.AdEventType adEventType) {
        if (adEventListener != null) {
            final OblenoAdEvent event = new OblenoAdEvent() {

            };
            adEventListener.onEvent(event);
        }
    }

    /**
     * Builds the action through ActionFactory and registers this manager as its listener, so
     * onActionComplete and onActionEvent are reported here. A null element or an unknown action
     * type is silently skipped. If execute throws, the error is logged, but the action stays in
     * activeActions because it is added before execute runs.
     */
    private void runAction(ActionElement actionElement) {
        if (actionElement != null) {
            BaseAction action = ActionFactory.createAction(actionElement);
            if (action != null) {
                action.setListener(InteractiveAdsManager2.this);
                try {
                    activeActions.add(action);
                    action.execute(context);
                } catch (Exception ex) {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Action " + action.getClass().getSimpleName() + " failed to start with reason: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Starts one detector per interactive event whose method type has a configured interaction
     * with sensor names. Events without one are logged and skipped. Each new detector first
     * finishes running detectors of the same class, is registered, gets its listener, and is then
     * reset. The duration timer is started once, after the loop. Any exception in here, including
     * a null entry or a failed cast in startShakeDetector, is caught and logged, so detectors
     * started before it keep running.
     */
    private void processAdResponse(AdResponseEntry adResponseEntry, long duration) {
        try {
            if (adResponseEntry.interactiveInfo != null && adResponseEntry.interactiveInfo.getEvents().size() != 0) {
                for (InteractiveEvent ad : adResponseEntry.interactiveInfo.getEvents()) {
                    AdInteraction interactionDetector = SdkSettings.getInstance().getInteraction(ad.getMethod().getMethodType());
                    if (interactionDetector != null && interactionDetector.hasSensorNames()) {
                        InteractiveElement detector = InteractiveElementFactory.createElement(context, ad);
                        if (detector != null) {
                            stopDuplicateDetectors(detector);
                            detectionStartTime = System.currentTimeMillis();
                            activeDetectors.add(detector);
                            detector.setListener(this);
                            detector.reset();
                            Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onDetectorStarted: " + detector.getClass().getSimpleName());
                            // The "started" notification is posted after the listener is attached
                            // and reset() is called.
                            showNotification(ad.getMethod().getNotification("started"));
                            if (SdkSettings.getInstance().isShakeDetectorEnabled()) {
                                startShakeDetector(detector, ad);
                            }
                        }
                    } else {
                        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Could not start detector for event with " + ad.getMethod().getMethodType());
                    }
                }
                scheduleHide(duration);
            } else {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "No interactiveInfo object!");
            }
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }

    /**
     * Only threshold shake detectors get a companion WebSocket shake detector built from the GR
     * service GestureConfig. The companion has its own listener. Its detections and errors only
     * finish it, so they trigger no sound, notification, tracking or action. It is not counted for
     * interactionDelay either.
     */
    private void startShakeDetector(InteractiveElement detector, InteractiveEvent ad) {
        if (detector instanceof ThresholdShakeAd) {
            GestureConfig detectorConfig = (GestureConfig) SdkSettings.getInstance().getInteraction(MethodType.SHAKE, ShakeTrigger.GR_SERVICE).getDetectorConfig();
            InteractiveElement grShakeDetector = WebSocketShakeAd.create(context, ad, detectorConfig);

            stopDuplicateDetectors(grShakeDetector);
            activeDetectors.add(grShakeDetector);

            // Anonymous listener for the companion detector. Finishing removes it from
            // activeDetectors, and a close is handled like a message, which finishes it.
            grShakeDetector.setListener(new ElementListener() {
                @Override
                public void onElementFinished(InteractiveElement detector) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onDetectorFinished: " + detector.getClass().getSimpleName());
                    activeDetectors.remove(detector);
                }

                @Override
                public void onElementEvent(InteractiveElement detector, OblenoAdEvent.AdEventType event) {

                }

                @Override
                public void onElementError(InteractiveElement detector, Error error) {
                    detector.finish();
                }

                @Override
                public void onElementMessage(InteractiveElement detector, String event) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "Additional GRServiceDetector onDetected: " + detector.getClass().getSimpleName() + " Event: " + event);
                    detector.finish();
                }

                @Override
                public void onElementAction(InteractiveElement detector, String event, MethodElement method) {

                }

                @Override
                public void onElementClosed(InteractiveElement detector) {
                    onElementMessage(detector,"detected");
                }
            });
            // reset() is called after setListener so that callbacks raised on start already reach
            // the listener.
            grShakeDetector.reset();
            Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onDetectorStarted: " + grShakeDetector.getClass().getSimpleName());
        }
    }

    /**
     * Server-side ads carry a direct-selection URL in their context info. A null or empty value is
     * only logged and no request is sent. The request reuses the ad's mode, and any thrown
     * exception is logged.
     */
    private void requestDirectSelection(final AdKeyValues adKeyValues) {
        try {
            if (adKeyValues.getContextInfo().getData() == null || adKeyValues.getContextInfo().getData().isEmpty()) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "No DirectSelection url for an InteractiveAd !?!?!?!?");
            } else {
                AdRequest adRequest = new AdRequest();
                adRequest.directSelectionUrl = adKeyValues.getContextInfo().getData();
                adRequest.adMode = adKeyValues.getAdMode();

                SdkExecutors.getApi().request(adRequest, new ResponseCallback() {

                    @Override
                    public void onSuccess(ArrayList<AdResponseEntry> entries) {
                        // Running detectors are stopped before the fetched response is processed.
                        // Only the first entry is used, with the ad's duration; extra entries are
                        // only logged. An empty list just stops the detectors.
                        stopDetectors();
                        if (entries.size() > 0) {
                            AdResponseEntry entry = entries.get(0);
                            processAdResponse(entry, adKeyValues.getDuration());
                        }
                        if (entries.size() > 1) {
                            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "We should receive only one ad for Direct Selection");
                        }
                    }

                    @Override
                    public void onError(ServerError error) {
                        // Server errors are only logged, so no detectors start for this ad.
                        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "ObleNoServer response error: " + error.toString());
                    }
                });
            }
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", ex.getClass().getSimpleName() + ": " + ex.getMessage());
        }
    }

    /**
     * Finishes every active detector of exactly the same class as the new one, so two shake
     * detectors of one type never run together. Dialog elements are exempt: a new DialogElement
     * finishes nothing.
     */
    private void stopDuplicateDetectors(InteractiveElement detector) {
        for (InteractiveElement activeDetector : activeDetectors) {
            if (activeDetector.getClass() == detector.getClass() && !(detector instanceof DialogElement)) {
                activeDetector.finish();
            }
        }
    }

    /**
     * Cancels the pending timer and drops the handler and runnable, so the next scheduleHide
     * builds fresh ones. Detectors get stop() rather than finish(), and the list is not cleared
     * here; entries leave only when a detector reports onElementFinished.
     */
    private void stopDetectors() {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
            handler = null;
        }
        for (InteractiveElement activeDetector : activeDetectors) {
            activeDetector.stop();
        }
    }

    /**
     * SOUND_AND_VIBRATE deliberately falls through into VIBRATE, so it plays the default ringtone
     * and then vibrates for 500 ms. VIBRATE alone only vibrates, and SOUND only plays the
     * ringtone.
     */
    @SuppressWarnings("fallthrough")
    private void playSoundAndVibrate() {
        switch (notificationType) {
            case SOUND_AND_VIBRATE:
                SdkUtils.playDefaultRingtone(context);
            case VIBRATE: {
                SdkUtils.vibrate(context, 500);
            }
            break;
            case SOUND: {
                SdkUtils.playDefaultRingtone(context);
            }
            break;
        }
    }

    /**
     * <p>Provides access to the currently playing AdModel.</>
     *
     * @return The AdModel of the currently playing Ad
     */
    public AdKeyValues getCurrentAd() {
        // Set only by onAdData, and only for a valid ad. Until then it is null.
        return currentAd;
    }

    /**
     * <p> Appends the proper queryParams to the request.</>
     *
     * @param url the url
     * @return the processed url. e.g: add param key=1&
     */

    public String appendQueryParams(String url) {
        // url must not be null. The result always ends with '&'. For example, "p?a=1" becomes
        // "p?a=1&sdkiad=1&", followed by one flag for each capability found below.
        String trackingURL = url;
        if (!trackingURL.endsWith("&")) {
            trackingURL += "&";
        }
        trackingURL += "sdkiad=1&";

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // The call flag means the device has a phone radio of any type.
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            trackingURL += "call=1&";
        }

        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            trackingURL += "wrt_ext_storage=1&";
        }

        //Add pkPass
        Intent passIntent = new Intent();
        // Builds a browsable VIEW intent for the pkpass MIME type. The pkpass flag is added only
        // if some installed activity would resolve it.
        passIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        passIntent.setAction(Intent.ACTION_VIEW);
        passIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        passIntent.setDataAndType(Uri.parse("http://0.0.0.0/0.pkpass"), "application/vnd.apple.pkpass");
        if (passIntent.resolveActivity(context.getPackageManager()) != null) {
            trackingURL += "pkpass=1&";
        }

        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // Microphone permission is reported as both mic and speech support.
            trackingURL += "mic=1&speech=1&";
        }

        // In-app notifications are flagged only while the activity provider currently returns an
        // activity.
        if (getActivity() != null) {
            trackingURL += "inAppNotif=1&";
        }
        return trackingURL;
    }

    public void setAdEventListener(OblenoAdEvent.AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void setAdCallback(Listener adCallback) {
        this.adCallback = adCallback;
    }

    public void setStreamOptions(Listener streamInfo) {
        this.streamInfo = streamInfo;
    }

    public Listener getStreamInfo() {
        return streamInfo;
    }

    public void setActivityProvider(InteractiveHandler activityProvider) {
        this.activityProvider = activityProvider;
    }

    /**
     * <p>
     * Processes an "In-Ad" interactive event.
     * </p>
     *
     * @param mInteractiveAd the Ad model
     */

    public void onAdData(AdKeyValues mInteractiveAd) {
        // Invalid or null ads are logged and leave currentAd unchanged. An ad mode other than
        // client or server side is stored but starts nothing.
        if (mInteractiveAd != null && mInteractiveAd.isValid()) {
            currentAd = mInteractiveAd;
            if (mInteractiveAd.getAdMode() == AdData.AdMode.CLIENT_SIDE) {
                processAdResponse(mInteractiveAd.getAdData(), mInteractiveAd.getDuration());
            } else if (mInteractiveAd.getAdMode() == AdData.AdMode.SERVER_SIDE) {
                requestDirectSelection(mInteractiveAd);
            }
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "Not an interactive ad");
        }
    }

    @Override
    public void onActionComplete(BaseAction action) {
        // The action's "finished" notification is posted when it completes.
        showNotification(action.getAction().getNotification("finished"));
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onActionFinished: " + action.getClass().getSimpleName());
        activeActions.remove(action);
    }

    @Override
    public void onElementFinished(InteractiveElement detector) {
        // Called when a detector ends, whether it finished itself or was finished here, which
        // keeps activeDetectors limited to running detectors.
        activeDetectors.remove(detector);
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onDetectorFinished: " + detector.getClass().getSimpleName());
    }

    @Override
    public void onElementEvent(final InteractiveElement detector, final OblenoAdEvent.AdEventType event) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onAdEvent: " + detector.getClass().getSimpleName() + " with AdEventType:" + event.name());
        // Element events are forwarded to the ad event listener, if one is set.
        dispatchAdEvent(event);
    }

    @Override
    public void onElementError(InteractiveElement detector, Error error) {
        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "onDetectorError: " + detector.getClass().getSimpleName() + " with Error: " + error.getMessage());
        // The failed detector is finished and its method's "error" tracking URLs are fired first.
        detector.finish();
        trackEvents("error", detector.getAd().getMethod());
        // Only shake detectors have a fallback. If the shake interaction uses a GestureConfig, a
        // native shake detector is started for the same ad with this manager as listener. It does
        // not stop duplicates, post a "started" notification or reset detectionStartTime.
        switch (detector.getAd().getMethod().getMethodType()) {
            case SHAKE:
                if (SdkSettings.getInstance().getInteraction(MethodType.SHAKE).getDetectorConfig() instanceof GestureConfig) {

                    InteractiveElement nativeShakeDetector = InteractiveElementFactory.createElementForType(ShakeTrigger.NATIVE, context, detector.getAd());
                    if (nativeShakeDetector != null) {
                        activeDetectors.add(nativeShakeDetector);
                        nativeShakeDetector.setListener(this);
                        nativeShakeDetector.reset();
                    }
                }
            // All other method types, and SHAKE after its fallback, end here with nothing more to
            // do.
            default:
                // NOP
        }
    }

    @Override
    public void onElementMessage(InteractiveElement detector, String event) {
        // Dialog elements give no sound or vibration, but every element still posts its "detected"
        // notification.
        if (!(detector instanceof DialogElement)) {
            playSoundAndVibrate();
        }
        // The method's "detected" notification is posted before the element's own action type runs.
        showNotification(detector.getAd().getMethod().getNotification("detected"));
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onDetected: " + detector.getClass().getSimpleName() + " Event: " + event);
        // The detector is finished before the action runs, so no second detection can come from
        // it.
        detector.finish();
        // Must be set before trackEvents is queued, because "detected" URLs append this value. For
        // example, a start at 10000 ms and a detection at 12500 ms give shakeTimeOffset=2500.
        interactionDelay = System.currentTimeMillis() - detectionStartTime;
        trackEvents(event, detector.getAd().getMethod());
        // Runs the follow-up action named by the element, then reports INTERACTION_DETECTED.
        runAction(detector.getActionType());
        dispatchAdEvent(OblenoAdEvent.AdEventType.INTERACTION_DETECTED);
    }

    @Override
    public void onElementAction(InteractiveElement detector, String event, MethodElement method) {
        // Intermediate element events are only tracked against the method they name. No action
        // runs.
        trackEvents(event, method);
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onDetectorEvent: " + detector.getClass().getSimpleName() + " with Event : " + event);
    }

    @Override
    public void onActionEvent(String action, ActionElement method) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "onActionEvent: with eventName: " + method.getAction().toString() + " action:" + action);
        // The action's tracking URLs for this event name are fired, and a "skip" event, in any
        // letter case, is also reported as AD_SKIPPED.
        trackEvents(action, method);
        if (action.equalsIgnoreCase("skip")) {
            dispatchAdEvent(OblenoAdEvent.AdEventType.AD_SKIPPED);
        }
    }

    /**
     * <p> Calls the tracking urls of the given element that match the event name</>
     *
     * @param eventName the method type or the action type
     * @param element   the method or the action element
     */

    public void trackEvents(final String eventName, final TrackableElement element) {
        // A null element or an empty tracking list is only logged. Otherwise the requests run on
        // the SDK executor, so the caller's thread never waits on the network.
        if (element != null && element.getTrackingEvents() != null && element.getTrackingEvents().size() != 0) {
            SdkExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each map that holds eventName as a key yields one request, so the same event
                    // can fire several URLs.
                    ArrayList<Map<String, String>> trackingEvents = element.getTrackingEvents();
                    for (int i = 0; i < trackingEvents.size(); i++) {
                        if (trackingEvents.get(i).containsKey(eventName)) {
                            String trackingEvent = trackingEvents.get(i).get(eventName);
                            // Only "detected" requests, in any letter case, get the offset
                            // parameter, carrying interactionDelay as it stands when this runnable
                            // runs.
                            if (eventName.equalsIgnoreCase("detected")) {
                                trackingEvent = SdkUtils.appendQueryParam(trackingEvent, shakeTimeOffsetKey + "=" + interactionDelay);
                            }
                            URL url = null;
                            try {
                                // A malformed URL is logged and leaves url null, so only this
                                // entry is skipped and the loop continues.
                                url = new URL(trackingEvent);
                            } catch (Exception ex) {
                                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", (ex.getClass().getSimpleName() + ": " + ex.getMessage()));
                            }
                            HttpURLConnection urlConnection = null;
                            if (url != null) {
                                try {
                                    // A URL whose connection is not an HttpURLConnection fails the
                                    // cast. The generic catch logs it, and the entry is skipped.
                                    urlConnection = (HttpURLConnection) url.openConnection();
                                    urlConnection.setReadTimeout(30000);
                                    urlConnection.setInstanceFollowRedirects(true);
                                } catch (IOException ex) {
                                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, "InteractiveAds", "HttpURLConnection IOException::" + ex.getMessage());
                                } catch (Exception ex) {
                                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, "InteractiveAds", "HttpURLConnection Exception::" + ex.getMessage());
                                }
                            }

                            // use the http connection here
                            if (urlConnection != null) {
                                int responseCode = 0;
                                try {
                                    // The request is sent by getResponseCode. It uses a 30 s read
                                    // timeout and follows redirects. The code is only logged,
                                    // never checked, and the connection is always disconnected in
                                    // finally.
                                    responseCode = urlConnection.getResponseCode();
                                    Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "Response:" + responseCode + " on:" + trackingEvent);
                                } catch (IOException ex) {
                                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "IOException::response code=" + responseCode + " url:" + trackingEvent + " error message:" + ex.getMessage());
                                } catch (Exception ex) {
                                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Exception urlConnection.getResponseCode() ::response code=" + responseCode + " error message:" + ex.getMessage());
                                } finally {
                                    urlConnection.disconnect();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Invalid trackingEvents!");
        }
    }

    /**
     * <p>Posts a new notification</>
     *
     * @param payload the notification payload.
     */


    public void showNotification(Map<String, String> payload) {
        // Nothing is shown for a null payload or while the SDK is disabled. The payload keys
        // title, text and bigIconURL are passed on, and a missing key arrives as null.
        if (payload != null && !SdkExecutors.isDisabled()) {
            String notTitle = payload.get("title");
            Logger.log(LoggingBehavior.INFORMATIONAL, "InteractiveAds", "showingNotification: " + notTitle);
            SdkUtils.showNotification(context, payload.get("text"), notTitle, payload.get("bigIconURL"), notificationIconRes);
        }
    }

    /**
     * <p> Returns the lastUrl stored, the source a skip action names </p>
     *
     * @return lastUrl
     */

    public String getSkipSource() {
        // Returns the URL of the last metadata entry received through getAdInfoListener, or null
        // if none has arrived.
        return lastUrl;
    }

    @Override
    public void onElementClosed(InteractiveElement detector) {
        // Closing an element counts as a detection, with all its feedback, tracking and action.
        onElementMessage(detector,"detected");
    }

    public Listener getAdCallback() {
        return adCallback;
    }

    /**
     * <p>
     * Listener that stores the url of the latest received metadata
     * </p>
     *
     * @return adInfoListener MetadataListener
     */

    public MetadataListener getAdInfoListener() {
        // Created once and reused. onMetadataList keeps the URL of the final entry, so it expects
        // a non-empty list; map metadata is ignored.
        if (adInfoListener == null) {
            adInfoListener = new MetadataListener() {
                @Override
                public void onMetadataList(List<AdwMetadata> metadata) {
                    lastUrl = metadata.get(metadata.size() - 1).url;
                }

                @Override
                public void onMetadataMap(Map<String, String> metadata) {

                }
            };
        }
        return adInfoListener;
    }

    public void release() {
        // Stops all detectors and cancels the pending duration timer. Running actions are left
        // alone.
        stopDetectors();
    }

    public Activity getActivity() {
        // Without an activity provider, there is never an activity, so appendQueryParams omits the
        // in-app notification flag.
        if (activityProvider != null) {
            return activityProvider.getActivity();
        }
        return null;
    }
}
