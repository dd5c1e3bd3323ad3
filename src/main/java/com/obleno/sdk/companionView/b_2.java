package com.obleno.sdk.companionView;

/**
 * The public form of CompanionConfig: a is the zone id, b the default zone id, c whether refresh
 * is enabled.
 */
public class b_2 {
    public String a;
    public String b;
    public boolean c;
}
