package com.obleno.sdk.events;

import com.obleno.sdk.Listener;

/**
 * A source of events that carry a timestamp.
 */
public interface EventSource extends Timestamped {
    /**
     * Constant shared by every implementation of this interface.
     */
    String KEY = "a";

    /**
     * Reset this event source.
     */
    void reset();

    /**
     * Get the name of this event source.
     */
    String getName();

    /**
     * Register a listener under the given name.
     */
    void register(String listenerName, Listener listener);
}
