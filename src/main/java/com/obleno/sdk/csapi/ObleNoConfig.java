/*
 * Process-wide mutable defaults: the zone id starts at -1, the alias and proxy at null.
 */
package com.obleno.sdk.csapi;

public class ObleNoConfig {
    public static int defaultZoneId = -1;
    public static String defaultAlias;
    public static String proxyHost;
}
