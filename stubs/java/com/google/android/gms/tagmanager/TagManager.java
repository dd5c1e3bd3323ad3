package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Tag Manager's TagManager (play-services-analytics 8.4.0 is served, but its
 * classes don't load beside play-services-basement 16, which the rest of the app needs): one data
 * layer per app; the container and the hits it would send to Tag Manager's servers aren't rebuilt.
 */
public class TagManager {
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verbose;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        verbose = enable;
    }

    public void loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        if (verbose) {
            Log.v("TagManager", "container " + containerId);
        }
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void dispatch() {
        if (verbose) {
            Log.v("TagManager", "dispatch " + dataLayer);
        }
    }
}
