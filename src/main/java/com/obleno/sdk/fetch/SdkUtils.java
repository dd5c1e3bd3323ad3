/*
 * Static helpers used across the SDK: clamping, time parsing, gzip and Base64 decoding, stream
 * reading, JSON conversion, URL macro and query editing, storage and display measurements, device
 * feedback, and cookie clearing. The methods keep no shared state and can be called in any order.
 * readStream also serves as AdFetchTask's body reader, and decodeBase64 relies on decompressGzip
 * for prefixed payloads. Several helpers catch their own exceptions and return a sentinel such as
 * -1, null or "" instead of throwing.
 */
package com.obleno.sdk.fetch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

    /**
     * min is applied before max, so when low exceeds high the result is low: clamp(5, 10, 0) gives
     * max(10, min(0, 5)) = 10.
     */
    public static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    public static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    public static long clamp(long value, long low, long high) {
        return Math.max(low, Math.min(high, value));
    }

    /**
     * Expects "HH:MM:SS" with an optional fractional part. Null gives 0; any malformed input gives
     * -1. For example, "01:02:03.500" splits into "01", "02", "03.500", drops ".500", and returns
     * 3600 + 120 + 3 = 3723.
     */
    public static int parseTimeToSeconds(String timeStr) {
        if(timeStr != null) {
            String[] timeParts = timeStr.split(":");
            if (timeParts.length != 3) {
                return -1;
            } else {
                // The fraction is cut off, not rounded, so "00:00:01.999" yields 1.
                int milliSecondIndex = timeParts[2].indexOf(".");
                boolean shouldSplitMilliseconds = milliSecondIndex != -1;
                timeParts[2] = shouldSplitMilliseconds ? timeParts[2].substring(0, milliSecondIndex) : timeParts[2];
                for (String timePart: timeParts) {
                    // Each part must be exactly two characters after trimming, so "1:02:03"
                    // returns -1.
                    if (timePart.trim().length() != 2) {
                        return -1;
                    }
                }
                // Hours may reach 24, so "24:59:59" gives 89999. Out-of-range values fall through
                // to the -1 at the end.
                if (XmlUtils.parseIntOrZero(timeParts[1]) <= 59 && XmlUtils.parseIntOrZero(timeParts[2]) <= 59 && XmlUtils.parseIntOrZero(timeParts[0]) <= 24) {
                    return 3600 * XmlUtils.parseIntOrZero(timeParts[0])
                            +  60 * XmlUtils.parseIntOrZero(timeParts[1])
                            +  XmlUtils.parseIntOrZero(timeParts[2]);
                }
            }
        } else {
            return 0;
        }
        return -1;
    }

    /**
     * Reads in 32-byte chunks and decodes the whole output with the platform default charset.
     */
    public static String decompressGzip(byte[] compressed) throws IOException {
        InputStream byteArrayInputStream = new ByteArrayInputStream(compressed);
        GZIPInputStream gZIPInputStream = new GZIPInputStream(byteArrayInputStream, 32);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[32];
        while (true) {
            int read = gZIPInputStream.read(buffer);
            if (read == -1) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
        gZIPInputStream.close();
        byteArrayInputStream.close();
        return new String(byteArrayOutputStream.toByteArray());
    }
    
    /**
     * A new list is built only when both inputs are non-empty. Otherwise one input is returned
     * itself, not copied: with arrayList empty or null, the result is arrayList2 even when that is
     * null.
     */
    public static ArrayList mergeLists(ArrayList<?> arrayList, ArrayList<?> arrayList2) {
        if (isNotEmpty(arrayList) && isNotEmpty(arrayList2)) {
            ArrayList arrayList3 = new ArrayList();
            arrayList3.addAll(arrayList);
            arrayList3.addAll(arrayList2);
            return arrayList3;
        } else if(isNotEmpty(arrayList)) {
            return arrayList;
        } else {
            return arrayList2;
        }
    }

    /**
     * Walks every key once and stores getString's value; a JSONException from getString propagates
     * to the caller.
     */
    public static Map<String, String> jsonToMap(JSONObject jSONObject) throws JSONException {
        HashMap hashMap = new HashMap();
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            String str = (String) keys.next();
            hashMap.put(str, jSONObject.getString(str));
        }
        return hashMap;
    }

    /**
     * Plays the default notification sound; any failure, such as a null Ringtone, is caught and
     * logged.
     */
    public static void playDefaultRingtone(Context context) {
        try {
            Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            r.play();
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public static void vibrate(Context context, int i) {
        try {
            // A non-positive duration becomes 500 ms.
            if (i<=0) {i = 500;}
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(i);
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Runs on AsyncTask's thread pool, so the network fetch of imageUrl never blocks the caller.
     * Every failure is logged, never thrown.
     */
    public static void showNotification(final Context context,final String contentText,final String contentTitle, final String imageUrl, final int smallIcon) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            Bitmap bitmap = null;
            String title = null;
            // Field initialisers run when the Runnable is constructed, so packageManager and
            // notificationManager are looked up on the caller's thread.
            PackageManager packageManager = context.getPackageManager();
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            @Override
            public void run() {
                try {
                    // A failed image download is logged; the notification is still posted, just
                    // without a large icon.
                    if (imageUrl!= null && !imageUrl.isEmpty()) {
                        try {
                            URL url = new URL(imageUrl);
                            URLConnection conn = url.openConnection();
                            InputStream is = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (Exception e) {
                            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error getting notification bitmap: " + e.getMessage());
                        }
                    }

                    // A null or empty title falls back to the application label from getAppName.
                    title = (contentTitle != null && !contentTitle.isEmpty()) ? contentTitle : SdkUtils.getAppName(context, packageManager);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                    if (contentText != null && !contentText.isEmpty()) {
                        mBuilder.setContentText(contentText);
                    }
                    mBuilder.setContentTitle(title);

                    if (bitmap != null) {
                        mBuilder.setLargeIcon(bitmap);
                    }

                    // A non-positive smallIcon means the app's own icon from its ApplicationInfo
                    // is used.
                    if (smallIcon > 0) {
                        mBuilder.setSmallIcon(smallIcon);
                    } else {
                        try {
                            mBuilder.setSmallIcon(packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).icon);
                        } catch (Exception ex) {
                            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error setting notification icon: " + ex.getMessage());
                        }
                    }

                    // The millisecond clock, truncated to int, serves as both the notification id
                    // and the PendingIntent request code. Notifications posted at different times
                    // therefore get separate entries, rather than replacing each other.
                    int nTag = (int)System.currentTimeMillis();
                    // getLaunchIntentForPackage returns null when the app has no launcher
                    // activity; the NullPointerException on the next line is caught by the
                    // Throwable handler.
                    Intent i = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    // CLEAR_TOP with SINGLE_TOP brings an existing launcher activity forward
                    // instead of stacking a new one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    mBuilder.setContentIntent(PendingIntent.getActivity(context, nTag, i, PendingIntent.FLAG_UPDATE_CURRENT));
                    mBuilder.setAutoCancel(true);
                    notificationManager.notify(nTag, mBuilder.build());

                } catch ( NoClassDefFoundError noClassDefFoundError) {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error showing notification, missing compile 'com.android.support:appcompat-v7:x.x.x' from gradle ");
                } catch (Throwable tt) {
                    Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Error showing notification: " + tt.getMessage());
                }

            }
        });
    }

    /**
     * Returns "Unknown" when the package lookup fails.
     */
    public static String getAppName(Context context, PackageManager packageManager) {
        String appName = "Unknown";
        ApplicationInfo ai = null;

        try {
            ai = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Package name not found: " + e.getMessage());
        }

        if (ai != null) {
            appName = (String) packageManager.getApplicationLabel(ai);
        }
        return appName;
    }

    public static boolean isSimReady(TelephonyManager manager) {
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }


    /**
     * Measures the first path returned by getExternalFilesDirs, or returns -1 when there is none.
     * Before API 18 only the int getters exist. The result is blocks times block size, e.g.
     * 1,000,000 × 4096 = 4,096,000,000 bytes.
     */
    public static long getExternalStorageTotal(Context context) {
        String[] external = getExternalFilesDirs(context);
        if(external == null) {
            return -1;
        }

        StatFs statFs = new StatFs(external[0]);
        long blockSize = 0;
        long total = 0;
        if (android.os.Build.VERSION.SDK_INT < 18) {
            blockSize = (long)statFs.getBlockSize();
            total = (long)statFs.getBlockCount();
        } else {
            blockSize = statFs.getBlockSizeLong();
            total = statFs.getBlockCountLong();
        }
        return total *blockSize;
    }

    /**
     * Same lookup as getExternalStorageTotal, but counts available blocks instead of all blocks.
     */
    public static long getAvailableExternalStorage(Context context) {
        String[] external = getExternalFilesDirs(context);
        if(external == null) {
            return -1;
        }
        StatFs statFs = new StatFs(external[0]);
        long blockSize = 0;
        long available = 0;
        if (android.os.Build.VERSION.SDK_INT < 18) {
            blockSize = (long)statFs.getBlockSize();
            available = (long)statFs.getAvailableBlocks();
        } else {
            blockSize = statFs.getBlockSizeLong();
            available = statFs.getAvailableBlocksLong();
        }
        return available * blockSize;
    }

    /**
     * Returns null when ContextCompat reports one directory or fewer, or when anything throws.
     * Paths containing "/storage/emulated/0/" are left out. The array has one slot fewer than the
     * directories found.
     */
    public static String[] getExternalFilesDirs(Context context) {
        try {
            File[] external = ContextCompat.getExternalFilesDirs(context, null);

            if (external.length <= 1) {
                return null;
            }

            String[] ex = new String[external.length - 1];
            int index = 0;
            for (File file : external) {
                if (!file.getAbsolutePath().contains("/storage/emulated/0/")) {
                    ex[index] = file.getAbsolutePath();
                    index++;
                }
            }
            return ex;
        } catch(Throwable t) {
            return null;
        }
    }

    /**
     * Measures the partition holding the data directory, choosing its getters by API level as the
     * external variants do.
     */
    public static long getInternalStorageTotal() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = 0;
        long total = 0;
        if (android.os.Build.VERSION.SDK_INT < 18) {
            blockSize = (long)statFs.getBlockSize();
            total = (long)statFs.getBlockCount();
        } else {
            blockSize = statFs.getBlockSizeLong();
            total = statFs.getBlockCountLong();
        }
        return total *blockSize;
    }

    public static long getAvailableInternalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = 0;
        long available = 0;
        if (android.os.Build.VERSION.SDK_INT < 18) {
            blockSize = (long)statFs.getBlockSize();
            available = (long)statFs.getAvailableBlocks();
        } else {
            blockSize = statFs.getBlockSizeLong();
            available = statFs.getAvailableBlocksLong();
        }
        return available * blockSize;
    }

    /**
     * Density is rounded before multiplying, so a density of 1.5 becomes 2 and 10 dp gives 20 px.
     */
    public static int dpToPx(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dp * Math.round(scale);
    }

    /**
     * Integer division after rounding the density: 25 px at density 2 gives 12.
     */
    public static int pxToDp(int px, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return px / Math.round(scale);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return currentTimeMillis() / 1000L;
    }

    /**
     * Null and "" both give false.
     */
    public static boolean isValidString(String str) {
        return str != null && !str.equals("") && str.replaceAll("/s/g", "") != "";
    }

    /**
     * Builds an id of the current seconds, a dot, and the remainder of a random long's absolute
     * value modulo 111111.
     */
    public static String generateId() {
        return currentTimeSeconds() + "." + Math.abs(new Random().nextLong()) % 111111;
    }

    /**
     * Trims the string, then removes every CR and LF, interior ones included: " a\r\nb " becomes
     * "ab". Null passes through as null.
     */
    public static String sanitizeString(String s) {
        if (s == null) {
            return null;
        } else {
            return s.trim().replaceAll("(\\r|\\n)", "");
        }
    }

    /**
     * Both macros match case-insensitively in square or curly brackets. Each value is computed
     * once per call, so every [TIMESTAMP] in a URL gets the same epoch milliseconds. Every
     * [RANDOM] gets the same number in 0..99999.
     */
    public static String replaceMacros(String url) {
        url = url.replaceAll("(?i:\\[TIMESTAMP\\]|\\{TIMESTAMP\\})",  new Date().getTime() + "");
        url = url.replaceAll("(?i:\\[RANDOM\\]|\\{RANDOM\\})",  new Random().nextInt(100000) + "");

        return url;
    }

    public static boolean isNotEmpty(ArrayList<?> arrayList) {
        return arrayList != null && arrayList.size() > 0;
    }

    public static int[] getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        return new int[] {size.x, size.y};
    }


    /**
     * A "gzip_" prefix marks a payload that is Base64-encoded twice over gzip data: it is decoded
     * twice, then decompressed. Other input is decoded once with the platform charset. Any
     * failure, including null input, is logged and gives "".
     */
    public static String decodeBase64(String encoded) {
        String decoded;
        try {
            decoded = "";
            if (encoded.startsWith("gzip_")) {
                decoded = decompressGzip(Base64.decode(Base64.decode(encoded.substring("gzip_".length()), Base64.DEFAULT), Base64.DEFAULT));
            }
            else {
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                decoded = new String(data);
            }
        }catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", e.getClass().getSimpleName() + ": " + e.getMessage());
            decoded = "";
        }

        return decoded;
    }

    /**
     * Locale.US fixes the decimal point as "."; negative places become 0. For example, (3.14159,
     * 2) gives "3.14".
     */
    public static String formatDouble(double num, int decPlaces) {
        String res;
        try {
            if (decPlaces < 0) {
                decPlaces = 0;
            }
            res = String.format(Locale.US,"%." + decPlaces + "f", num);
        } catch (Exception e) {
            return "";
        }

        return res != null ?  res : "";
    }

    public static double roundDouble(double num, int dec) {
        if (dec<0) dec=0;

        // new BigDecimal(double) keeps the exact binary value, so 2.675 (stored as slightly less)
        // rounds to 2.67 even with HALF_UP.
        BigDecimal dd = new BigDecimal(num).setScale(dec, RoundingMode.HALF_UP);
        return dd.doubleValue();
    }

    /**
     * Reads until end of stream and decodes the whole output with charSetName. It closes the given
     * stream, so callers must not reuse it.
     */
    public static String readStream(InputStream is,int bufferSize, String charSetName) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        for(int len; (len = is.read(buffer)) != -1;) {
            baos.write(buffer, 0, len);
        }
        String result = baos.toString(charSetName);

        baos.close();
        is.close();

        return result;
    }

    public static String appendQueryParam(String url, String firstQueryParam) {
        try {
            if(url != null && url.length() > 0) {
                URL url1 = new URL(url);
                String query = url1.getQuery();
                String separator;

                if(query != null && query.length() > 0) {
                    separator = (url.substring(url.length()-1).equalsIgnoreCase("&")) ? "" : "&";
                } else {
                    separator = (url.substring(url.length()-1).equalsIgnoreCase("?")) ? "" : "?";
                }

                return url + separator + firstQueryParam;
            } else {
                return url;
            }
        } catch(Exception e) {
            return url;
        }
    }

    /**
     * Each element is stringified, so nested objects become JSON text. A parse failure is logged
     * and returns null, not an empty list.
     */
    public static ArrayList<String> parseJsonArray(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<String> jsonList = new ArrayList<String>();

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonList.add(jsonArray.get(i).toString());
            }

            return jsonList;

        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "populateArrayListFromJsonArray failed with exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Does nothing when no default CookieHandler is installed; otherwise it removes only the
     * cookies the store associates with that URI.
     */
    public static void clearCookies(String url) {
        if (CookieHandler.getDefault() != null) {
            URI urlUri = URI.create(url);
            CookieStore cCookieStore = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
            List<HttpCookie> arr = cCookieStore.get(urlUri);
            for (HttpCookie singleCookie : arr)
                cCookieStore.remove(urlUri, singleCookie );
        }
    }

}
