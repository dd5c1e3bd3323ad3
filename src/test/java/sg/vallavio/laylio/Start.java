package sg.vallavio.laylio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import sg.vallavio.service.RadioactiveMusicService;
import stubs.StandInServer;

/**
 * The app's start (README): Robolectric as the host, with the stand-in servers running from before
 * the app is created and the device's services that Host gives. It launches the manifest's
 * launcher activity, runs the main looper, starts each activity and service of the app that the
 * app asks for, answers the permission dialog as a user who denies after three seconds, prints
 * each activity it reaches and saves the last screen (the login screen) to target/start.png. Run by: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowGoogleSignatureVerifier.class, ShadowImaAdsLoader.class})
public class Start {
    private static final long QUIET_MILLIS = 8000;
    private static final long ANSWER_MILLIS = 3000;

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    /** The stand-ins run before the application is created, whose onCreate has the ad SDK fetch its config. */
    @BeforeClass
    public static void standIns() throws Exception {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        Host.providers();
        services.put(RadioactiveMusicService.class.getName(), Host.musicService());
        Host.advertisingIdService();

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        ActivityController<? extends Activity> asking = null;
        long answerAt = 0;
        long quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
        while (System.currentTimeMillis() < quietUntil) {
            if (next != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    System.out.println("outside the app: " + next);
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && !activities.isEmpty()) {
                        // the device's permission dialog covers the screen until the user answers
                        asking = activities.get(activities.size() - 1).pause();
                        answerAt = System.currentTimeMillis() + ANSWER_MILLIS;
                    }
                } else {
                    ActivityController<? extends Activity> controller = Robolectric
                            .buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), next).setup();
                    activities.add(controller);
                    current = controller.get();
                    System.out.println("activity: " + target.activityInfo.name);
                    quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
                }
            }
            if (asking != null && System.currentTimeMillis() >= answerAt) {
                // the user denies: the app goes on without the permission
                ShadowActivity.PermissionsRequest request = shadowOf(asking.get()).getLastRequestedPermission();
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                asking.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
                System.out.println("permissions denied: " + Arrays.toString(request.requestedPermissions));
                asking.resume();
                asking = null;
                quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
            }
            for (Intent started = host.getNextStartedService(); started != null; started = host.getNextStartedService()) {
                if (started.getComponent() != null) {
                    service(started).withIntent(started).startCommand(0, 1);
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            next = host.getNextStartedActivity();
        }
        if (current != null) {
            View root = current.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/start.png (" + current.getClass().getName() + ")");
        }
    }

    private ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        return services.get(name);
    }
}
