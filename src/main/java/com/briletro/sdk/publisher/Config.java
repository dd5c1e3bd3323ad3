/*
 * Keeps the SDK's settings as key-value pairs in one private SharedPreferences file, with one
 * getter and setter per setting and a key constant for each. Every call looks the file up from the
 * Context it is given, so any Context of the same app reaches the same values. Getters fall back
 * to defaults when a key is absent: null for application id, advertising id and last location; an
 * empty string for token, environment and last activity; Constant values for activity mode, scan
 * interval and distance; the current time for the last location date; and true for the service
 * flag. The debug flag is written both to the file and to a field, but only the field is read
 * back, so isDebugMode starts false in each new process until setDebugMode runs. The shared object
 * comes from getInstance.
 */
package com.briletro.sdk.publisher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide settings holder. Every value except the debug flag lives in the private
 * "briletro_publisher_config" preferences file, so it survives restarts, and each call looks that
 * file up again from the given context.
 */
public class Config {

    /**
     * Environment names. getEnv returns an empty string, not either of these, when nothing has
     * been stored.
     */
    public static final String STAGING = "STAGING";
    public static final String PRODUCTION = "PRODUCTION";

    private static Config instance;

    private static final String CONFIG_NAME = "briletro_publisher_config";
    private static final String KEY_APPLICATION_ID = "key_application_id";
    private static final String KEY_ADVERTISING_ID = "key_advertising_id";
    private static final String KEY_DEBUG_MODE = "key_debug_mode";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_ENV = "key_environment";
    private static final String KEY_USER_ACTIVITY_MODE = "key_user_activity_mode";
    private static final String KEY_SCAN_INTERVAL = "key_scan_interval";
    private static final String KEY_SCAN_DISTANCE = "key_scan_distance";
    private static final String KEY_SCAN_LAST_LOCATION = "key_scan_last_location";
    private static final String KEY_SCAN_LAST_LOCATION_DATE = "key_scan_last_location_date";
    private static final String KEY_SCAN_LAST_LOCATION_ACTIVITY = "key_scan_last_location_activity";
    private static final String KEY_ENABLE_SERVICE = "key_enable_service";

    /**
     * Held in memory only, so it is false in every new process until setDebugMode is called.
     */
    private boolean debug;

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each creating an object.
     */
    public static Config getInstance() {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, like the debug, environment and service setters, so only code in this
     * package can change these values.
     */
    void setApplicationId(Context context, String applicationId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // apply() returns without waiting for the disk write, but the in-memory copy is updated at
        // once, so a getter called right after already sees the new value.
        sharedPreferences.edit().putString(KEY_APPLICATION_ID, applicationId).apply();
    }

    /**
     * Get Application ID
     *
     * @param context the {@link Context}
     * @return the Application ID
     */
    public String getApplicationId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // Null means init has not stored an id yet. BriletroPublisher.init treats null as "first run"
        // and always does device init.
        return sharedPreferences.getString(KEY_APPLICATION_ID, null);
    }

    void setDebugMode(Context context, boolean debug) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_DEBUG_MODE, debug).apply();
        // Also set on the field because isDebugMode reads only this field and never the stored
        // value.
        this.debug = debug;
    }

    boolean isDebugMode() {
        return debug;
    }

    public void setAdvertisingId(Context context, String advertisingId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    public String getAdvertisingId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ADVERTISING_ID, null);
    }

    public void setToken(Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // Defaults to an empty string rather than null, so callers can use the result without a
        // null check. An unset token and an empty token read the same.
        return sharedPreferences.getString(KEY_TOKEN, "");
    }

    void setEnv(Context context, String env) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_ENV, env).apply();
    }

    public String getEnv(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // An unset environment reads as "", which matches neither STAGING nor PRODUCTION.
        return sharedPreferences.getString(KEY_ENV, "");
    }

    public void setUserActivityMode(Context context, String userActivityMode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_USER_ACTIVITY_MODE, userActivityMode).apply();
    }

    public String getUserActivityMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // With nothing stored, the mode reads as "STILL", the Constant label for a device that is
        // not moving.
        return sharedPreferences.getString(KEY_USER_ACTIVITY_MODE, Constant.ACTIVITY_RECOGNIZED_STILL);
    }

    public void setScanInterval(Context context, long scanInterval) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // Stored with putLong. SharedPreferences throws ClassCastException if the key is later
        // read with a different type, so the getter must stay getLong.
        sharedPreferences.edit().putLong(KEY_SCAN_INTERVAL, scanInterval).apply();
    }

    public long getScanInterval(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // With nothing stored, this returns Constant.DEFAULT_TRACKING_INTERVAL, which is 60000.
        return sharedPreferences.getLong(KEY_SCAN_INTERVAL, Constant.DEFAULT_TRACKING_INTERVAL);
    }

    public void setScanDistance(Context context, long scanDistance) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(KEY_SCAN_DISTANCE, scanDistance).apply();
    }

    public long getScanDistance(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // With nothing stored, this returns Constant.DEFAULT_TRACKING_DISTANCE, which is 10.
        return sharedPreferences.getLong(KEY_SCAN_DISTANCE, Constant.DEFAULT_TRACKING_DISTANCE);
    }

    public void setScanLastLocation(Context context, String scanLastLocation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_SCAN_LAST_LOCATION, scanLastLocation).apply();
    }

    public String getScanLastLocation(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // Null means no location has been stored yet, so callers must check for it before using
        // the value.
        return sharedPreferences.getString(KEY_SCAN_LAST_LOCATION, null);
    }

    public void setScanLastLocationDate(Context context, long scanLastLocationDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(KEY_SCAN_LAST_LOCATION_DATE, scanLastLocationDate).apply();
    }

    public long getScanLastLocationDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // The default is computed at each read, so an unset date always looks like the present
        // moment and returns a different value on every call.
        return sharedPreferences.getLong(KEY_SCAN_LAST_LOCATION_DATE, System.currentTimeMillis());
    }

    public void setScanLastLocationActivity(Context context, String scanLastLocationActivity) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(KEY_SCAN_LAST_LOCATION_ACTIVITY, scanLastLocationActivity).apply();
    }

    public String getScanLastLocationActivity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SCAN_LAST_LOCATION_ACTIVITY, "");
    }

    void setEnableService(Context context, boolean enable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(KEY_ENABLE_SERVICE, enable).apply();
    }

    boolean isEnableService(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so the service counts as enabled until setEnableService(context,
        // false) has been called.
        return sharedPreferences.getBoolean(KEY_ENABLE_SERVICE, true);
    }

}
