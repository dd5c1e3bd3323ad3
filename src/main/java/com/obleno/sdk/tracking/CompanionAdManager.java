/*
 * Keeps the companion banner views registered by the app and fills them with companion ads.
 * showCompanion loads a view either directly from the ad's first companion resource or from an
 * ad-server URL built from the server settings, the ad context and a zone, with a listener-only
 * URL as backup. When refresh is enabled, a Timer periodically posts refreshViews to the main
 * thread; otherwise scheduleReload and showOutOfContext later load the views with no URL. Views
 * are held by weak references and pruned before most loops. The constructor registers the manager
 * for lifecycle events so it can resume views on foreground.
 */
package com.obleno.sdk.tracking;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.companionView.OblenoCompanionView;
import com.obleno.sdk.companionView.CompanionConfig;
import com.obleno.sdk.core.BaseCore;
import com.obleno.sdk.core.LifecycleMonitor;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class CompanionAdManager implements LifecycleMonitor.LifecycleListener {

    public static int refreshInterval = SdkSettings.getInstance().getRefreshInterval();
    private final String tag = this.getClass().getSimpleName();
    /**
     * Weak references let registered views be garbage collected without removeView; cleared
     * entries stay in the list until pruneViews runs.
     */
    private ArrayList<WeakReference<OblenoCompanionView>> views = new ArrayList<>();
    private Timer refreshTimer;

    private CompanionConfig companionConfig = new CompanionConfig();
    /**
     * Period of the refresh Timer in milliseconds, read each time startRefresh schedules a new
     * timer, so setRefreshPeriod takes effect on the next start.
     */
    private int refreshPeriodMs = 30000;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * scheduleReload and startDelayedRefresh post this with a delay, and stopRefresh removes it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            startRefresh();
        }
    };
    /**
     * Loads each live view with no URL and no backup; startRefresh and showCompanion cancel it if
     * they run before the delay ends.
     */
    private Runnable outOfContextTask = new Runnable() {
        @Override
        public void run() {
            for (WeakReference<OblenoCompanionView> wwv : views) {
                OblenoCompanionView oblenoCompanionView = wwv.get();

                if (null != oblenoCompanionView) {
                    oblenoCompanionView.load((String) null, (String) null);
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoCompanionView", "outOfContext view = " + oblenoCompanionView.toString());
                }
            }
        }
    };


    public CompanionAdManager() {
        LifecycleMonitor.getInstance().addListener(this);
    }


    private void loadAllViews(AdKeyValues adKeyValues) {
        pruneViews();
        for (WeakReference<OblenoCompanionView> item : views) {
            OblenoCompanionView companionView = item.get();
            if (companionView != null) {
                loadCompanionBanner(adKeyValues, companionView);
            }
        }
    }

    /**
     * Returns null when there is no base URL, no ad data or an empty context. The zone is the ad's
     * czId, or else the config's default zone. Example: base ".../afr.php?", listener "L", zone
     * "5" and context "C" give
     * ".../afr.php?aw_0_awz.listenerid=L&aw_0_1st.zoneid=5&aw_0_1st.context=C&aw_0_1st.cb="
     * followed by a generated id.
     */
    private String buildAfrUrl(AdKeyValues adKeyValues) {
        if (getBaseUrl() == null || adKeyValues == null) {
            return null;
        }

        String context = adKeyValues.getContext();
        String zoneId = null;
        if (adKeyValues.getCzId() != null && adKeyValues.getCzId().length() > 0) {
            zoneId = adKeyValues.getCzId();
        } else {
            zoneId = getDefaultZoneId();
        }

        String url = getBaseUrl();
        if (context != null && context.length() > 0) {
            if (SdkExecutors.getListenerId() != null && SdkExecutors.getListenerId().length() > 0) {
                url += "aw_0_awz.listenerid=" + SdkExecutors.getListenerId() + "&";
            }

            if (zoneId != null && zoneId.length() > 0) {
                url += "aw_0_1st.zoneid=" + zoneId + "&aw_0_1st.context=" + context;
                url += "&aw_0_1st.cb=" + SdkUtils.generateId();
            } else {
                // Without a zone, the URL keeps only the listener part and is still returned.
                Logger.log(LoggingBehavior.INFORMATIONAL, "CompanionAdManager", "!!!!! Not OK! Invalid configuration!");
            }
        } else {
            url = null;
        }

        return url;
    }

    /**
     * Loads one view directly from the first companion when that companion is usable, or else from
     * buildAfrUrl with the listener URL as backup, then logs the URL used, at error level when
     * none was found.
     */
    private void loadCompanionBanner(AdKeyValues adKeyValues, OblenoCompanionView companionView) {
        // Only feeds the log entry below; true when the ad has no companions at all.
        boolean isAfrRequest = false;

        if (adKeyValues.getCompanions() == null || adKeyValues.getCompanions().size() <= 0) {
            isAfrRequest = true;
        }

        if (companionView == null) {
            return;
        }

        // the companion resource is used directly only if it is present and, unless HTML, a valid URL
        boolean hasCompanion;
        hasCompanion = adKeyValues.getCompanions() != null && adKeyValues.getCompanions().size() > 0;
        if (hasCompanion) {
            String resourceUrl = adKeyValues.getCompanions().get(0).getResourceUrl();
            hasCompanion = resourceUrl != null && resourceUrl.length() > 0;
            if (hasCompanion) {
                // HTML resources are accepted as they are; other resource types must parse as a
                // java.net.URL.
                if (adKeyValues.getCompanions().get(0).getResourceType() != CompanionAd.ResourceType.HTML_RESOURCE) {
                    try {
                        new URL(resourceUrl);
                    } catch (Exception e) {
                        hasCompanion = false;
                    }
                }
            }
        }

        if (hasCompanion) {
            Logger.log(LoggingBehavior.INFORMATIONAL, tag, "companion view resource directly loaded: " + adKeyValues.getCompanions().get(0).getResourceUrl());
            // For a direct load, the listener URL is passed as the backup.
            companionView.load(adKeyValues,buildListenerUrl());
        }

        String url = hasCompanion ? adKeyValues.getCompanions().get(0).getResourceUrl() : null;
        String backupUrl = null;
        if (url == null) {
            // The AFR URL is built only when the ad has content. If none results, the listener URL
            // becomes the primary URL with no backup, and when both are null the view is loaded
            // with nulls.
            url = adKeyValues.hasContent() ? buildAfrUrl(adKeyValues) : null;
            backupUrl = buildListenerUrl();
            if (url == null && backupUrl != null) {
                url = backupUrl;
                backupUrl = null;
            }

            companionView.load(url, backupUrl);
        }

        LoggingBehavior logging = url != null ? LoggingBehavior.INFORMATIONAL : LoggingBehavior.ERRORS;
        final boolean afrRequest = isAfrRequest;
        Logger.log(logging, tag, "loadCompanionBanner", Logger.Category.FETCHING_ADS, url, new HashMap<String, Object>() {{
            put("isAfrRequest", afrRequest ? 1 : 0);
        }});
    }

    private String getBaseUrl() {
        if (SdkExecutors.getServer() == null || SdkExecutors.getServer().serverUrl == null) {
            return null;
        }

        String processedHost = SdkExecutors.getServer().serverUrl.trim();
        if (processedHost.endsWith("/")) {
            processedHost = processedHost.substring(0, processedHost.length() - 1);
        }

        String ret = SdkExecutors.getServer().getScheme() + "://" + processedHost + "/www/delivery/afr.php?";
        if (BaseCore.hasVisitorCookie()) {
            ret += BaseCore.getVisitorCookieParam() + "&";
        }

        return ret;
    }

    private void pruneViews() {
        Iterator<WeakReference<OblenoCompanionView>> iter = views.iterator();
        while (iter.hasNext()) {
            WeakReference<OblenoCompanionView> wwv = iter.next();
            if (wwv.get() == null) {
                iter.remove();
            }
        }
    }

    private void startRefresh() {
        // Starting a refresh cancels a pending out-of-context clear even when refresh is disabled
        // and nothing else happens.
        handler.removeCallbacks(outOfContextTask);

        if (companionConfig == null || !companionConfig.refreshEnabled) {
            return;
        }

        // An earlier timer is cancelled before refreshTimer is replaced.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
                                             public void run() {
                                                 // The first refresh runs at once; later ones run
                                                 // every refreshPeriodMs, posted to the main thread.
                                                 handler.post(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         refreshViews();
                                                     }
                                                 });
                                             }
                                         },
                0,
                refreshPeriodMs);
    }

    /**
     * Removes a pending delayed start and cancels the timer, but refresh runnables already queued
     * on the handler still run. Does nothing when refresh is disabled.
     */
    private void stopRefresh() {
        if (companionConfig == null || !companionConfig.refreshEnabled) {
            return;
        }

        handler.removeCallbacks(refreshTask);
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    /**
     * Each live view gets its own listener URL with a newly generated cb value.
     */
    private void refreshViews() {
        pruneViews();
        for (WeakReference<OblenoCompanionView> wwv : views) {
            OblenoCompanionView view = wwv.get();
            if (view != null) {
                String backupUrl = buildListenerUrl();
                view.refresh(backupUrl);
            }
        }
    }

    /**
     * Returns null unless there is a base URL, at least one registered view and a config zone; it
     * uses the config's zoneId, not the ad's czId.
     */
    private String buildListenerUrl() {
        if (getBaseUrl() == null || !hasZone()) {
            return null;
        }
        String backupUrl = getBaseUrl() + "aw_0_awz.listenerid=" + SdkExecutors.getListenerId();
        backupUrl += "&aw_0_1st.zoneid=" + this.companionConfig.zoneId;
        backupUrl += "&aw_0_1st.cb=" + SdkUtils.generateId();
        return backupUrl;
    }

    private boolean hasBaseUrl() {

        // Counts registered entries without pruning, so cleared references still count as views.
        return getBaseUrl() != null && getBaseUrl().length() > 0 && views.size() > 0;
    }

    private boolean hasZone() {
        return hasBaseUrl()
                && companionConfig != null
                && companionConfig.zoneId != null
                && companionConfig.zoneId.length() > 0;
    }

    @Override
    public void onForeground() {
        // Resumes each live view; cleared references are skipped but not pruned.
        for (WeakReference<OblenoCompanionView> wwv : views) {
            OblenoCompanionView view = wwv.get();
            if (view != null) {
                view.resume();
            }
        }
    }

    @Override
    public void onBackground() {
    }

    public void setRefreshInterval(int time) {
        refreshInterval = time;
    }

    public void setCompanionConfig(CompanionConfig conf) {
        // A null config is stored as is and leaves views unchanged; otherwise each live view's
        // staticMode is set to the inverse of refreshEnabled.
        companionConfig = conf;
        try {
            if (companionConfig != null) {
                for (int i = 0; i < views.size(); i++) {
                    OblenoCompanionView companionView = views.get(i).get();
                    if (companionView == null) {
                        continue;
                    }

                    companionView.staticMode = !companionConfig.refreshEnabled;
                }
            }
        } catch (Exception e) {
        }
    }

    public void showCompanion(AdKeyValues adKeyValues, OblenoCompanionView oblenoCompanionView) {
        if (!hasBaseUrl()) {
            return;
        }

        // A pending out-of-context clear and any running refresh are stopped so they cannot
        // overwrite the new companion. A null view means every registered view is loaded.
        handler.removeCallbacks(outOfContextTask);
        stopRefresh();
        if (oblenoCompanionView != null) {
            loadCompanionBanner(adKeyValues, oblenoCompanionView);
        } else {
            loadAllViews(adKeyValues);
        }
    }

    public void scheduleReload(boolean delayed) {
        if (!hasBaseUrl()) {
            return;
        }

        // With refresh disabled, the views are cleared 2.5 seconds later; with it enabled, refresh
        // restarts 2 seconds later unless delayed is true or no config zone is set.
        if (!companionConfig.refreshEnabled) {
            pruneViews();
            handler.postDelayed(outOfContextTask, 2500);
            return;
        }

        if (!hasZone() || delayed) {
            return;
        }

        handler.postDelayed(refreshTask, 2000);
    }

    /**
     * Returns false for a view already registered, compared by identity; a new view takes its
     * staticMode from the current config.
     */
    public boolean addView(OblenoCompanionView oblenoCompanionView) {
        pruneViews();
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).get() == oblenoCompanionView) {
                return false;
            }
        }

        if (companionConfig != null) {
            oblenoCompanionView.staticMode = !companionConfig.refreshEnabled;
        }
        views.add(new WeakReference<OblenoCompanionView>(oblenoCompanionView));
        return true;
    }

    public void setRefreshPeriod(int timeMs) {
        refreshPeriodMs = timeMs;
    }

    /**
     * Removes the first entry holding this exact view and returns true, or returns false if the
     * view is not registered.
     */
    public boolean removeView(OblenoCompanionView oblenoCompanionView) {
        pruneViews();
        for (int i = 0; i < views.size(); i++) {
            OblenoCompanionView companionView = views.get(i).get();
            if (companionView == oblenoCompanionView) {
                views.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean hasViews() {
        return getBaseUrl() != null && views.size() > 0;
    }

    public String getDefaultZoneId() {
        if (companionConfig != null) {
            return companionConfig.defaultZoneId;
        }
        return null;
    }

    /**
     * Stops any running refresh and restarts it after 5 seconds.
     */
    public void startDelayedRefresh() {
        if (!hasBaseUrl()) {
            return;
        }
        stopRefresh();
        handler.postDelayed(refreshTask, 5000);
    }

    /**
     * Stops refresh and clears every view 2 seconds later, unless showCompanion or startRefresh
     * runs first.
     */
    public void showOutOfContext() {
        if (!hasBaseUrl()) {
            return;
        }

        stopRefresh();
        pruneViews();
        handler.postDelayed(outOfContextTask, 2000);
    }

}
