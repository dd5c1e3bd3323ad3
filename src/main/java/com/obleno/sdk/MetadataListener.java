package com.obleno.sdk;

import java.util.List;
import java.util.Map;

/**
 * Receives the metadata items of a stream and the stream's initial details.
 */
public interface MetadataListener {
    void onMetadataList(List<AdwMetadata> metadata);

    void onMetadataMap(Map<String, String> metadata);
}
