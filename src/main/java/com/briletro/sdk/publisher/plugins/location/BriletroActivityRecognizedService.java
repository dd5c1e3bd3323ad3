package com.briletro.sdk.publisher.plugins.location;

import android.app.IntentService;
import android.content.Intent;

import com.briletro.sdk.publisher.BriletroPublisher;
import com.briletro.sdk.publisher.Config;
import com.briletro.sdk.publisher.Constant;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives activity recognition results and stores the user's activity mode with the scan
 * interval and distance that Constant gives for it; the next start of location updates uses them.
 */
public class BriletroActivityRecognizedService extends IntentService {

    public BriletroActivityRecognizedService() {
        super("BriletroActivityRecognizedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE:
                save(Constant.ACTIVITY_RECOGNIZED_IN_VEHICLE, Constant.DRIVING_TRACKING_INTERVAL, Constant.DRIVING_TRACKING_DISTANCE);
                break;
            case DetectedActivity.ON_BICYCLE:
                save(Constant.ACTIVITY_RECOGNIZED_ON_BICYCLE, Constant.BICYCLE_TRACKING_INTERVAL, Constant.BICYCLE_TRACKING_DISTANCE);
                break;
            case DetectedActivity.RUNNING:
                save(Constant.ACTIVITY_RECOGNIZED_RUNNING, Constant.RUNNING_TRACKING_INTERVAL, Constant.RUNNING_TRACKING_DISTANCE);
                break;
            case DetectedActivity.WALKING:
            case DetectedActivity.ON_FOOT:
                save(Constant.ACTIVITY_RECOGNIZED_WALKING, Constant.WALKING_TRACKING_INTERVAL, Constant.WALKING_TRACKING_DISTANCE);
                break;
            case DetectedActivity.STILL:
                save(Constant.ACTIVITY_RECOGNIZED_STILL, Constant.STILL_TRACKING_INTERVAL, Constant.STILL_TRACKING_DISTANCE);
                break;
            default:
                // TILTING and UNKNOWN keep the current mode.
        }
    }

    private void save(String mode, long interval, long distance) {
        Config.getInstance().setUserActivityMode(this, mode);
        Config.getInstance().setScanInterval(this, interval);
        Config.getInstance().setScanDistance(this, distance);
        BriletroPublisher.log("activity " + mode);
    }
}
