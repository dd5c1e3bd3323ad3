package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, under the name its callers use: the
 * sender (a()) and the data payload (b()) of one push message.
 */
public class d {
    private final String from;
    private final Map<String, String> data;

    public d(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String a() {
        return from;
    }

    public Map<String, String> b() {
        return data;
    }
}
