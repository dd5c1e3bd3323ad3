package com.obleno.sdk.sonar;

import com.obleno.sdk.SdkSettings;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.device.info.SensorCollector;
import com.obleno.sdk.device.info.UploadType;
import com.obleno.sdk.fetch.SdkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Uploads the sonar batches, serialised with SonarSerializer, to the sonar endpoint of each upload
 * type, and stops the sensor sampling when the music stops.
 */
public class SonarManager {
    private static final String TAG = "OblenoSonar";
    private static final SonarManager instance = new SonarManager();
    private SensorCollector collector;

    public static SonarManager getInstance() {
        return instance;
    }

    void setCollector(SensorCollector collector) {
        this.collector = collector;
    }

    public void onMusicStopped() {
        if (collector != null) {
            collector.stop();
        }
    }

    /** Posts the batch and returns the server's answer, or null when it can't be sent. */
    public static String upload(UploadType type, HashMap<String, Object> params) {
        return post(type.toString(), SonarSerializer.serialize(type, params));
    }

    static String post(String path, byte[] body) {
        String sonarUrl = SdkSettings.getInstance().getSonarUrl();
        if (sonarUrl == null || body == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(sonarUrl + "/" + path).openConnection();
            connection.setConnectTimeout(SdkSettings.getInstance().getConnectionTimeout());
            connection.setReadTimeout(SdkSettings.getInstance().getConnectionTimeout());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != 200) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "upload " + path + " answered " + connection.getResponseCode());
                return null;
            }
            return SdkUtils.readStream(connection.getInputStream(), 1024, "UTF-8");
        } catch (Exception e) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "upload " + path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
