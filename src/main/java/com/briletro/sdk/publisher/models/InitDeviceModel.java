package com.briletro.sdk.publisher.models;

import android.content.Context;
import android.os.Build;

import com.briletro.sdk.publisher.Config;
import com.briletro.sdk.publisher.core.interfaces.Callback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device registration: the request the SDK sends and the token the API answers.
 */
public class InitDeviceModel {

    /**
     * Looks up the advertising id off the main thread, as Play services requires, and stores it in
     * Config before reporting it.
     */
    public static void setAdvertisingId(final Context context, final Callback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    id = info.isLimitAdTrackingEnabled() ? null : info.getId();
                } catch (Throwable e) {
                    callback.onFailure(e.toString());
                    return;
                }
                Config.getInstance().setAdvertisingId(context, id);
                callback.onSuccess(id);
            }
        }).start();
    }

    public static class Request {
        private String applicationId;
        private String advertisingId;
        private String environment;
        private String platform = "android";
        private String osVersion = Build.VERSION.RELEASE;
        private String deviceModel = Build.MODEL;
    }

    public static class RequestBuilder {
        private final Context context;

        public RequestBuilder(Context context) {
            this.context = context;
        }

        public Request build() {
            Request request = new Request();
            request.applicationId = Config.getInstance().getApplicationId(context);
            request.advertisingId = Config.getInstance().getAdvertisingId(context);
            request.environment = Config.getInstance().getEnv(context);
            return request;
        }
    }

    public static class Response {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
