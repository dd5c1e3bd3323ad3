package sg.vallavio.laylio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.service.RadioactiveMusicService;

/**
 * The device side of Robolectric as the app's host: it runs the main looper, binds the app's music
 * service and answers the advertising id that Google Play services would give; for the tests it
 * also stores the content the sync would have stored.
 */
public final class Host {
    static final String AUTHORITY = "sg.vallavio.laylio.contentprovider";
    static final String PRODUCT = "laylio";
    public static final String AD_ID = "00000000-0000-4000-8000-000000000001";
    static final Signature GOOGLE_KEY = new Signature("60a1b2c3d4e5f6");

    private Host() {
    }

    /** Creates the content providers of the manifest, which the device creates as the app starts (Robolectric waits for a first use). */
    static void providers() throws Exception {
        for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app().getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    static void store(String table, String key, String json) {
        ContentValues values = new ContentValues();
        values.put(RadioactiveContentProvider.KEY, key);
        values.put(RadioactiveContentProvider.VALUE, json);
        app().getContentResolver().insert(RadioactiveContentProvider.getContentUri(AUTHORITY, table), values);
    }

    static String read(String table, String key) {
        try (Cursor cursor = app().getContentResolver().query(RadioactiveContentProvider.getContentUri(AUTHORITY, table),
                null, RadioactiveContentProvider.KEY + "=?", new String[]{key}, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(RadioactiveContentProvider.VALUE)) : null;
        }
    }

    /** The product, a listener profile and the given stations s1, s2, ... */
    static void content(int stations) throws Exception {
        providers();
        store("products", PRODUCT, "{\"id\":\"laylio\",\"name\":\"Laylio\",\"description\":\"\",\"colours\":" + colours()
                + ",\"backgroundImages\":[],\"logos\":[],\"tags\":[],\"configuration\":{\"enabledContent\":[]}}");
        store("userprofiles", PRODUCT, "{\"id\":\"listener\"}");
        StringBuilder list = new StringBuilder("[");
        for (int i = 1; i <= stations; i++) {
            list.append(i > 1 ? "," : "").append("{\"id\":\"s").append(i).append("\",\"name\":\"Station ").append(i)
                    .append("\",\"description\":\"\",\"colours\":").append(colours()).append(",\"logos\":[],\"contact\":{},\"stream\":{\"uri\":\"")
                    .append("http://127.0.0.1:18080/stream/s").append(i).append("\"}}");
        }
        store("stations", PRODUCT, list.append("]").toString());
    }

    private static String colours() {
        return "{\"primary\":{\"r\":200,\"g\":30,\"b\":30},\"secondary\":{\"r\":20,\"g\":20,\"b\":20}}";
    }

    /** Creates the music service and hands its binder to whoever binds it, as the device does. */
    static ServiceController<RadioactiveMusicService> musicService() {
        Intent intent = new Intent(app(), RadioactiveMusicService.class);
        ServiceController<RadioactiveMusicService> service = Robolectric.buildService(RadioactiveMusicService.class, intent).create();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        return service;
    }

    /**
     * Google Play services and the Play Store, installed and signed with the Google key that
     * ShadowGoogleSignatureVerifier accepts, and Play services' advertising id service:
     * transaction 1 gives the id, 2 says ad tracking isn't limited.
     */
    public static void advertisingIdService() {
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            installed.versionCode = 16089000;
            installed.signatures = new Signature[]{GOOGLE_KEY};
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(installed);
        }
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString(AD_ID);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                });
    }

    /** Runs the main looper, and lets the loaders' threads work, until done or ten seconds have passed. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
