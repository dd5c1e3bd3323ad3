/*
 * Sends tracking requests. Each instance holds one sanitized URL, and track() expands macros in it
 * on the calling thread, opens an HttpURLConnection, reads the status code and disconnects,
 * logging load, finish and failure records under the REPORTING_ADS category. The static trackUrl
 * hands an arbitrary URL to SdkExecutors.executor and logs only the outcome. Neither path reads
 * the response body. Success is judged only by the status code.
 */
package com.obleno.sdk.csapi.tracking;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.csapi.player.settings.PlayerConstants;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

public class EventTracker2 {
    private static final String TAG = "d";
    protected String url;
    protected String trackerId;

    /**
     * The URL passes through SdkUtils.sanitizeString before it is stored, but trackerId is kept as
     * given and used here only in the log line.
     */
    public EventTracker2(String url, String trackerId) {
        this.url = SdkUtils.sanitizeString(url);
        this.trackerId = trackerId;
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "new tracker " + this + ": url=" + this.url + " id=" + this.trackerId);
    }

    // Substitutes the volume, display time, pause, delta time and click position macros in the url.
    private static String applyPlaceholders(String url, AdStateInfo stateInfo) {
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, url + "::" + stateInfo);
        // Scales the player volume by 100 in integer arithmetic, so a stored volume of 1 is
        // written into the URL as 100.
        int volume = PlayerConstants.volume * 100;
        Date date = new Date();
        long timestamp = date.getTime();

        // Falls back to 0 when there is no state, so the displayTime macro is replaced on every
        // call.
        int displayTime = (stateInfo != null) ? stateInfo.getDisplayTime() : 0;

        // Each pattern matches its macro in square or curly brackets, case-insensitively through
        // the inline (?i:) group, so with volume 100 both "[VOLUME]" and "{volume}" become "100".
        // The paused macro is always replaced with the literal "true".
        url = url.replaceAll("(?i:\\[volume\\]|\\{volume\\})", String.valueOf(volume)).
        replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})", String.valueOf(displayTime)).
        replaceAll("(?i:\\[paused\\]|\\{paused\\})", String.valueOf(true));

        // -1 acts as the "unknown" marker. A negative delta leaves the deltatime macro in the URL
        // as written, and it then goes on to SdkUtils.replaceMacros.
        if (stateInfo != null && stateInfo.getDeltaTime() > -1) {
            url = url.replaceAll("(?i:\\[deltatime\\]|\\{deltatime\\})", String.valueOf(stateInfo.getDeltaTime()));
        }

        // clickx is filled from viewWidth and clicky from viewHeight, each only when the value is
        // non-negative.
        if (stateInfo != null && stateInfo.viewWidth > -1) {
            url = url.replaceAll("(?i:\\[clickx\\]|\\{clickx\\})", String.valueOf(stateInfo.viewWidth));
        }

        if (stateInfo != null && stateInfo.viewHeight > -1) {
            url = url.replaceAll("(?i:\\[clicky\\]|\\{clicky\\})", String.valueOf(stateInfo.viewHeight));
        }
        return url;
    }

    /**
     * Fire-and-forget: the method returns as soon as the task is queued and reports no result. An
     * exception thrown by execute itself is caught and logged at the bottom.
     */
    public static void trackUrl(final String baseUrl) {

        try {
            SdkExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG, " executing track event:base url=" + baseUrl);

                    // An invalid base URL makes the task do nothing, without an error log.
                    if (SdkUtils.isValidString(baseUrl)) {
                        // Only SdkUtils.replaceMacros runs here; there is no ad state, so the
                        // state placeholders handled in track() are not substituted.
                        String decoratedUrl = SdkUtils.replaceMacros(baseUrl);

                        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "decorated url=" + decoratedUrl);

                        URL url = null;

                        try {
                            // If this fails, url stays null and both the connection and the
                            // request steps below are skipped.
                            url = new URL(decoratedUrl);
                        } catch (Exception exc) {
                            Logger.log(LoggingBehavior.ERRORS, TAG, exc.getClass().getSimpleName() + "::" + exc.getMessage());
                        }

                        HttpURLConnection urlConnection = null;
                        int responseCode = 0;

                        if (url != null) {
                            try {
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setReadTimeout(30000);
                                urlConnection.setInstanceFollowRedirects(true);
                            } catch (IOException ioExc) {
                                Logger.log(LoggingBehavior.ERRORS, TAG, "HttpURLConnection IOException::" + ioExc.getMessage());
                            } catch (Exception exc) {
                                Logger.log(LoggingBehavior.ERRORS, TAG, "HttpURLConnection Exception::" + exc.getMessage());
                            }
                        }

                        if (urlConnection != null) {
                            try {
                                // getResponseCode is what actually sends the request. If it
                                // throws, responseCode stays 0 in the error log.
                                responseCode = urlConnection.getResponseCode();
                                Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "Response:" + responseCode + " on:" + decoratedUrl);
                            } catch (IOException ioExc) {
                                Logger.log(LoggingBehavior.ERRORS, TAG, "IOException::" + "response code=" + responseCode + " url:" + decoratedUrl + " error message:" + ioExc.getMessage());
                            } catch (Exception exc) {
                                Logger.log(LoggingBehavior.ERRORS, TAG, "Exception urlConnection.getResponseCode() ::" + "response code=" + responseCode + " error message:" + exc.getMessage());
                            } finally {
                                // Runs whether a status arrived or an exception was thrown, so the
                                // connection is released on every path that opened one.
                                urlConnection.disconnect();
                            }
                        }
                    }
                }
            });
        } catch (Exception exc) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "execute exception:" + exc.toString());
        }
    }

    public String getUrl() {
        return url;
    }

    public int count = 0;
    private String currentUrl;

    /**
     * Blocks the calling thread for the whole request. It returns false only when the stored URL
     * is not a valid string. A malformed URL, a failed connection or a non-200 status is logged
     * but still returns true.
     */
    public boolean track(TrackingEvent event, TrackerBundle trackers) {
        Logger.log(LoggingBehavior.INFORMATIONAL, TAG, event.getUrl() + " executing track event:base url=" + url);

        if (SdkUtils.isValidString(url)) {

            // currentUrl is a field rather than a local, so the anonymous HashMap initializers
            // below can read it without it being final.
            currentUrl = url;
            // Only events named AdReport or AdCustomClick get the state-dependent placeholders.
            // Every event then gets the SDK-wide macro pass on the next step.
            if (event.getUrl() == "AdReport" || event.getUrl() == "AdCustomClick") {
                currentUrl = applyPlaceholders(currentUrl, event.getStateInfo());
            }

            currentUrl = SdkUtils.replaceMacros(currentUrl);

            Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "decorated url=" + currentUrl);

            // This local shadows the url field for the rest of the method.
            URL url = null;

            try {
                url = new URL(currentUrl);
            } catch (MalformedURLException ex) {
                // The reporting log carries the offending URL. url stays null, so no request is
                // made.
                Logger.log(LoggingBehavior.ERRORS, TAG, "trackLoaderLoading", Logger.Category.REPORTING_ADS, "MalformedURLException::" + ex.getMessage(),
                        new HashMap<String, Object>() {{
                            put("trackLoaderURL", currentUrl);
                        }}
                );
            } catch (Exception e) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "Exception::" + e.getMessage());
            }

            HttpURLConnection urlConnection = null;

            if (url != null) {
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setInstanceFollowRedirects(true);
                } catch (IOException ioExc) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "HttpURLConnection IOException::" + ioExc.getMessage());
                } catch (Exception exc) {
                    Logger.log(LoggingBehavior.ERRORS, TAG, "HttpURLConnection Exception::" + exc.getMessage());
                }
            }

            if (urlConnection != null) {
                // Start of the request; it is the reference for the duration values in the
                // finished and failed records.
                final long startTime = System.currentTimeMillis();
                Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "trackLoaderLoading", Logger.Category.REPORTING_ADS, "OblenoTrackLoader -> load URL",
                        new HashMap<String, Object>() {{
                            put("trackLoaderURL", currentUrl);
                        }}
                );
                int responseCode = 0;
                String msg = "";
                try {
                    responseCode = urlConnection.getResponseCode();

                    Logger.log(LoggingBehavior.INFORMATIONAL, TAG, "Response:" + responseCode + " on:" + currentUrl);

                    // Only an exact 200 counts as finished. A 204, for example, sets msg to
                    // "response code= 204" and is reported as a failure in the finally block.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Logger.log(LoggingBehavior.NETWORK_REQUESTS, TAG, "trackLoaderFinished", Logger.Category.REPORTING_ADS, "connectionDidFinishLoading",
                                new HashMap<String, Object>() {{
                                    put("trackLoaderURL", currentUrl);
                                    put("duration", System.currentTimeMillis() - startTime);
                                }}
                        );
                    } else {
                        msg = "response code= " + responseCode;
                    }
                } catch (IOException ioExc) {
                    msg = "IOException::" + "response code= " + responseCode + " url: " + currentUrl + " error message: " + ioExc.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, TAG, msg);
                } catch (Exception exc) {
                    msg = "Exception urlConnection.getResponseCode() ::" + "response code= " + responseCode + " error message: " + exc.getMessage();
                    Logger.log(LoggingBehavior.ERRORS, TAG, msg);
                } finally {
                    // The final copy is needed because the anonymous map captures it, and
                    // responseCode is reassigned above so it is not effectively final.
                    final int errorCode = responseCode;
                    // Covers both non-200 statuses and exceptions; after an exception, errorCode
                    // is 0 and msg holds the exception text.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "trackLoaderFailed", Logger.Category.REPORTING_ADS, msg,
                                new HashMap<String, Object>() {{
                                    put("trackLoaderURL", currentUrl);
                                    put("duration", System.currentTimeMillis() - startTime);
                                    put("errorCode", errorCode);
                                }}
                        );
                    }
                    urlConnection.disconnect();

                }
            }
        } else {
            // Reached when the stored URL is invalid. Nothing is fetched and the caller gets
            // false.
            Logger.log(LoggingBehavior.ERRORS, TAG, "trackLoaderLoading", Logger.Category.REPORTING_ADS, "MalformedURLException:: empty url for event: " + event.getUrl());
            return false;
        }
        return true;
    }
}
