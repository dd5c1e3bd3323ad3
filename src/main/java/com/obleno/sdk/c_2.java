package com.obleno.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obleno.sdk.companionView.CompanionConfig;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.b_2;
import com.obleno.sdk.core.LifecycleMonitor;
import com.obleno.sdk.core.OblenoCore;
import com.obleno.sdk.csapi.CsApi;
import com.obleno.sdk.csapi.request.AdRequestManager;
import com.obleno.sdk.events.Timestamped;

/**
 * The SDK's public face: the app initialises it once, then decorates stream URLs, starts and stops
 * listening sessions, hands it stream metadata and configures the companion ads through it.
 */
public class c_2 extends OblenoCore {
    private static c_2 instance;
    private final Context appContext;
    /** When the stream last handed in metadata, which starts each ad. */
    private volatile long metadataTime = SystemClock.elapsedRealtime();

    private c_2(Application application, OblenoSDKConfig config) {
        super(application, config);
        appContext = application.getApplicationContext();
    }

    /** Starts the SDK for the application against the given ad server, loading its remote config configName.xml. */
    public static synchronized void a(Application application, OblenoSDKServer server, String configName, OblenoSDKConfig config) {
        if (instance != null && instance.appContext == application.getApplicationContext()) {
            return;
        }
        LifecycleMonitor.register(application);
        c_2 sdk = new c_2(application, config);
        sdk.server = server;
        sdk.state.configName = configName;
        sdk.csApi = new AdRequestManager(sdk.appContext);
        instance = sdk;
        SdkExecutors.setCore(sdk);
        sdk.loadConfig();
    }

    /** The stream URL with the SDK's parameters, or null before initialisation. */
    public static String a(String url) {
        return instance != null ? instance.decorateUrlWithoutOptions(url) : null;
    }

    /** Starts a listening session on the decorated stream URL. */
    public static void b(String url) {
        if (instance != null) {
            instance.startSession(url);
        }
    }

    /** Stops the listening session. */
    public static void a() {
        if (instance != null) {
            instance.stopSession();
        }
    }

    /** Hands a stream metadata item to the SDK. */
    public static void a(final AdwMetadata metadata) {
        if (instance != null) {
            instance.onMetadata(metadata);
        }
    }

    public static void a(b_2 config) {
        if (instance != null) {
            instance.metricsCollector.setCompanionConfig(new CompanionConfig(config.a, config.b, config.c));
        }
    }

    public static void addCompanionView(OblenoCompanionView view) {
        if (instance != null) {
            instance.metricsCollector.addView(view);
        }
    }

    public static void removeCompanionView(OblenoCompanionView view) {
        if (instance != null) {
            instance.metricsCollector.removeView(view);
        }
    }

    /** Metadata is handled on the main thread, where the ad break timers run. */
    void onMetadata(final AdwMetadata metadata) {
        metadataTime = SystemClock.elapsedRealtime();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            parseMetadata(metadata);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    parseMetadata(metadata);
                }
            });
        }
    }

    String decorate(String url) {
        return decorateUrlWithoutOptions(url);
    }

    boolean isEnabled() {
        return enabled;
    }

    Context getContext() {
        return appContext;
    }

    String getListenerId() {
        return state.listenerId.get();
    }

    String getPlayerId() {
        return state.playerId;
    }

    boolean isLimitAdTracking() {
        return !state.limitAdTracking;
    }

    OblenoSDKServer getServer() {
        return server;
    }

    CsApi getApi() {
        return csApi;
    }

    Object getInteractiveAdsManager() {
        return interactiveAdsManager;
    }

    /** The SDK's own clock: milliseconds since the current ad's metadata came in. */
    Timestamped getClock() {
        return new Timestamped() {
            @Override
            public long getTimestamp() {
                return SystemClock.elapsedRealtime() - metadataTime;
            }
        };
    }
}
