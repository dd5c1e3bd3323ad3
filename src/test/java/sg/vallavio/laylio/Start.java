package sg.vallavio.laylio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import sg.vallavio.service.RadioactiveMusicService;
import stubs.StandInServer;

/**
 * The app's start (README): Robolectric as the host, with the stand-in servers running and the
 * device's services that Host gives. It launches the manifest's launcher activity, runs the main
 * looper, starts each activity and service of the app that the app asks for, prints each activity
 * it reaches and saves the last screen to target/start.png. Run by: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowGoogleSignatureVerifier.class)
public class Start {
    private static final long QUIET_MILLIS = 8000;

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StandInServer.start(); org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG-start2
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        Host.providers();
        services.put(RadioactiveMusicService.class.getName(), Host.musicService());
        Host.advertisingIdService();

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        long quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
        while (System.currentTimeMillis() < quietUntil) {
            if (next != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    System.out.println("outside the app: " + next);
                } else {
                    ActivityController<? extends Activity> controller = Robolectric
                            .buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), next).setup();
                    activities.add(controller);
                    current = controller.get();
                    System.out.println("activity: " + target.activityInfo.name);
                    quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
                }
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
        for (String t : new String[]{"products","stations","userprofiles","selecteditems","oblenozones"}) System.out.println("DEBUG-start2 " + t + ": " + String.valueOf(Host.read(t, Host.PRODUCT)).substring(0, Math.min(300, String.valueOf(Host.read(t, Host.PRODUCT)).length()))); // DEBUG-start2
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
