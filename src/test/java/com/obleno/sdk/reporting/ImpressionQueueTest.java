package com.obleno.sdk.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImpressionQueueTest {
    private static Impression impression(String url, long ageMillis) {
        String added = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date(System.currentTimeMillis() - ageMillis));
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()
                .fromJson("{\"url\":\"" + url + "\",\"added\":\"" + added + "\"}", Impression.class);
    }

    @Test
    public void queueSurvivesARestartAndOldImpressionsExpire() {
        Context context = RuntimeEnvironment.getApplication();
        ImpressionQueue.init(context);
        ImpressionQueue.enqueue(Arrays.asList(impression("http://ads.obleno.com/track?e=old", 25 * 3600 * 1000L),
                impression("http://ads.obleno.com/track?e=new", 60 * 1000L)));

        ImpressionQueue.init(context);
        assertEquals(2, ImpressionQueue.count());
        Iterator<Impression> queue = ImpressionQueue.iterator();
        Impression newest = queue.next();
        assertEquals("http://ads.obleno.com/track?e=new", newest.getUrl().toString());
        assertFalse(newest.isExpired());
        Impression oldest = queue.next();
        assertTrue(oldest.isExpired());
        queue.remove();

        ImpressionQueue.init(context);
        assertEquals(1, ImpressionQueue.count());
    }

    @Test
    public void aReloadedQueueKeepsWhatFitsItsSize() {
        Context context = RuntimeEnvironment.getApplication();
        ImpressionQueue.init(context);
        int before = ImpressionQueue.count();
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < 25000; i++) {
            path.append('x');
        }
        ImpressionQueue.enqueue(Arrays.asList(impression("http://ads.obleno.com/" + path, 0), impression("http://ads.obleno.com/" + path, 0)));
        // the reporting manager and its sender each load the stored queue
        ImpressionQueue.init(context);
        ImpressionQueue.init(context);
        ImpressionQueue.enqueue(Arrays.asList(impression("http://ads.obleno.com/track?e=next", 0)));
        assertEquals(before + 3, ImpressionQueue.count());
    }
}
