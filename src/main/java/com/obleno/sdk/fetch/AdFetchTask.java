/*
 * Downloads one URL on an executor and hands the response to a FetchCallback as a FetchResult. The
 * static fetch methods set the expected MIME type and the listener before calling
 * executeOnExecutor. doInBackground then forwards to fetchUrl, which opens the HttpURLConnection
 * and reads the body. The body is decoded as a Bitmap when the expected type mentions "image", and
 * is read as UTF-8 text otherwise. Failures become status codes -2 or -100 with empty strings. The
 * connection field is shared with disconnect, which the finally block calls after every attempt.
 */
package com.obleno.sdk.fetch;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.tracking.CompanionAdManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

public class AdFetchTask extends AsyncTask
{
    private static final String logTag = "b";

    private String expectedMimeType;
    private FetchCallback listener;
    /**
     * Kept as a field so that the synchronized disconnect can also close it from another thread;
     * it is reset to null once closed.
     */
    private HttpURLConnection connection;

    /**
     * Runs on SdkExecutors.defaultExecutor; str is the expected MIME type, not the URL.
     */
    public static AdFetchTask fetch(String str, FetchCallback listener, String url) {
        return fetch(str, listener, SdkExecutors.defaultExecutor, url);
    }

    /**
     * Both setters run before executeOnExecutor, so the background thread sees them. The URL is
     * wrapped in a one-element array, and fetchUrl reads only index 0.
     */
    public static AdFetchTask fetch(String str, FetchCallback listener, Executor executor, String url) {
        AdFetchTask task = new AdFetchTask();
        task.setExpectedMimeType(str);
        task.setListener(listener);
        task.executeOnExecutor(executor, new String[]{url});
        return task;
    }

    /**
     * A null listener drops the result silently. This runs inside doInBackground, so the callback
     * fires on the executor thread, not the UI thread.
     */
    private void deliverResult(FetchResult result) {
        if (this.listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Has at most one delivery per call: the success result, a failure result, or none for a
     * malformed URL.
     */
    protected Void fetchUrl(String... strArr) {
        try {
            FetchResult result;
            try {
                // keeps the timeout handler below valid for the compiler
                if (false) {
                    throw new TimeoutException();
                }
                this.connection = (HttpURLConnection) new URL(strArr[0]).openConnection();
                // The same value serves as both the read and the connect timeout, in milliseconds
                // as HttpURLConnection expects.
                this.connection.setReadTimeout(CompanionAdManager.refreshInterval);
                this.connection.setConnectTimeout(CompanionAdManager.refreshInterval);
                // Reading the response code sends the request. For a 4xx or 5xx status,
                // getInputStream below throws, so an HTTP 404 ends in the Throwable handler and
                // reaches the listener as -100 rather than 404.
                int responseCode = this.connection.getResponseCode();
                String contentType = this.connection.getContentType();
                String contentEncoding = this.connection.getContentEncoding();
                InputStream inputStream = this.connection.getInputStream();
                Object body;
                // The match is a case-insensitive substring check: "image/png" and "IMAGE/JPEG"
                // both take the Bitmap path. BitmapFactory returns null for undecodable data, so
                // the body can be null.
                if (this.expectedMimeType != null && this.expectedMimeType.toLowerCase(Locale.ROOT).contains("image")) {
                    body = BitmapFactory.decodeStream(inputStream);
                    // A mismatch with the server's Content-Type is only logged; the decoded bitmap
                    // is still delivered.
                    if (!this.expectedMimeType.equalsIgnoreCase(contentType)) {
                        Logger.log(LoggingBehavior.ERRORS, logTag, "MIME Types does not match. Excepted = " + this.expectedMimeType + " HttpResponse ContentType = " + contentType);
                    }
                } else {
                    // readStream closes the input stream itself after reading it in 1024-byte
                    // chunks.
                    body = SdkUtils.readStream(inputStream, 1024, "UTF-8");
                }
                // The success path returns here; the finally block still runs disconnect.
                deliverResult(new FetchResult(responseCode, body, contentType, contentEncoding));
                return null;
            }
            catch(TimeoutException e) {
                Logger.log(LoggingBehavior.ERRORS, logTag, "Timeout=" + CompanionAdManager.refreshInterval + " TimeoutException = " + e.getMessage());
                // -2 marks a timeout; the empty strings stand in for body, content type and
                // encoding.
                result = new FetchResult(-2, "", "", "");
            }
            catch ( MalformedURLException e) {
                Logger.log(LoggingBehavior.ERRORS, logTag, "companion_ad_fetcher", Logger.Category.FETCHING_ADS, "bad url request");
                // No FetchResult is delivered for a bad URL, so the listener is never called in
                // this case.
                return null;
            }
            catch ( Throwable e) {
                try {
                    // connection is null if openConnection failed, and getErrorStream may return
                    // null; any resulting exception is swallowed so the failure result is still
                    // delivered.
                    String errorBody = SdkUtils.readStream(this.connection.getErrorStream(),1024,"UTF-8");
                    Logger.log(LoggingBehavior.ERRORS, logTag, " ErrorStream = " + errorBody);
                }
                catch(Exception ignored) {
                    //ignore
                }
                Logger.log(LoggingBehavior.ERRORS, logTag, "Exception type: " + e.getClass().getSimpleName() + " with message: " + e.getMessage());
                // -100 is the catch-all failure status for every other Throwable, including I/O
                // errors and HTTP error statuses.
                result = new FetchResult(-100, "", "", "");
            }
            deliverResult(result);
        }
        finally {
            disconnect();
        }
        return null;
    }

    /**
     * Synchronized, and guarded by the null check, so repeated calls are harmless. A caller can
     * invoke it to abort an in-flight fetch.
     */
    public synchronized void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    public void setListener(FetchCallback listener) {
        this.listener = listener;
    }

    public void setExpectedMimeType(String str) {
        this.expectedMimeType = str;
    }

    @Override
    protected Object doInBackground(Object[] arr) {
        // The cast holds because fetch always passes a String[]. The method always returns null;
        // results travel only through the listener.
        return fetchUrl((String[]) arr);
    }

    /**
     * Non-static inner class, so each result keeps a reference to its task. The body is a Bitmap
     * or String on success; contentType and contentEncoding come straight from the headers and may
     * be null.
     */
    public class FetchResult {
        private Object body;
        private String contentEncoding;
        private String contentType;
        private int statusCode;

        FetchResult(int statusCode, Object body, String contentType, String contentEncoding) {
            this.statusCode = statusCode;
            this.body = body;
            this.contentType = contentType;
            this.contentEncoding = contentEncoding;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public Object getBody() {
            return this.body;
        }

        public String getContentEncoding() {
            return this.contentEncoding;
        }

        public String getContentType() {
            return this.contentType;
        }
    }

}
