package com.obleno.sdk.core;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.obleno.sdk.AdwMetadata;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.Listener;
import com.obleno.sdk.MetricsRequestParameters;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.csapi.CsApi;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.events.Timestamped;
import com.obleno.sdk.fetch.SdkUtils;
import com.obleno.sdk.interactiveAds.InteractiveAdsManager2;
import com.obleno.sdk.monitoring.MonitoringManager;
import com.obleno.sdk.sonar.SensorReporter;
import com.obleno.sdk.ads.AdKeyValues;
import com.obleno.sdk.tracking.AdBreakManager;
import com.obleno.sdk.tracking.CompanionAdManager;
import com.obleno.sdk.tracking.MetadataPoller;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class OblenoCore extends BaseCore implements OblenoAdEvent.EventListener, LocationListener {
    public static class ListenerState {
        public AtomicReference<String> listenerId = new AtomicReference<>("");
        public String locationStatus;
        public double longitude = Double.MAX_VALUE;
        public double latitude = Double.MAX_VALUE;
        public boolean limitAdTracking;
        public String playerId;
        public String configName;

        protected ListenerState() {
        }
    }

    protected MetricsRequestParameters metricsParams = null;
    protected WeakReference<OblenoAdEvent.EventListener> eventListener = null;
    protected OblenoSDKServer server = null;
    protected ListenerState state;
    protected boolean paused = false;
    protected boolean enabled = true;
    private MetadataPoller pingTracker;
    CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    HttpURLConnection connection;
    InputStream responseStream = null;

    private Application application;
    private Context context;
    protected long requestTime;
    protected WeakReference<AdKeyValues> metadataHolder;
    protected String baseUrl;
    protected URL pingUrl;
    protected String listeningSessionId;
    protected Timer pingTimer;
    protected long lastPingTime;
    protected boolean hasAdwData;
    protected OblenoSDKConfig.LocationConfig gpsInterval;
    protected int pingInterval;
    protected AdKeyValues adwData;
    protected CompanionAdManager metricsCollector;
    protected AdBreakManager adEventDispatcher;
    protected InteractiveAdsManager2 interactiveAdsManager;
    protected CsApi csApi;
    private LocationProvider locationUpdater;

    protected boolean started;
    protected boolean sonarDisabled;
    private WeakReference<Timestamped> interactiveListener;
    protected SdkSettings settings;
    protected LocationListener locationListener;
    private Listener urlOptions;

    protected OblenoCore() {
    }

    private OblenoAdEvent.EventListener currentListener() {
        if (this.eventListener != null) {
            return this.eventListener.get();
        }
        return null;
    }

    private final void fetchListenerId() {
        // On the main thread the advertising-id lookup is handed to the SDK executor, so
        // listenerId stays at its previous value until that task finishes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                SdkExecutors.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        OblenoCore.this.state.listenerId.set(AdIdUtils.getAdvertisingId(OblenoCore.this.context));
                        OblenoCore.this.state.limitAdTracking = AdIdUtils.isLimitAdTrackingEnabled(OblenoCore.this.context) ? false : true;
                    }
                });
                return;
            } catch (Exception e) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "obtainListenerId() exception=" + e.toString());
                return;
            }
        }
        this.state.listenerId.set(AdIdUtils.getAdvertisingId(this.context));
        // Both branches store the inverse of the platform's limit-ad-tracking flag, so
        // limitAdTracking is true when tracking is allowed.
        this.state.limitAdTracking = true ^ AdIdUtils.isLimitAdTrackingEnabled(this.context);
    }

    private final void initSonar() {
        if (isSonarDisabled()) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.Category.APP_LIFE_CYCLE, "sonar is disabled", new HashMap<String, Object>() {
                {
                    put("sonar_enabled", 0);
                }
            });
            return;
        }
        SensorReporter.SonarRequest sonarRequest = SensorReporter.getInstance().new SonarRequest();
        sonarRequest.profileEnabled = this.settings.isProfileEnabled();
        sonarRequest.dynamicEnabled = this.settings.getDynamicPeriod() > 0;
        sonarRequest.poolingEnabled = this.settings.getPoolingPeriod() > 0;
        sonarRequest.trackingEnabled = this.settings.isTrackingEnabled();
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "sonar_init", Logger.Category.APP_LIFE_CYCLE, "'/profile' is " + (sonarRequest.profileEnabled ? "enabled" : "disabled ") + ", '/dynamic' is " + (sonarRequest.dynamicEnabled ? "enabled" : "disabled ") + ", '/tracking' is " + (sonarRequest.trackingEnabled ? "enabled" : "disabled ") + ", '/train' is " + (this.settings.isTrainEnabled() ? "enabled" : "disabled ") + ", '/pooling' is " + (this.settings.getPoolingPeriod() > 0 ? "enabled" : "disabled "), new HashMap<String, Object>() {
            {
                put("sonar_enabled", 1);
            }
        });
        SensorReporter.getInstance().start(this.context, this.adEventDispatcher, sonarRequest);
    }

    private final void initServices() {
        initSonar();
        initLocation();
        MonitoringManager.start(this.application, this.settings.getMonitoringSettings());
    }

    private final void initAfterConfig() {
        long gpsUpdateInterval = -1;
        if (this.gpsInterval != null) {
            gpsUpdateInterval = this.gpsInterval.getUpdateInterval();
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Init called: GpsUpdateInterval=" + gpsUpdateInterval + ", pingInterval=" + this.pingInterval + ", metricsURL=" + this.settings.getMetricsUrl());
        this.metricsCollector.setRefreshInterval(this.settings.getRefreshInterval());
        this.metricsCollector.setRefreshPeriod(this.settings.getRefreshPeriod());
        initServices();
    }

    private boolean isSonarDisabled() {
        return this.sonarDisabled || !this.settings.isSonarEnabled();
    }

    // Location stays off without a non-negative GPS update interval or when the settings disable it.
    private boolean isLocationDisabled() {
        // A null location config or a negative update interval turns location off whatever the
        // settings say.
        if (this.gpsInterval != null && this.gpsInterval.getUpdateInterval() >= 0L) {
            return !this.settings.isLocationEnabled();
        }
        return true;
    }

    private void updateLocation() {
        if (LocationProvider.isLocationEnabled(this.context)) {
            Location location = LocationProvider.getLastKnownLocation(this.context);
            if (location != null) {
                onLocationUpdate(location);
                return;
            }
            return;
        }
        // LOC_NOE marks that location services are off; an earlier LOC_OK and coordinates are kept
        // as they were.
        this.state.locationStatus = "LOC_NOE";
    }

    protected OblenoCore(Application application, OblenoSDKConfig oblenoSDKConfig) {
        this.application = application;
        this.context = application.getApplicationContext();
        this.state = new ListenerState();
        this.state.locationStatus = "LOC_NOI";
        this.started = false;
        this.baseUrl = null;
        this.pingUrl = null;
        this.listeningSessionId = null;
        this.pingTimer = null;
        this.lastPingTime = 0L;
        this.hasAdwData = false;
        // A null config falls back to default values.
        OblenoSDKConfig sdkConfig = oblenoSDKConfig == null ? new OblenoSDKConfig() : oblenoSDKConfig;
        this.gpsInterval = sdkConfig.locationConfig;
        this.pingInterval = sdkConfig.pingInterval;
        this.sonarDisabled = sdkConfig.sonarDisabled;
        this.extras = sdkConfig.extras;
        this.adwData = new AdKeyValues();
        this.metricsCollector = new CompanionAdManager();
        this.adEventDispatcher = new AdBreakManager();
        this.adEventDispatcher.addListener(new AdBreakManager.AdBreakListener() {
            @Override
            public void onAdStarted(AdKeyValues adKeyValues) {
                OblenoCore.this.metricsCollector.showCompanion(adKeyValues, null);
                OblenoCore.this.onAdEvent(new OblenoAdEvent() {
                });
            }

            @Override
            public void onAdFinished(boolean reload) {
                OblenoCore.this.metricsCollector.scheduleReload(reload);
                OblenoCore.this.onAdEvent(new OblenoAdEvent() {
                });
            }
        });
        this.interactiveAdsManager = new InteractiveAdsManager2(this.context);
        this.interactiveAdsManager.setActivityProvider(new InteractiveHandler(application));
        this.settings = SdkSettings.getInstance();
    }

    protected final String decorateUrl(String urlStr, Listener options) {
        this.urlOptions = options;
        // A session config or repo key needs cookies kept between requests, so a process-wide
        // CookieManager is installed if none exists yet.
        if (this.urlOptions != null && (this.urlOptions.sessionConfig != null || this.urlOptions.useRepoKey)) {
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager());
            }
        }
        if (this.interactiveAdsManager != null) {
            this.interactiveAdsManager.setStreamOptions(this.urlOptions);
        }
        try {
            if (!urlStr.contains("?")) {
                urlStr = urlStr + "?";
            }
            if (!urlStr.endsWith("?")) {
                urlStr = urlStr + "&";
            }
            urlStr = urlStr + "aw_0_1st.version=" + URLEncoder.encode(SdkExecutors.getVersion(), "UTF-8") + "&";
            if (this.urlOptions != null && this.urlOptions.useRepoKey) {
                urlStr = urlStr + "repokey=" + URLEncoder.encode(SdkExecutors.getRepoKey(), "UTF-8") + "&";
            }
            urlStr = urlStr + "aw_0_1st.ts=" + URLEncoder.encode("" + SdkUtils.currentTimeSeconds(), "UTF-8") + "&";
            if (this.state.playerId != null && !this.state.playerId.isEmpty()) {
                urlStr = urlStr + "aw_0_1st.playerid=" + URLEncoder.encode(this.state.playerId, "UTF-8") + "&";
            }
            // listenerId is only non-empty after fetchListenerId has run, so early decorations may
            // leave out listener id and lmt.
            if (this.state.listenerId != null && !this.state.listenerId.get().isEmpty()) {
                urlStr = urlStr + "aw_0_awz.listenerid=" + URLEncoder.encode(this.state.listenerId.get(), "UTF-8") + "&";
                // The lmt value is inverted back: limitAdTracking true sends "0" and false sends
                // "1", so the parameter carries the platform's own flag.
                urlStr = urlStr + "aw_0_req.lmt=" + (this.state.limitAdTracking ? "0" : "1") + "&";
            }
            if (!isLocationDisabled()) {
                updateLocation();
                // Double.MAX_VALUE is the "no fix yet" marker set in ListenerState; GPS parameters
                // are only added once both coordinates were replaced by a real location.
                if (this.state.latitude == Double.MAX_VALUE || this.state.longitude == Double.MAX_VALUE) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "GPS location unknown, skipping parameters");
                } else {
                    int precision = this.settings.getLocationPrecision();
                    urlStr = urlStr + "aw_0_1st.gpslat=" + URLEncoder.encode(SdkUtils.formatDouble(this.state.latitude, precision), "UTF-8") + "&";
                    urlStr = urlStr + "aw_0_1st.gpslong=" + URLEncoder.encode(SdkUtils.formatDouble(this.state.longitude, precision), "UTF-8") + "&";
                }
            }
            if (BaseCore.hasCustomParams()) {
                urlStr = urlStr + BaseCore.getCustomParams() + "&";
            }
            if (this.metricsCollector.hasViews()) {
                urlStr = urlStr + "companionAds=true&";
            }
            String sonarStatus = "SON_NOI";
            if (!isSonarDisabled()) {
                sonarStatus = "SON_NOA";
                String sonarUrl = SensorReporter.getInstance().appendSonarParams(urlStr);
                if (sonarUrl != null) {
                    sonarStatus = "SON_OK";
                    urlStr = sonarUrl;
                }
            }
            if (this.settings.isInteractiveEnabled()) {
                String appendQueryParams = this.interactiveAdsManager.appendQueryParams(urlStr);
                if (appendQueryParams != null) {
                    urlStr = appendQueryParams;
                }
            }
            // suppstatus joins location and sonar status with a dash, for example "LOC_OK-SON_NOA"
            // when a location is known but sonar added no parameters.
            urlStr = urlStr + "aw_0_1st.suppstatus=" + URLEncoder.encode(this.state.locationStatus, "UTF-8") + "-" + URLEncoder.encode(sonarStatus, "UTF-8") + "&";
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "Could not decorate url with reason:" + e.getMessage());
        }
        // Every appended parameter ends with '&', so one trailing '&' is removed here; this also
        // runs after an exception cuts the decoration short.
        if (urlStr.charAt(urlStr.length() - 1) == '&') {
            urlStr = urlStr.substring(0, urlStr.length() - 1);
        }
        // Training gets the finished URL, after the trailing '&' is gone, so it matches what is
        // returned.
        if (!isSonarDisabled() && this.settings.isTrainEnabled()) {
            SensorReporter.getInstance().train(urlStr);
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "decorateURL: " + urlStr);
        return urlStr;
    }

    @Override
    public void onAdEvent(final OblenoAdEvent oblenoAdEvent) {
        if (currentListener() != null) {
            // Events reach the app's listener on the main thread; the listener is read again there
            // because the weak reference may be gone by then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OblenoAdEvent.EventListener currentListener = OblenoCore.this.currentListener();
                    if (currentListener != null) {
                        try {
                            currentListener.onAdEvent(oblenoAdEvent);
                        } catch (Throwable th) {
                            // errors thrown by the app's listener are ignored
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationUpdate(location);
    }

    protected final AdwMetadata parseMetadata(AdwMetadata adwMetadata) {
        int lastIndexOf;
        String substring;
        try {
            // lastIndexOf picks the final "adwData=" marker, so with several markers only the last
            // payload is parsed and the text before it is kept as the value.
            int indexOf = adwMetadata.value != null ? adwMetadata.value.lastIndexOf("adwData=") : -1;
            if (adwMetadata.key != null) {
                lastIndexOf = adwMetadata.key.lastIndexOf("adwData");
            } else {
                lastIndexOf = -1;
            }
            // A marker in either the value or the key counts; with only the key matching, the
            // whole trimmed value is taken as the payload.
            if (indexOf >= 0 || lastIndexOf >= 0) {
                this.hasAdwData = true;
                if (indexOf >= 0) {
                    substring = adwMetadata.value.substring(indexOf + "adwData=".length(), adwMetadata.value.length());
                } else {
                    substring = adwMetadata.value != null ? adwMetadata.value.trim() : "";
                }
                Logger.log(LoggingBehavior.INFORMATIONAL, "adwStringData", substring);
                AdKeyValues fromChunk = AdKeyValues.fromChunk(substring);
                this.adwData = fromChunk;
                this.adEventDispatcher.startIfTimed(fromChunk);
                if (this.settings.isInteractiveEnabled()) {
                    this.interactiveAdsManager.onAdData(fromChunk);
                }
                // The ad payload is cut from the value handed back, leaving only the text before
                // the marker, or an empty string when the marker was in the key.
                adwMetadata.value = indexOf >= 0 ? adwMetadata.value.substring(0, indexOf) : "";
            } else if (!this.hasAdwData && adwMetadata.key != null) {
                // This reads value without a null check; a null value here throws and ends up in
                // the outer catch.
                int contextIndex = adwMetadata.value.lastIndexOf("oblenoContext=");
                if (adwMetadata.key.equalsIgnoreCase("comm") && contextIndex >= 0) {
                    String adContext = null;
                    try {
                        adContext = URLDecoder.decode(adwMetadata.value, "UTF-8");
                        adContext = adContext.substring("oblenoContext=".length() + contextIndex, adContext.length());
                    } catch (Exception e) {
                        // keeps whatever was decoded so far
                    }
                    if (adContext != null) {
                        AdKeyValues fromSingleString = AdKeyValues.fromSingleString(adContext);
                        fromSingleString.setCzId(this.metricsCollector.getDefaultZoneId());
                        this.adEventDispatcher.onAdChanged(fromSingleString);
                    }
                } else if (adwMetadata.key.equalsIgnoreCase("metadata")) {
                    if (contextIndex >= 0) {
                        String decode = null;
                        try {
                            decode = URLDecoder.decode(adwMetadata.value, "UTF-8");
                            decode = decode.substring("oblenoContext=".length() + contextIndex, decode.length());
                            // Only the first token is kept as the context, ending at the first ';'
                            // or '&'; "oblenoContext=abc;x=1" gives "abc".
                            decode = decode.split(";")[0].split("&")[0];
                        } catch (Exception e2) {
                            Logger.log(LoggingBehavior.ERRORS, "KEY_OBLENO_METADATA_KEY exception = ", "" + e2);
                        }
                        if (decode != null) {
                            this.adwData.parseKeyValue("ctx=" + decode);
                        }
                    }
                } else if (!adwMetadata.key.equalsIgnoreCase("adw_ad")) {
                    if (adwMetadata.key.equalsIgnoreCase("durationMilliseconds")) {
                        this.adwData.parseKeyValue("duration=" + adwMetadata.value);
                    } else if (adwMetadata.key.equalsIgnoreCase("insertionType")) {
                        this.adwData.setCzId(this.metricsCollector.getDefaultZoneId());
                        this.adEventDispatcher.startIfTimed(this.adwData);
                        this.adwData.reset();
                    }
                }
            }
        } catch (Exception e3) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "onMetadata exception e=" + e3.toString());
            if ("release".equals("debug")) {
                throw e3;
            }
        }
        return adwMetadata;
    }

    /**
     * Synchronized so coordinates and status from updateLocation and the provider callback are
     * written together.
     */
    protected synchronized void onLocationUpdate(Location location) {
        if (location != null) {
            int precision = this.settings.getLocationPrecision();
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "got_location", Logger.Category.APP_LIFE_CYCLE, "PROVIDER = " + location.getProvider() + " LON = " + SdkUtils.formatDouble(location.getLongitude(), precision) + " LAT = " + SdkUtils.formatDouble(location.getLatitude(), precision) + " ALT = " + location.getAltitude() + " SPD = " + location.getSpeed() + " BRG = " + location.getBearing() + " ACC = " + location.getAccuracy(), null);
            this.state.locationStatus = "LOC_OK";
            this.state.longitude = location.getLongitude();
            this.state.latitude = location.getLatitude();
            if (this.locationListener != null) {
                this.locationListener.onLocationChanged(location);
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", "location_error", Logger.Category.APP_LIFE_CYCLE, "error getting location");
        }
    }

    protected final String decorateUrlWithoutOptions(String urlStr) {
        return decorateUrl(urlStr, null);
    }

    protected final void startSession(String baseUrl) {
        // The metadata poller only runs for streams with a session config or repo key, the same
        // condition that enables cookies in decorateUrl.
        if (this.urlOptions != null && (this.urlOptions.sessionConfig != null || this.urlOptions.useRepoKey)) {
            this.pingTracker = new MetadataPoller();
            this.pingTracker.start(baseUrl, this.urlOptions);
            this.pingTracker.addListener(this.interactiveAdsManager.getAdInfoListener());
        }
        this.requestTime = System.currentTimeMillis();
        this.started = true;
        this.baseUrl = baseUrl;
        if (this.settings.isMetricsEnabled()) {
            this.pingUrl = null;
            this.listeningSessionId = null;
            this.lastPingTime = 0L;
            // Each metrics session starts with a fresh cookie store, empty ping URL and no session
            // id, so the first ping builds its URL from the new base URL again.
            this.cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            startPingTimer();
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Metrics disabled, pings are not sent.");
        }
        this.metricsCollector.startDelayedRefresh();
        SensorReporter.getInstance().onSessionStarted();
    }

    protected AdKeyValues currentAdwData() {
        if (this.metadataHolder != null) {
            return this.metadataHolder.get();
        }
        return null;
    }

    protected static String getBase64XorTimestamp() {
        String str;
        // The time in seconds is XOR-ed with a fixed mask, and its decimal text is Base64-encoded;
        // flag 2 is Base64.NO_WRAP, so there is no line break.
        long currentTimeSeconds = SdkUtils.currentTimeSeconds() ^ 0xce598f0dL;
        try {
            str = Base64.encodeToString(Long.toString(currentTimeSeconds).getBytes("UTF-8"), 2);
        } catch (UnsupportedEncodingException e) {
            Logger.log(LoggingBehavior.ERRORS, "getBase64XORTimestamp", "error: " + e);
            str = null;
        }
        return str;
    }

    protected final void loadConfig() {
        fetchListenerId();
        this.settings.load(this.context);
        MonitoringManager.start(this.application, this.settings.getMonitoringSettings());
        // The config file name is configName plus ".xml"; if configName is null the name becomes
        // "null.xml".
        this.settings.fetch(this.state.configName + ".xml", new SdkSettings.ConfigCallback() {
            @Override
            public void onConfigLoaded() {
                OblenoCore.this.initAfterConfig();
            }

            @Override
            public void onConfigFailed(Exception exc) {
                // Initialisation continues on a failed fetch as well, using the settings loaded
                // locally just before.
                OblenoCore.this.initAfterConfig();
            }
        });
    }

    protected final void stopSession() {
        this.started = false;
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
            this.pingTimer = null;
        }
        this.metricsCollector.showOutOfContext();
        this.adEventDispatcher.forceFinish();
        if (this.pingTracker != null) {
            this.pingTracker.stop();
            this.pingTracker = null;
        }
        // Cookies for the base URL are only cleared when a session config was used.
        if (this.urlOptions != null && this.urlOptions.sessionConfig != null && this.baseUrl != null) {
            SdkUtils.clearCookies(this.baseUrl);
        }
        if (this.settings.isInteractiveEnabled()) {
            this.interactiveAdsManager.release();
        }
    }

    protected void startPingTimer() {
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
            this.pingTimer = null;
        }
        this.started = true;
        this.pingTimer = new Timer();
        this.pingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                OblenoCore.this.onPingTick();
            }
        }, 100L, this.pingInterval * 1000);
    }

    protected void onPingTick() {
        if (this.started) {
            // A ping is due when more than pingInterval minus one seconds have passed; with
            // pingInterval 10 that is over 9000 ms, so timer drift of under a second still lets
            // each tick send.
            boolean intervalElapsed = this.lastPingTime != 0 && SystemClock.elapsedRealtime() - this.lastPingTime > ((long) ((this.pingInterval - 1) * 1000));
            // lastPingTime 0 means no ping yet in this session, so the first tick, 100 ms after
            // start, always sends.
            if (this.lastPingTime == 0 || intervalElapsed) {
                sendPing();
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "PING REQUEST: " + this.pingUrl);
                this.lastPingTime = SystemClock.elapsedRealtime();
                return;
            }
            return;
        }
        // When the session is stopped the timer cancels itself from its own tick.
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
        }
        this.pingTimer = null;
    }

    protected void sendPing() {
        // Up to five requests per tick, so one redirect chain can be followed for at most five
        // hops before giving up until the next tick.
        for (int i = 0; i < 5; i++) {
            if (sendPingRequest()) {
                return;
            }
        }
    }

    // Returns false when the ping should be repeated (redirect or unusable URL).
    protected boolean sendPingRequest() {
        if (this.metricsParams == null) {
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "OblenoSDK", "Call OblenoSDK.setMetricsRequestParameters() in order to use metrics properly.");
        }
        boolean redirected = false;
        try {
            URL url = this.pingUrl;
            if (this.pingUrl == null) {
                String metricsUrl = this.settings.getMetricsUrl();
                // The base URL's query is moved onto the metrics URL: joined with '&' if the
                // metrics URL already has a query, otherwise the base URL's '?' and query are kept
                // as they are.
                String str = metricsUrl.contains("?") ? metricsUrl + "&" + this.baseUrl.substring(this.baseUrl.indexOf("?") + 1) : metricsUrl + this.baseUrl.substring(this.baseUrl.indexOf("?"));
                if (this.metricsParams != null) {
                    str = str + (str.charAt(str.length() - 1) != '&' ? '&' : "") + "aw_0_1st.contenttype=" + this.metricsParams.contentType.getValue() + "&aw_0_1st.downloadtype=" + this.metricsParams.downloadType.getValue();
                }
                URL url2 = new URL(str);
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "urlstr: " + str);
                url = url2;
            }
            // A URL containing spaces returns false and is retried by sendPing, up to the
            // five-attempt limit.
            if (url.toString().contains(" ")) {
                Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Ping URL contains whitespaces, cancelling request");
                return false;
            }
            this.connection = (HttpURLConnection) url.openConnection();
            for (Map.Entry<String, List<String>> entry : this.cookieManager.get(url.toURI(), new TreeMap<String, List<String>>()).entrySet()) {
                StringBuilder sb = new StringBuilder();
                for (String cookie : entry.getValue()) {
                    if (sb.length() > 0) {
                        sb.append(';');
                    }
                    sb.append(cookie);
                }
                this.connection.addRequestProperty(entry.getKey(), sb.toString());
            }
            this.connection.setRequestProperty("connection", "close");
            this.connection.addRequestProperty("User-Agent", this.userAgent);
            this.connection.setReadTimeout(10000);
            // Redirects are handled by hand so the listeningSessionID can be read from the
            // Location header.
            this.connection.setInstanceFollowRedirects(false);
            this.connection.connect();
            this.cookieManager.put(url.toURI(), this.connection.getHeaderFields());
            int responseCode = this.connection.getResponseCode();
            String headerField = this.connection.getHeaderField("Location");
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", headerField == null ? "Null Location header" : "Location header is " + headerField);
            if ((responseCode == 302 || responseCode == 301 || responseCode == 303) && headerField != null) {
                // A redirect carrying a listeningSessionID becomes the ping URL for later pings;
                // without one pingUrl stays as it was and the next attempt rebuilds it.
                this.listeningSessionId = Uri.parse(headerField).getQueryParameter("listeningSessionID");
                if (this.listeningSessionId != null) {
                    this.pingUrl = new URL(headerField);
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "New listeningSessionID is " + this.listeningSessionId);
                } else {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "Null received listeningSessionID");
                }
                redirected = true;
            }
            this.responseStream = this.connection.getInputStream();
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "HTTP connection response: " + responseCode);
        } catch (Exception e3) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSDK", e3.getClass().getSimpleName() + ": " + e3.getMessage());
        } finally {
            // responseStream is a field and is not cleared after closing, so later calls may close
            // an earlier stream again; IOException on close is ignored.
            if (this.responseStream != null) {
                try {
                    this.responseStream.close();
                } catch (IOException e5) {
                }
            }
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        // Only a redirect makes this return false; errors count as done so that failures do not
        // use up retries.
        return !redirected;
    }

    protected boolean isCurrentMetricsEnabled() {
        return LifecycleMonitor.getInstance().isInForeground();
    }

    protected void initLocation() {
        if (isLocationDisabled()) {
            this.state.locationStatus = "LOC_NOI";
            Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "location_status", Logger.Category.APP_LIFE_CYCLE, "loc is disabled", new HashMap<String, Object>() {
                {
                    put("location_enabled", 0);
                }
            });
            return;
        }
        Logger.log(LoggingBehavior.INFORMATIONAL, "OblenoSDK", "location_status", Logger.Category.APP_LIFE_CYCLE, "loc is enabled", new HashMap<String, Object>() {
            {
                put("location_enabled", 1);
            }
        });
        if (LocationProvider.isLocationEnabled(this.context)) {
            Location location = LocationProvider.getLastKnownLocation(this.context);
            if (location != null) {
                onLocationUpdate(location);
            }
        } else {
            this.state.locationStatus = "LOC_NOE";
        }
        if (this.locationUpdater == null) {
            // The update interval is capped at the settings' maximum GPS interval; the provider is
            // created once and reused on later calls.
            this.locationUpdater = new LocationProvider(this.context, this, Math.min(this.gpsInterval.getUpdateInterval(), this.settings.getMaxGpsInterval()), new Criteria());
        }
    }

    public Timestamped getInteractiveListener() {
        return this.interactiveListener != null ? this.interactiveListener.get() : null;
    }
}
