/*
 * Builds ad request URLs from request parameters, loads and parses the ad response, and turns each
 * parsed ad into a response entry that carries its own event tracker. The public entry points hand
 * their parameters to requestAdAsync. requestAdAsync wraps buildAndRequestAds in a RequestTask and
 * runs it on a new daemon thread started from the main looper, then reports results or errors to
 * callbacks in onRequestFinished. buildAndRequestAds either takes a preloaded URL as is or builds
 * one query parameter at a time, then passes it to fetchAds. fetchAds loads it through an AdLoader
 * made by setUpResponseParser, whose listener fills adResults. fetchAds and parseAdStream read
 * adResults right after load or parse returns, so they depend on the listener having run by then,
 * and they hold a lock on a static string shared by every instance.
 */
package com.obleno.sdk.csapi.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.AdData;
import com.obleno.sdk.AdRequestException;
import com.obleno.sdk.OblenoAdEvent;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.csapi.ZoneRequest;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponseEntry;
import com.obleno.sdk.csapi.CsApi;
import com.obleno.sdk.csapi.PodcastAdResponseEntry;
import com.obleno.sdk.csapi.PreloadedAdRequestParameters;
import com.obleno.sdk.csapi.adinfo.AdInfoListener;
import com.obleno.sdk.csapi.adinfo.details.model.AdInfoDetails;
import com.obleno.sdk.csapi.adinfo.loader.AdLoader;
import com.obleno.sdk.csapi.callback.AdRequestCallback;
import com.obleno.sdk.csapi.callback.AdResponseCallback;
import com.obleno.sdk.csapi.callback.ResponseCallback;
import com.obleno.sdk.ServerError;
import com.obleno.sdk.csapi.AdRequest;
import com.obleno.sdk.csapi.handler.MainThreadCallback;
import com.obleno.sdk.csapi.tracking.EventTracker;
import com.obleno.sdk.csapi.tracking.TrackerBundle;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Each request replaces the parser, response key and result fields below, so these fields describe
 * only the most recent load.
 */
public class AdRequestManager implements CsApi {

    /**
     * Serves as both the logger tag and the monitor for fetchAds and parseAdStream; because it is
     * a static string, that lock is shared by every instance of this class.
     */
    private static final String logTag = "b";
    /**
     * These keys name the entries in the maps attached to the start and finish log records in
     * fetchAds and requestAdAsync.
     */
    private String durationKey = "duration";
    private String adsReceivedKey = "adsReceived";
    private String dataLengthKey = "dataLength";
    private String requestUrlKey = "requestURL";
    private String errorKey = "error";
    /**
     * Elapsed milliseconds of the latest load, copied from the parser after load returns; reported
     * in the finish log records.
     */
    private long duration;
    /**
     * Content length of the latest response, copied from the parser in fetchAds.
     */
    private int dataLength;
    /**
     * URL of the latest fetchAds call; buildAndRequestAds has a local of the same name that
     * shadows this field.
     */
    private String requestUrl;
    private String pendingRequestId = "";
    /**
     * Static, so it is shared by all instances; every constructor resets it to false, which makes
     * the next generateSessionId call start a new session.
     */
    private static boolean sessionInitialized;
    /**
     * Holds the session id that generateSessionId last returned.
     */
    private String sessionId = "";
    private OblenoAdEvent.EventListener eventListener = null;
    /**
     * Path of the directory that the constructor creates under the app's internal files directory.
     */
    public  String cacheDirectory;
    private static ArrayList<Object> cachedObjects = new ArrayList<Object>();
    /**
     * Written by the parser listener; null means the response held no ads or parsing failed.
     */
    private ArrayList<AdResponseEntry> adResults;
    /**
     * A new loader is created for every fetch or parse by setUpResponseParser.
     */
    private AdLoader adResponseParser;
    /**
     * Key object passed to getAdDetails; it is replaced together with the loader so that the
     * listener reads details for the current load.
     */
    private AdInfoDetails responseKey;
    private Context context;
    private AdData adData = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps only the thread started most recently; each startThread call overwrites it.
     */
    private Thread requestThread;
    
    private volatile boolean cancelled = false;

