/*
 * Sets up impression reporting for a context: it initialises the persistent impression queue and
 * creates an ImpressionSender, whose background thread delivers the queued requests.
 */
package com.obleno.sdk.reporting;

import android.content.Context;

import java.util.ArrayList;
import java.util.Timer;

public class ReportingManager {
    private Timer timer = null;
    private PendingBatch batch = null;
    private long lastSend = -1;
    private long nextRetry = -1;
    private ImpressionSender sender;

    private final String fileScheme = "file://";

    private ArrayList<PendingBatch> pending = null;

    public ReportingManager(Context context) {
        ImpressionQueue.init(context);
        sender = new ImpressionSender(context);
    }


    private class PendingBatch {
    }

}
