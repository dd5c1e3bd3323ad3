package sg.vallavio.laylio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Stores the content stand-in's data (stubs/data/api, media mapped to this machine) in the app's
 * content provider, and drives screens the way a user does.
 */
final class ContentFixture {
    static final String[][] TABLES = {{"djs", "djs"}, {"events", "events"}, {"feeds", "feeds"},
            {"photoalbums", "photoalbums"}, {"playlists", "audioplaylists"}, {"programmes", "programmes"},
            {"videoplaylists", "videoplaylists"}};

    private ContentFixture() {
    }

    /** The product, its two stations and every content list the API holds for them. */
    static void storeAll() {
        // The system starts the image loader's provider with the app; Robolectric starts it on demand.
        Robolectric.setupContentProvider(PicassoProvider.class, "sg.vallavio.laylio.com.squareup.picasso");
        Host.store("products", "laylio", read("products/laylio"));
        Host.store("stations", "laylio", read("products/laylio/stations"));
        for (String[] table : TABLES) {
            for (String owner : new String[]{"products/laylio", "stations/laylio-fm", "stations/laylio-classic"}) {
                if (new File("stubs/data/api/" + owner + "/" + table[1] + ".json").isFile()) {
                    Host.store(table[0], owner.substring(owner.indexOf('/') + 1), read(owner + "/" + table[1]));
                }
            }
        }
    }

    static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File("stubs/data/api/" + path + ".json").toPath()),
                    StandardCharsets.UTF_8).replace("http://media.vallavio.sg", "http://127.0.0.1:18080");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }


    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        return start(type, next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps the row at the position, as a finger on the tile would. */
    static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        if (!row.performClick() && row instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) row).getChildAt(0).performClick();
        }
        idle();
    }
}