    /**
     * Converts the protocolType enumeration value into it's string counterpart
     *
     * @param protocolType the protocol type to be converted
     * @return the string representation of the protocol type
     */
    private String getRequestType(AdRequestParameters.OblenoProtocolType protocolType) {
        // The result becomes the aw_0_1st.reqtype value in non-4.0 URLs; for example, DAAST gives
        // "aw_0_1st.reqtype=AdRequest".
        switch (protocolType) {
            case VAST:
                return "AdsSetup";
            case DAAST:
                return "AdRequest";
            default:
                return null;
        }
    }

    /**
     * Gets the path for the request url
     *
     * @param protocolType the protocol type that the path is generated for
     * @param vastVersion the VAST version that the path is generated for
     * @return the path that was generated
     */
    private String getRequestPath(final AdRequestParameters.OblenoProtocolType protocolType,
                                  final AdRequestParameters.VastVersion vastVersion) {
        // V20 and V20_COMPLIANT share a path. The V40 path has no trailing '?', because
        // buildAndRequestAds then appends either "/<zone>?" or "?adEvents=...&". The other paths
        // end in '?' so query parameters can follow directly.
        switch (protocolType) {
            case VAST:
                switch (vastVersion) {
                    case V40:
                        return "/vast/4.0/request";
                    case V20:
                    case V20_COMPLIANT:
                        return "/www/delivery/swfIndex.php?";
                    default:
                        return null;
                }
            case DAAST:
                return "/daastIndex?";
            default:
                return null;
        }
    }

