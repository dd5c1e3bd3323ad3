package com.obleno.sdk;

/**
 * What the metrics pings report about the content being played.
 */
public class MetricsRequestParameters {
    public enum ContentType {
        LIVE("live"), ON_DEMAND("ondemand");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum DownloadType {
        STREAMING("streaming"), DOWNLOAD("download");

        private final String value;

        DownloadType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public ContentType contentType = ContentType.LIVE;
    public DownloadType downloadType = DownloadType.STREAMING;
}
