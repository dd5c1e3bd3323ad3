package com.obleno.sdk.csapi.adinfo.vo;

/**
 * The resource of a non-linear creative: its type and the size and timing it asks for.
 */
public class NonLinearAd {
    public boolean initialized;
    public String id;
    public String resourceType;
    public String apiFramework;
    public int size;
    public int width;
    public int height;
    public int expandedWidth;
    public int expandedHeight;
    public boolean scalable = true;
    public boolean maintainAspectRatio = true;
    public int minSuggestedDuration;
}
