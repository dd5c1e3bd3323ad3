package com.obleno.sdk.csapi;

import com.obleno.sdk.csapi.adinfo.vo.interactive.InteractiveEventList;
import com.obleno.sdk.csapi.tracking.EventTracker;

/**
 * One ad of an ad response: what it plays and who placed it, where it sits in the stream, and the
 * tracker that fires its impression, event and click URLs.
 */
public class AdResponseEntry {
    public String adId;
    public String creativeId;
    public String mediaUrl;
    public String advertiser;
    public String pricing;
    public String adSystem;
    public String adTitle;
    public String description;
    public int duration;
    public int startSeconds;
    public int durationSeconds;
    public InteractiveEventList interactiveInfo;
    public EventTracker creativeInfo;

    public void setEventTracker(EventTracker eventTracker) {
        creativeInfo = eventTracker;
    }

    public EventTracker getCreativeInfo() {
        return creativeInfo;
    }
}
