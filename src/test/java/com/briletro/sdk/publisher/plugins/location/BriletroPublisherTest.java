package com.briletro.sdk.publisher.plugins.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.briletro.sdk.publisher.BriletroPublisher;
import com.briletro.sdk.publisher.Config;
import com.briletro.sdk.publisher.Constant;
import com.briletro.sdk.publisher.models.InitDeviceModel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

import stubs.BriletroApi;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BriletroPublisherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appStartWithLocationRegistersDeviceAndKeepsToken() throws Exception {
        StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // as laylio's Tracker.trackApplicationStart calls it
        BriletroPublisher.getInstance().init(context, true, "PRODUCTION");
        BriletroPublisher.getInstance().start(context);
        String token = "";
        for (int i = 0; i < 200 && token.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            token = Config.getInstance().getToken(context);
        }
        assertFalse(token.isEmpty());
        assertEquals("laylio-briletro-app", BriletroApi.TOKENS.get(token));
        assertEquals("PRODUCTION", Config.getInstance().getEnv(context));
    }

    /** Play services as on a device whose user limited ad tracking. */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowLimitedAdTracking {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("00000000-0000-4000-8000-000000000001", true);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowLimitedAdTracking.class)
    public void underLimitedAdTrackingTheDeviceRegistersWithoutAnAdvertisingId() throws Exception {
        StandInServer.start();
        BriletroPublisher.getInstance().init(context, true, "PRODUCTION");
        for (int i = 0; i < 200 && Config.getInstance().getToken(context).isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(Config.getInstance().getToken(context).isEmpty());
        // the registration as the API client sends it
        assertFalse(new Gson().toJson(new InitDeviceModel.RequestBuilder(context).build()).contains("advertisingId"));
    }

    @Test
    public void initWithoutApplicationIdMetaDataFails() {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        try {
            BriletroPublisher.getInstance().init(context, true, "PRODUCTION");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("com.briletro.APPLICATION_ID"));
        }
    }

    @Test
    public void locationUpdateIsKeptOnlyBeyondScanDistance() {
        BriletroLocationService service = Robolectric.setupService(BriletroLocationService.class);
        deliver(service, location(1.3000, 103.8000, 1000));
        deliver(service, location(1.30003, 103.8000, 2000)); // about 3 m away: under the 10 m default
        assertEquals("1.3,103.8", Config.getInstance().getScanLastLocation(context));
        deliver(service, location(1.3010, 103.8000, 3000));
        assertEquals("1.301,103.8", Config.getInstance().getScanLastLocation(context));
        assertEquals(3000, Config.getInstance().getScanLastLocationDate(context));
        assertEquals(Constant.ACTIVITY_RECOGNIZED_STILL, Config.getInstance().getScanLastLocationActivity(context));
    }

    private static Location location(double lat, double lng, long time) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        return l;
    }

    private static void deliver(BriletroLocationService service, Location location) {
        Intent intent = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location)));
        service.onHandleIntent(intent);
    }
}