    /**
     * Generates a session ID for the user
     *
     * @param context Used for getting access to SharedPreferences
     * @return the generated session ID
     */
    private String generateSessionId(Context context) {
        // Two preference files are used: one holds the session id and the other holds the time
        // that id was last written.
        SharedPreferences s;
        SharedPreferences t;
        SharedPreferences.Editor e;
        long diff, _sessionTime;

        // The candidate id is the current epoch millis followed by a random value from 0 to 999,
        // with no padding; for example, 5000 and 42 give "500042".
        sessionId = System.currentTimeMillis() + "" + new Random().nextInt(1000) + "";

        s = context.getSharedPreferences("OblenoSessionId", Context.MODE_PRIVATE);
        t = context.getSharedPreferences("OblenoTimeId", Context.MODE_PRIVATE);
        // A missing timestamp defaults to now, so diff then comes out as about zero; diff is only
        // logged and does not affect the result.
        _sessionTime = t.getLong("OblenoTimeId", System.currentTimeMillis());

        diff = System.currentTimeMillis() - _sessionTime;

        Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "_sessionTime=" + _sessionTime);
        Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "diff=" + diff);

        // The first call after construction always stores the fresh candidate and the current
        // time, ignoring any stored id.
        if (sessionInitialized == false) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "_sessionId generate new value");

            e = s.edit();
            e.remove("OblenoSessionId");
            e.putString("OblenoSessionId", sessionId);
            e.apply();

            e = t.edit();
            e.remove("OblenoTimeId");
            e.putLong("OblenoTimeId", System.currentTimeMillis());
            e.apply();

            sessionInitialized = true;
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "_sessionId read last value");
            // If no id is stored, the default is the candidate itself, so the two strings compare
            // equal and the else branch below writes the candidate.
            String _sessionId = s.getString("OblenoSessionId", sessionId);
            // A stored id that differs from the fresh time-based candidate is reused, and only its
            // timestamp is refreshed. One id therefore persists across requests until a new
            // manager is constructed.
            if (!_sessionId.equals(sessionId)) {
                sessionId = _sessionId;
                Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "we use the last sessionId:" + sessionId);

                long currentTimeMillis = System.currentTimeMillis();
                Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "we update the currentTimeMillis:" + currentTimeMillis);

                e = t.edit();
                e.remove("OblenoTimeId");
                e.putLong("OblenoTimeId", currentTimeMillis);
                e.apply();
            } else {
                Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "_sessionId write new value");
                e = s.edit();
                e.remove("OblenoSessionId");
                e.putString("OblenoSessionId", sessionId);
                e.apply();

                e = t.edit();
                e.remove("OblenoTimeId");
                e.putLong("OblenoTimeId", System.currentTimeMillis());
                e.apply();
            }

        }
        // The returned id is also kept in the sessionId field.
        return sessionId;
    }

    /**
     * Must run before every load or parse, since the listener reads adResponseParser and
     * responseKey, which are both replaced here.
     */
    private void setUpResponseParser(final int timeoutMillis) {

        // onRequestComplete converts each ad detail into a PodcastAdResponseEntry; onError only
        // clears the results.
        AdInfoListener listener = new AdInfoListener() {
            @Override
            public void onRequestComplete() {
                int j, len;
                AdResponseEntry r;
                // Cleared first so that a response without details yields null rather than a list
                // from an earlier load.
                adResults = null;
                if (adResponseParser.getAdInfo() != null && adResponseParser.getAdInfo().getAdDetails(responseKey) != null) {
                    len = adResponseParser.getAdInfo().getAdDetails(responseKey).size();
                    // A list is created only when at least one detail exists, so callers never get
                    // an empty list: they get null or a non-empty list. onRequestFinished relies
                    // on this when it calls get(0).
                    if (len > 0) {
                        adResults = new ArrayList<AdResponseEntry>();

                        for (j = 0; j < len; j++) {
                            // Every entry is a PodcastAdResponseEntry, which is what makes the
                            // cast for interactiveAds below hold.
                            r = new PodcastAdResponseEntry();
                            Logger.log(LoggingBehavior.ERRORS, logTag, "adResponseCompleted() length: " + len);
                            r.creativeId = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.creativeId;
                            r.duration = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.durationSeconds;
                            // mediaUrl defaults to an empty string; when the ad has media URLs,
                            // only the first one is used, after sanitizeString.
                            r.mediaUrl = "";
                            if (adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.mediaUrls.size() > 0) {
                                r.mediaUrl = SdkUtils.sanitizeString(
                                        adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.mediaUrls.get(0));
                            }
                            r.advertiser = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.advertiser;
                            r.pricing = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).pricing;

                            r.adId = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).id;
                            r.interactiveInfo = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).interactiveEvents;

                            // One tracker bundle is built per ad, combining its click, error and
                            // impression URLs with the linear parameters; the bundle's mediaUrl
                            // matches the entry's.
                            final TrackerBundle trackerBundle = new TrackerBundle();
                            trackerBundle.mediaUrl = r.mediaUrl;
                            trackerBundle.clickTrackers = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.clickTrackers;
                            trackerBundle.clickThrough = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.clickUrl;

                            // View trackers always start empty; nothing in this method adds to
                            // them.
                            trackerBundle.viewTrackers = new ArrayList();

                            // The bundle's trackers field gets the ad's errorUrls, while
                            // impressionTrackers gets the ad's trackers list.
                            trackerBundle.trackers = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).errorUrls;
                            trackerBundle.impressionTrackers = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).trackers;
                            trackerBundle.extras = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).linear.params;

                            // Interactive ads are copied only when the list is non-empty, and the
                            // bundle items come only from the first interactive ad's clicks.
                            if (adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).interactiveAds.size() > 0) {
                                ((PodcastAdResponseEntry) r).interactiveAds = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).interactiveAds;
                                trackerBundle.items = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).interactiveAds.get(0).getClicks();
                            }
                            r.adSystem = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).adSystem;
                            r.adTitle = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).title;
                            r.description = adResponseParser.getAdInfo().getAdDetails(responseKey).get(j).description;

                            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "The impression tracking url =" +
                                    trackerBundle.impressionTrackers);

                            // Each entry gets its own tracker built from its own bundle, so firing
                            // events on one ad does not touch another.
                            EventTracker eventTracker = new EventTracker(trackerBundle);
                            r.setEventTracker(eventTracker);

                            adResults.add(r);

                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                // The error text is not kept; callers see the same null result as for a response
                // with no ads.
                adResults = null;
            }
        };

        // compositeDepth is static on AdLoader, so resetting it affects every loader; the callers
        // run this under the shared lock.
        responseKey = new AdInfoDetails();
        AdLoader.compositeDepth = 0;


        // The timeout comes from the caller: fetchAds passes the request's timeout and
        // parseAdStream passes 0.
        adResponseParser = new AdLoader();
        adResponseParser.timeoutMillis = timeoutMillis;
        adResponseParser.setListener(listener);
    }

    /**
     * Resetting the static flag here means that constructing any manager starts a new session on
     * the next URL build, for all instances.
     */
    public AdRequestManager(Context context) {
        sessionInitialized = false;
        this.context = context;

        File cacheDir = new File(context.getFilesDir(), "obleno/podcastVast");
        // mkdirs does nothing when the directory already exists, so constructing several managers
        // reuses the same directory.
        cacheDir.mkdirs();

        cacheDirectory = cacheDir.getPath();
    }

    /**
     * Follows the same parse path as fetchAds but reads from a stream the caller already opened.
     * It returns null when the stream holds no ads or parsing fails.
     */
    public ArrayList<AdResponseEntry> parseAdStream(InputStream inputStream, AdData.AdMode adMode) {
        // Setup, parse and the read of adResults happen under one lock, so another fetch or parse
        // cannot swap the parser or results in between.
        synchronized (logTag) {
            this.adResults = null;
            setUpResponseParser(0);
            this.adResponseParser.parse(inputStream, adMode);
            return this.adResults;
        }
    }

    /**
     * Builds the ad request url and calls the ad to be fetched
     *
     * @param parameters The ad request parameters to be used for building the ad request url
     * @throws UnsupportedEncodingException
     */
    private ArrayList<AdResponseEntry> buildAndRequestAds(AdRequestParameters parameters, Context context)
            throws UnsupportedEncodingException {
        Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "requestAd");

        // preloaded is non-null only when the caller passed a PreloadedAdRequestParameters
        // instance.
        final PreloadedAdRequestParameters preloaded = (parameters instanceof PreloadedAdRequestParameters) ?
                (PreloadedAdRequestParameters) parameters : null;

        String requestProtocol,
                requestUrl = parameters.referrer,
                adParamStr;
        AdData.AdMode adMode;

        // The preloaded URL and mode are used as given only when the URL is non-null and
        // non-empty, which skips all validation and query building below.
        boolean preloadedParameters = preloaded != null && preloaded.adRequestUrl != null
                && !preloaded.adRequestUrl.isEmpty();

        if (preloadedParameters) {
            requestUrl = preloaded.adRequestUrl;
            adMode = preloaded.adMode;
        } else { //no preloaded parameters available here
            // this is the case in which both a valid url is defined
            // and at least one in the following is provided:
            //  - list of ad events
            //  - zone id
            //  - zone alias
            // otherwise the ad request is NOT made
            if (requestUrl == null ||
                    (requestUrl.indexOf("http://") == -1 &&
                            requestUrl.indexOf("https://") == -1) ||
                    (parameters.adEvents == null || parameters.adEvents.size() <= 0) &&
                            (parameters.zoneId == null ||
                                    parameters.zoneId == "") && (parameters.zoneAlias == null ||
                    parameters.zoneAlias == "")
                    ) {
                return null;
            }

            // A null or empty server URL leads to the null return at the end of this block.
            OblenoSDKServer server = SdkExecutors.getServer();
            if (server.serverUrl != null && server.serverUrl != "") {
                // Only server URLs containing ".obleno.com" are requested; any other configured
                // server returns null.
                if (server.serverUrl.indexOf(".obleno.com") != -1) {
                    // The scheme comes from the server object, so the built URL follows whatever
                    // getScheme returns.
                    requestProtocol = server.getScheme() + "://";

                    AdRequestParameters.OblenoProtocolType protocolType = parameters.protocolType;
                    String oblenoServerUrl = server.serverUrl, adSetupRequestPath;
                    boolean isV40;


                    // isV40 is true only for VAST when protocolVersion equals the V40 constant's
                    // string form.
                    isV40 = parameters.protocolType == AdRequestParameters.OblenoProtocolType.VAST &&
                            parameters.protocolVersion.equals(AdRequestParameters.VastVersion.V40.toString());

                    // When ad events serialize to a JSON array, it overwrites zoneId on the
                    // caller's parameters object. From here on, events travel through the zone id
                    // branches.
                    adParamStr = ZoneRequest.toJsonArray(parameters.adEvents);
                    if (adParamStr != null) {
                        parameters.zoneId = adParamStr;
                    }

                    if (isV40) {
                        // *** Ad Setup Url Params ***
                        // <URL> =
                        //      <protocol> +
                        //      <adswizzserverurl> +
                        //      "/vast/4.0/request" +
                        //  <zoneId|adEvents>   (if present)

                        adSetupRequestPath = requestProtocol.concat(URLEncoder.encode(oblenoServerUrl, "UTF-8") +
                                getRequestPath(protocolType,
                                        AdRequestParameters.VastVersion.fromString(parameters.protocolVersion)));

                        // For V40, the zone id selects the path form: numeric ids become a path
                        // segment, and anything else, such as the events JSON, becomes the
                        // adEvents query parameter.
                        if (parameters.zoneId != null && parameters.zoneId != "") {
                            //set ad request with zone id
                            boolean isNumericZoneId = false;
                            // Numeric means parseable as an int; for example, "1234" gives
                            // "/1234?", while "9999999999" exceeds the int range and takes the
                            // adEvents form.
                            try {
                                Integer.parseInt(parameters.zoneId);
                                isNumericZoneId = true;
                            } catch (Throwable e) {
                            }

                            if (isNumericZoneId) {
                                adSetupRequestPath = adSetupRequestPath.concat("/" +
                                        URLEncoder.encode(parameters.zoneId, "UTF-8") + "?");
                            } else {
                                adSetupRequestPath = adSetupRequestPath.concat("?adEvents=" +
                                        URLEncoder.encode(parameters.zoneId, "UTF-8") + "&");
                            }
                        }

                    } else {
                        // *** Ad Request Url Params ***
                        // <URL> =
                        //   <protocol> +
                        //   <adswizzserverurl> +
                        //   <servletPath> +
                        //   "aw_0_1st.reqtype=" + <reqtype-str> +
                        //   "&aw_0_1st.protocolversion=" + <protocolVersion-str> +
                        //   "&componentVersion=SDK_" +
                        //   [<zoneId> | <zoneAlias> | <adEvents>] +
                        //   <tagsArray> +
                        //   <duration> +
                        //   <protocolAnswer> +
                        //   <cachebuster> +
                        //   <sessionId> +
                        //   [<companionZones> | <companionZoneAliases>] +
                        //   < referrer> +
                        //   <maxads> +
                        //   <profileId> +
                        //   <volume> +
                        //   <companionType> +
                        //   <bcat> +
                        //   <icat> +
                        //   <useragent> +
                        //   <pageurl> +
                        //   <ip> +
                        //   <region> +
                        //   <city> +
                        //   <postalcode> +
                        //   <dma> +
                        //   <areaCode> +
                        //   <continent> +
                        //   <subregion> +
                        //   <country> +
                        //   <age> +
                        //   <gender>

                        adSetupRequestPath = requestProtocol.concat(
                                URLEncoder.encode(oblenoServerUrl, "UTF-8") +
                                getRequestPath(protocolType,
                                        AdRequestParameters.VastVersion.fromString(parameters.protocolVersion)) +
                                        "aw_0_1st.reqtype=" +
                                        getRequestType(protocolType) +
                                        "&aw_0_1st.protocolversion=" +
                                        parameters.protocolVersion.toString() +
                                        "&componentVersion=SDK_" +
                                        URLEncoder.encode(SdkExecutors.getVersion(), "UTF-8")
                        );

                        // The zone id takes priority over the zone alias; the alias is used only
                        // when the zone id is null or empty.
                        if (parameters.zoneId != null && parameters.zoneId != "") {
                            adSetupRequestPath = adSetupRequestPath.concat("&aw_0_1st.zoneid=" +
                                    URLEncoder.encode(parameters.zoneId, "UTF-8") + "&");
                        } else if (parameters.zoneAlias != null && parameters.zoneAlias != "") {
                            adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.zonealias=" +
                                    URLEncoder.encode(parameters.zoneAlias, "UTF-8") + "&");
                        }
                    }

                    // Every parameter appended after this step ends with '&', so each new one
                    // follows the previous one directly.
                    adSetupRequestPath = SdkExecutors.prepareRequestUrl(adSetupRequestPath);


                    //<tagsArray>
                    if (!parameters.tagsArray.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("tagsArray=" +
                                URLEncoder.encode(parameters.tagsArray, "UTF-8") + "&");
                    }

                    //<duration>
                    if (parameters.duration != 0) {
                        if (isV40) {
                            adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.maxduration=" +
                                    URLEncoder.encode(String.valueOf(parameters.duration), "UTF-8") + "&");
                        } else {
                            adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.duration=" +
                                    URLEncoder.encode(String.valueOf(parameters.duration), "UTF-8") + "&");
                        }
                    }

                    //<protocolAnswer>
                    if (parameters.protocolType == AdRequestParameters.OblenoProtocolType.DAAST
                            && parameters.protocolAnswer != null) {
                        adSetupRequestPath = adSetupRequestPath.concat(
                                "&aw_0_1st.protocolanswer=" +
                                        URLEncoder.encode(parameters.protocolAnswer.toString(), "UTF-8") + "&"
                        );
                    }

                    //<cachebuster>
                    adSetupRequestPath = adSetupRequestPath.concat(
                            "aw_0_1st.cb=" +
                                    SdkUtils.generateId() + "&"
                    );

                    //<sessionId>
                    adSetupRequestPath = adSetupRequestPath.concat(
                            "aw_0_1st.sessionid=" +
                                    generateSessionId(this.context) + "&"
                    );

                    //<companionZones|companionAliases>
                    if (!parameters.companionZones.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat(
                                (isV40 ? "aw_0_1st.companionzones" : "aw_0_1st.companionzone") + "=" +
                                        URLEncoder.encode(parameters.companionZones, "UTF-8") + "&"
                        );
                    } else if (!parameters.companionZoneAliases.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat(
                                "aw_0_1st.companionzonesalias=" +
                                        URLEncoder.encode(parameters.companionZoneAliases, "UTF-8") + "&"
                        );
                    }

                    //<referrer>
                    adSetupRequestPath = adSetupRequestPath.concat(
                            "aw_0_1st.referrer=" + URLEncoder.encode(parameters.referrer, "UTF-8") + "&"
                    );

                    // Custom parameters are appended verbatim without encoding, so the caller must
                    // pass an already encoded query fragment such as "a=1&b=2".
                    if (parameters.customParameters != null && !parameters.customParameters.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat(parameters.customParameters + "&");
                    }

                    //<maxads>
                    if (parameters.maxAds > 0) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.maxads=" + parameters.maxAds + "&");
                    }


                    //<profileId>
                    if (!parameters.profileId.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_enc.profileId=" +
                                URLEncoder.encode(parameters.profileId, "UTF-8") + "&");
                    }

                    //<volume>
                    if (parameters.volume > 0) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_enc.volume=" + parameters.volume + "&");
                    }

                    //<companionType>
                    if (!parameters.companionType.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.companionType=" +
                                URLEncoder.encode(parameters.companionType, "UTF-8") + "&");
                    }

                    //<bcat>
                    if (!parameters.bcat.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.bcat=" +
                                URLEncoder.encode(parameters.bcat, "UTF-8") + "&");
                    }

                    //<icat>
                    if (!parameters.icat.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.icat=" +
                                URLEncoder.encode(parameters.icat, "UTF-8") + "&");
                    }

                    //<useragent>
                    if (!parameters.userAgent.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.useragent=" +
                                URLEncoder.encode(parameters.userAgent, "UTF-8") + "&");
                    }

                    //<pageurl>
                    if (!parameters.pageUrl.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.pageurl=" +
                                URLEncoder.encode(parameters.pageUrl, "UTF-8") + "&");
                    }

                    //<ip>
                    if (!parameters.ip.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.ip=" +
                                URLEncoder.encode(parameters.ip, "UTF-8") + "&");
                    }

                    //<region>
                    if (!parameters.region.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.region=" +
                                URLEncoder.encode(parameters.region, "UTF-8") + "&");
                    }

                    //<city>
                    if (!parameters.city.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.city=" +
                                URLEncoder.encode(parameters.city, "UTF-8") + "&");
                    }

                    //<postalcode>
                    if (!parameters.postalCode.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.postalcode=" +
                                URLEncoder.encode(parameters.postalCode, "UTF-8") + "&");
                    }

                    //<dma>
                    if (!parameters.dma.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.dma=" +
                                URLEncoder.encode(parameters.dma, "UTF-8") + "&");
                    }

                    //<areaCode>
                    if (!parameters.areaCode.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.areaCode=" +
                                URLEncoder.encode(parameters.areaCode, "UTF-8") + "&");
                    }

                    //<continent>
                    if (!parameters.continent.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.continent=" +
                                URLEncoder.encode(parameters.continent, "UTF-8") + "&");
                    }

                    //<subregion>
                    if (!parameters.subregion.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.subregion=" +
                                URLEncoder.encode(parameters.subregion, "UTF-8") + "&");
                    }

                    //<country>
                    if (!parameters.country.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.country=" +
                                URLEncoder.encode(parameters.country, "UTF-8") + "&");
                    }

                    //<age>
                    if (!parameters.age.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.age=" +
                                URLEncoder.encode(parameters.age, "UTF-8") + "&");
                    }

                    //<gender>
                    if (!parameters.gender.isEmpty()) {
                        adSetupRequestPath = adSetupRequestPath.concat("aw_0_1st.gender=" +
                                URLEncoder.encode(parameters.gender, "UTF-8") + "&");
                    }

                    // This replaces the local requestUrl, which up to here held the referrer.
                    requestUrl = adSetupRequestPath;

                    Logger.log(LoggingBehavior.INFORMATIONAL, logTag, SdkExecutors.getVersion() + " ad Request requestUrl="
                            + requestUrl);
                    // URLs built here always use client-side mode; only preloaded parameters can
                    // choose another mode.
                    adMode = AdData.AdMode.CLIENT_SIDE;
                } else {
                    // A configured server whose URL lacks the expected domain yields null, the
                    // same as invalid parameters.
                    return null;
                }
            } else {
                return null;
            }

        }

        //finally, fetch the ads
        return fetchAds(requestUrl, adMode, parameters.timeout);
    }
    

    /**
     * Sends the request for the ads to be fetched
     *
     * @param requestUrl The ad request url to be requested for the ads
     */
    private ArrayList<AdResponseEntry> fetchAds(final String requestUrl, final AdData.AdMode adMode, final int timeoutMillis) {

        // Holding the shared lock keeps parser setup, load and the read of adResults together
        // across all managers.
        synchronized (logTag) {
            Logger.log(LoggingBehavior.INFORMATIONAL, logTag, "request ad url=" + requestUrl);
            adResults = null;

            // The timeout is in milliseconds and comes from the request parameters.
            setUpResponseParser(timeoutMillis);

            // Stored in the field so that the finish log in onRequestFinished can report it.
            this.requestUrl = requestUrl;
            // The log map is an anonymous HashMap subclass filled in its initializer with the URL
            // and the mode name.
            Logger.log(LoggingBehavior.NETWORK_REQUESTS, logTag, "start-ad-req", Logger.Category.FETCHING_ADS,
                    "Started ad request", new HashMap<String, Object>() {{
                        put(requestUrlKey, requestUrl);
                        put("type", adMode.toString());
                    }});

            adResponseParser.load(requestUrl, adMode);

            // Statistics are read after load returns, so they describe this request; the finish
            // log reads them later from the fields.
            dataLength = adResponseParser.getContentLength();
            duration = adResponseParser.getElapsedMillis();

            return adResults;
        }
    }

    /**
     * Sends an asynchronous network request for the ads
     *
     * @param parameters The ad request parameters to build an ad request url
     */
    private void requestAdAsync(final AdRequestParameters parameters,
                                final AdRequestCallback callback,
                                final AdResponseCallback entryCallback) {
        // The task's fields carry the result from performRequest, which runs on the worker thread,
        // to onRequestFinished.
        final RequestTask requestTask = new RequestTask() {

            private ArrayList<AdResponseEntry> entries;
            private AdRequestException error = null;

            @Override
            public void performRequest() {
                // Any Throwable, including encoding failures and null-field exceptions, becomes an
                // AdRequestException made of the class name and message; for example,
                // "NullPointerException e=null".
                try {
                    entries = buildAndRequestAds(parameters, context);
                } catch (Throwable e) {
                    Logger.log(LoggingBehavior.ERRORS, logTag,
                            "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
                    error = new AdRequestException(e.getClass().getSimpleName() + " e=" + e.getMessage());
                }
            }

            @Override
            public void onRequestFinished() {
                // Success requires no exception and a non-null list. Such a list is never empty,
                // because the listener builds one only when details exist, so get(0) below has an
                // element.
                if (error == null && entries != null) {
                    if (entryCallback != null) {
                        // The entry callback receives only the first ad, while the list callback
                        // receives all of them; the shown callers pass null for the entry
                        // callback.
                        entryCallback.onAdReceived(entries.get(0));
                    }

                    if (callback != null) {
                        callback.onAdsReceived(entries);
                    }

                    // duration, dataLength and requestUrl are read from the manager's fields, as
                    // set by the latest fetchAds call.
                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, logTag, "finished-ad-req",
                            Logger.Category.FETCHING_ADS, "Finished ad request",
                            new HashMap<String, Object>() {{
                                put(durationKey, duration);
                                put(adsReceivedKey, entries.size());
                                put(dataLengthKey, dataLength);
                                put(requestUrlKey, requestUrl);
                            }});
                } else {
                    // A null list without an exception gets a generic error. This covers rejected
                    // parameters, a server outside the domain, timeouts and responses with no ads.
                    if (error == null) {
                        error = new AdRequestException("no response from the ad request: " +
                                "the request timed out or host unreachable, etc");
                    }

                    if (entryCallback != null) {
                        entryCallback.onError(error);
                    }

                    if (callback != null) {
                        callback.onError(error);
                    }

                    Logger.log(LoggingBehavior.NETWORK_REQUESTS, logTag, "finished-ad-req-error",
                            Logger.Category.FETCHING_ADS, "Finished ad request: no ad could be selected",
                            new HashMap<String, Object>() {{
                                put(durationKey, duration);
                                put(errorKey, "no ad could be selected");
                                put(requestUrlKey, requestUrl);
                            }});
                }
            }
        };

        // The worker thread is always started from the main thread: directly when already on it,
        // otherwise by posting to the main looper.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            startThread(requestTask, true, "RequestWizz");
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startThread(requestTask, true, "RequestWizz");
                }
            });
        }
    }

    /**
     * Initializes and sets the name of a new thread and then starts that thread
     *
     * @param requestTask handles the asynchronous request of the ad internally
     * @param isDaemon true if thread is a daemon, false if it is not
     * @param threadName the name of the thread to be set
     */
    private void startThread(final RequestTask requestTask, final boolean isDaemon, final String threadName) {

        // Each call creates a new thread, so concurrent requests run on separate threads while
        // still sharing the lock in fetchAds.
        requestThread = new Thread(new MainThreadCallback(requestTask));
        // Daemon threads do not keep the process alive once the other threads finish.
        requestThread.setDaemon(isDaemon);
        requestThread.setName(threadName);
        requestThread.start();

    }

    /**
     * Sets the event listener
     *
     * @param listener the listener to be added
     */
    public void setEventListener(OblenoAdEvent.EventListener listener) {
        // The listener is stored only; it is not read anywhere in this class.
        this.eventListener = listener;
    }

    /**
     * Sends the request for an ad asynchronously
     *
     * @param parameters The ad request parameters to build an ad request url
     * @param callback the callback to be used for responding to the results of the ad request
     */
    @Override
    public synchronized void requestAdsWithCallback(AdRequestParameters parameters,
                                                    final AdRequestCallback callback) {
        // This returns as soon as the task is handed off, before any ads arrive; results come only
        // through the callback.
        requestAdAsync(parameters, callback, null);
    }

    @Override
    public void request(AdRequest request, final ResponseCallback callback) {
        // The selection URL and mode become preloaded parameters, so buildAndRequestAds uses them
        // directly. If the URL is null or empty, it falls back to validating the object's other
        // fields.
        PreloadedAdRequestParameters parameters = new PreloadedAdRequestParameters();
        parameters.adRequestUrl = request.directSelectionUrl;
        parameters.adMode = request.adMode;
        // Adapts the ad callback to ResponseCallback. The callback is invoked without a null
        // check, so it must be non-null, and errors reach it wrapped in a ServerError that keeps
        // only the message.
        requestAdAsync(parameters, new AdRequestCallback() {
            @Override
            public void onAdsReceived(ArrayList<AdResponseEntry> ads) {
                callback.onSuccess(ads);
            }

            @Override
            public void onError(AdRequestException error) {
                callback.onError(new ServerError(error.getMessage()));
            }
        }, null);
    }
}
