package com.obleno.sdk;

import com.obleno.sdk.events.Timestamped;

/**
 * Stream options: the session config, repo key use, the player clock and live reporting, and the
 * listener that receives the stream's metadata.
 */
public class Listener {
    public String sessionConfig;
    public boolean useRepoKey;
    public Timestamped clock;
    public boolean liveReporting;
    public MetadataListener metadataListener;
}
