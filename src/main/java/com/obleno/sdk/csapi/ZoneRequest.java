/*
 * Describes one zone in an ad request and serializes a list of them into a JSON array string,
 * writing only the fields that carry a value.
 */
package com.obleno.sdk.csapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ZoneRequest {
    public int zoneId = 0;
    public String zoneAlias = "";
    public int maxAds = 0;
    public int maxDuration = 0;

    public ZoneRequest() {}

    public static String toJsonArray(List<ZoneRequest> listOfZoneRequests) {
        // A null or empty list returns null rather than an empty array.
        if (listOfZoneRequests != null && listOfZoneRequests.size() > 0) {
            List<HashMap> listOfHashMaps = new ArrayList<HashMap>();
            for (final ZoneRequest zoneRequest: listOfZoneRequests) {
                HashMap hashMap = new HashMap() {
                    {
                        // A positive zoneId is written and the alias left out; otherwise zoneAlias
                        // is written even when empty. For example, zoneId 5, maxAds 2 and
                        // maxDuration 0 give an object with only zoneId 5 and maxAds 2.
                        if (zoneRequest.zoneId > 0) {
                            put("zoneId", zoneRequest.zoneId);
                        } else {
                            put("zoneAlias", zoneRequest.zoneAlias);
                        }
                        if (zoneRequest.maxAds > 0) {
                            put("maxAds", zoneRequest.maxAds);
                        }
                        if (zoneRequest.maxDuration > 0) {
                            put("maxDuration", zoneRequest.maxDuration);
                        }
                    }
                };
                listOfHashMaps.add(hashMap);
            }
            JSONArray jsonArray = new JSONArray(listOfHashMaps);
            return jsonArray.toString();
        }
        return null;
    }
}
