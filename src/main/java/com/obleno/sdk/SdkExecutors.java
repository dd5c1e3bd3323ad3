package com.obleno.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obleno.sdk.core.LifecycleMonitor;
import com.obleno.sdk.csapi.CsApi;
import com.obleno.sdk.events.Timestamped;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide registry of the SDK: its executors, version, ids, server and the running core.
 */
public class SdkExecutors {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final Executor defaultExecutor = executor;
    private static final String VERSION = "6.3.1";
    private static c_2 core;

    static void setCore(c_2 sdk) {
        core = sdk;
    }

    public static boolean isInitialized() {
        return core != null;
    }

    public static boolean isDisabled() {
        return core == null || !core.isEnabled();
    }

    public static boolean isInBackground() {
        return LifecycleMonitor.getInstance() != null && !LifecycleMonitor.getInstance().isInForeground();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getVersion() {
        return VERSION;
    }

    private static String storedId(String key) {
        if (core == null) {
            return null;
        }
        SharedPreferences prefs = core.getContext().getSharedPreferences("OblenoSdkIds", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public static String getRepoKey() {
        return storedId("repoKey");
    }

    public static String getInstallationId() {
        return storedId("installationId");
    }

    public static String getListenerId() {
        return core != null ? core.getListenerId() : null;
    }

    public static String getPlayerId() {
        return core != null ? core.getPlayerId() : null;
    }

    /** The platform's limit-ad-tracking flag. */
    public static boolean isLimitAdTracking() {
        return core != null && core.isLimitAdTracking();
    }

    public static OblenoSDKServer getServer() {
        return core != null ? core.getServer() : null;
    }

    public static CsApi getApi() {
        return core != null ? core.getApi() : null;
    }

    public static CsApi getRequestManager() {
        return getApi();
    }

    public static Object getInteractiveAdsManager() {
        return core != null ? core.getInteractiveAdsManager() : null;
    }

    public static Timestamped getClock() {
        return core != null ? core.getClock() : null;
    }

    public static Timestamped getStreamSource() {
        return getClock();
    }

    public static void dispatch(AdwMetadata metadata) {
        if (core != null) {
            core.onMetadata(metadata);
        }
    }

    /** Adds the SDK's parameters to an ad request URL, ending it with '&' for the parameters after. */
    public static String prepareRequestUrl(String url) {
        return core != null ? core.decorate(url) + "&" : url;
    }
}
