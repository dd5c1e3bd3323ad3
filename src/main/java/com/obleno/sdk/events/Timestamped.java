package com.obleno.sdk.events;

/**
 * Anything that carries a point-in-time value as a long.
 */
public interface Timestamped {
    /**
     * Get the timestamp associated with the event.
     */
    long getTimestamp();
}
