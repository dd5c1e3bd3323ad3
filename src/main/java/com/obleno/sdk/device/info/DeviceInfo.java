package com.obleno.sdk.device.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.obleno.sdk.SdkExecutors;
import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEvent;
import com.obleno.sdk.interactiveAds.protocol.InteractiveAdProtos;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Collects the device data the sonar uploads, as the maps SonarSerializer reads.
 */
public class DeviceInfo {

    /** The header every sonar upload starts with. */
    public static HashMap<String, Object> getBaseParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ListenerID", SdkExecutors.getListenerId() != null ? SdkExecutors.getListenerId() : "");
        params.put("LimitAdTracking", SdkExecutors.isLimitAdTracking());
        params.put("PlayerID", SdkExecutors.getPlayerId() != null ? SdkExecutors.getPlayerId() : "");
        params.put("InstallationID", SdkExecutors.getInstallationId() != null ? SdkExecutors.getInstallationId() : "");
        params.put("SchemaVersion", 1);
        params.put("ClientVersion", SdkExecutors.getVersion());
        params.put("Timestamp", System.currentTimeMillis());
        return params;
    }

    /** The header with the device state that changes while listening. */
    public static HashMap<String, Object> buildMinimalInfo(Context context) {
        HashMap<String, Object> params = getBaseParams();
        params.put("brightness", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255.0);
        HashMap<String, Object> wifi = new HashMap<>();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        wifi.put("connected", network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI);
        params.put("wifi", wifi);
        params.put("micStatus", context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ? 1 : 0);
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            HashMap<String, Object> batteryState = new HashMap<>();
            batteryState.put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (double) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            batteryState.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
            batteryState.put("status", String.valueOf(status));
            params.put("battery", batteryState);
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        HashMap<String, Object> output = new HashMap<>();
        output.put("jackPlugged", audio.isWiredHeadsetOn());
        output.put("level", audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (double) Math.max(1, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        params.put("output", output);
        return params;
    }

    /** The device profile: the app, the hardware and the locale besides the minimal info. */
    public static HashMap<String, Object> buildProfileInfo(Context context) {
        HashMap<String, Object> params = buildMinimalInfo(context);
        params.put("bundleId", context.getPackageName());
        try {
            params.put("bundleVersion", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            params.put("bundleVersion", "");
        }
        params.put("device", Build.DEVICE);
        params.put("model", Build.MODEL);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("board", Build.BOARD);
        params.put("brand", Build.BRAND);
        params.put("product", Build.PRODUCT);
        params.put("osVersion", Build.VERSION.RELEASE);
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        HashMap<String, Object> localeInfo = new HashMap<>();
        localeInfo.put("locale", locale.toString());
        localeInfo.put("lang", locale.getLanguage());
        localeInfo.put("country", locale.getCountry());
        try {
            localeInfo.put("currency", Currency.getInstance(locale).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            localeInfo.put("currency", "");
        }
        localeInfo.put("dst", zone.inDaylightTime(new java.util.Date()) ? 1 : 0);
        localeInfo.put("gmt", zone.getID());
        params.put("locale", localeInfo);
        return params;
    }

    /** Describes this device and the interactive ad to the shake detection service. */
    public static InteractiveAdProtos.AdDescriptor createDescriptor(Context context, InteractiveEvent ad) {
        InteractiveAdProtos.AdDescriptor descriptor = new InteractiveAdProtos.AdDescriptor();
        descriptor.signature = context.getPackageName();
        descriptor.vendor = Build.MANUFACTURER;
        descriptor.adId = SdkExecutors.getListenerId() != null ? SdkExecutors.getListenerId() : "";
        descriptor.token = SdkExecutors.getInstallationId() != null ? SdkExecutors.getInstallationId() : "";
        descriptor.format = ad.getMethod() != null ? String.valueOf(ad.getMethod().getMethodType()) : "";
        descriptor.language = Locale.getDefault().getLanguage();
        descriptor.region = Locale.getDefault().getCountry();
        return descriptor;
    }
}
