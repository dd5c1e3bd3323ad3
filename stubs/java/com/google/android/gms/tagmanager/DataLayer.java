package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Tag Manager's DataLayer (see TagManager): each push merges its values into
 * the layer's model, where get reads the latest value of a key.
 */
public class DataLayer {
    private final Map<String, Object> model = new HashMap<>();

    public synchronized void push(Map<String, Object> update) {
        model.putAll(update);
    }

    public synchronized Object get(String key) {
        return model.get(key);
    }

    @Override
    public synchronized String toString() {
        return model.toString();
    }
}
