package com.google.firebase.messaging;

import android.util.Log;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, under the names its callers use:
 * a() is the instance, a(topic) subscribes and b(topic) unsubscribes. The push service isn't
 * rebuilt: each change is written to the device log.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(String topic) {
        Log.i("FirebaseMessaging", "subscribe " + topic);
    }

    public void b(String topic) {
        Log.i("FirebaseMessaging", "unsubscribe " + topic);
    }
}
