package com.obleno.sdk.sonar;

import android.content.Context;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.device.info.DeviceInfo;
import com.obleno.sdk.device.info.SensorCollector;
import com.obleno.sdk.device.info.UploadType;
import com.obleno.sdk.device.info.UserProfile;
import com.obleno.sdk.tracking.AdBreakManager;

/**
 * Runs the sonar: uploads the device profile (the answer is the listener's profile, whose values
 * go on the stream URL), samples the sensors during sessions and polls the device state.
 */
public class SensorReporter {
    private static final SensorReporter instance = new SensorReporter();
    private volatile UserProfile userProfile = new UserProfile();
    private SonarRequest request;
    private SensorCollector collector;
    private Context context;

    public class SonarRequest {
        public boolean profileEnabled;
        public boolean dynamicEnabled;
        public boolean poolingEnabled;
        public boolean trackingEnabled;
    }

    public static SensorReporter getInstance() {
        return instance;
    }

    public synchronized void start(Context context, AdBreakManager adBreakManager, SonarRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
        if (request.dynamicEnabled || request.poolingEnabled) {
            collector = new SensorCollector(this.context);
            collector.setReporter(com.obleno.sdk.sensor2.SensorCollector.getInstance(this.context));
            collector.listenToAdEvents(adBreakManager);
            SonarManager.getInstance().setCollector(collector);
            if (request.poolingEnabled) {
                collector.start();
            }
        }
        if (request.profileEnabled) {
            SdkExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // each answer replaces the profile, as parsing into the same one appends to its lists
                    UserProfile profile = new UserProfile();
                    profile.parse(SonarManager.upload(UploadType.PROFILE, DeviceInfo.buildProfileInfo(SensorReporter.this.context)));
                    userProfile = profile;
                }
            });
        }
    }

    /** The URL with the listener's profile values, or null until a profile was received. */
    public String appendSonarParams(String url) {
        return userProfile.parsed ? userProfile.appendParams(url) : null;
    }

    /** Sends the finished stream URL, so the sonar can match the session it opens. */
    public void train(final String url) {
        SdkExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SonarManager.post("train", url.getBytes("UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    // UTF-8 is always there
                }
            }
        });
    }

    public synchronized void onSessionStarted() {
        if (request == null) {
            return;
        }
        if (request.dynamicEnabled && collector != null) {
            collector.startSampling();
        }
        if (request.trackingEnabled) {
            SdkExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    SonarManager.upload(UploadType.TRACKING, DeviceInfo.getBaseParams());
                }
            });
        }
    }
}
