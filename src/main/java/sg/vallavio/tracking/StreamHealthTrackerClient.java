/*
 * Reports stream health by building an explicit Intent aimed at a service class and handing it to
 * an IntentSink. The class is set once, statically, for all instances. Until it is set, every
 * method returns without doing anything.
 */
package sg.vallavio.tracking;

import android.content.Context;
import android.content.Intent;

public class StreamHealthTrackerClient {
    /**
     * This is static and therefore shared by all clients. Setting it affects instances that
     * already exist as well.
     */
    private static Class serviceClass;
    private Context context;
    private IntentSink intentSink;

    public static void setStreamHealthTrackerServiceClass(Class clazz) {
        serviceClass = clazz;
    }

    public StreamHealthTrackerClient(Context context) {
        this(context, new ServiceIntentSink(context));
    }

    public StreamHealthTrackerClient(Context context, IntentSink intentSink) {
        this.context = context;
        this.intentSink = intentSink;
    }

    public void trackHealthyStreamEvent() {
        if (serviceClass == null) return;

        Intent intent = new Intent(context, serviceClass);
        // A healthy stream is reported with the stop-stream action string. The receiving service
        // has to match on that string.
        intent.setAction("action.event.STOP_STREAM");
        intentSink.handleIntent(intent);
    }

    public void trackUnhealthyStreamEvent() {
        if (serviceClass == null) return;

        Intent intent = new Intent(context, serviceClass);
        intent.setAction("action.event.STREAM_NOT_CONNECTABLE");
        intentSink.handleIntent(intent);
    }

    public void streamReconnect(boolean connectedStatus) {
        if (serviceClass == null) return;

        Intent intent = new Intent(context, serviceClass);
        intent.setAction("action.event.STREAM_HAS_RECONNECT");
        // The boolean is put as an extra under param.HAS_RECONNECT, so the receiver reads it by
        // that key.
        intent.putExtra("param.HAS_RECONNECT", connectedStatus);
        intentSink.handleIntent(intent);
    }

}
