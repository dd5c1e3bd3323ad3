/*
 * Holds compile-time values: default and per-activity tracking interval and distance pairs, the
 * activity labels, a log count and the API base URL. When nothing is stored, Config falls back to
 * the two DEFAULT values and to the STILL label.
 */
package com.briletro.sdk.publisher;

/**
 * Constants
 */
public class Constant {

    static final long DEFAULT_TRACKING_INTERVAL = 60000;
    static final long DEFAULT_TRACKING_DISTANCE = 10;

    public static final long RUNNING_TRACKING_INTERVAL = 480000;
    public static final long RUNNING_TRACKING_DISTANCE = 5;

    public static final long WALKING_TRACKING_INTERVAL = 300000;
    public static final long WALKING_TRACKING_DISTANCE = 5;

    public static final long DRIVING_TRACKING_INTERVAL = 300000;
    public static final long DRIVING_TRACKING_DISTANCE = 50;

    public static final long BICYCLE_TRACKING_INTERVAL = 300000;
    public static final long BICYCLE_TRACKING_DISTANCE = 5;

    /**
     * STILL pairs the largest interval, 600000, with a distance of 0.
     */
    public static final long STILL_TRACKING_INTERVAL = 600000;
    public static final long STILL_TRACKING_DISTANCE = 0;

    static final long ACTIVITY_RECOGNIZED_INTERVAL = 45000;

    /**
     * Labels are compared as exact strings, and two of them contain a space, for example "IN
     * VEHICLE".
     */
    public static final String ACTIVITY_RECOGNIZED_IN_VEHICLE = "IN VEHICLE";
    public static final String ACTIVITY_RECOGNIZED_ON_BICYCLE = "ON BICYCLE";
    public static final String ACTIVITY_RECOGNIZED_RUNNING = "RUNNING";
    public static final String ACTIVITY_RECOGNIZED_STILL = "STILL";
    public static final String ACTIVITY_RECOGNIZED_WALKING = "WALKING";

    public static final long SEND_TRACKING_LOG_COUNT = 10;

    /**
     * Base URL of the Briletro API; this build points it at the stand-in on this machine.
     */
    public static final String API_URL = "http://127.0.0.1:18080/briletro/";

    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;

}
