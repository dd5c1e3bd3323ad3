/*
 * Converts an OblenoZones configuration to and from JSON with org.json. The JSON holds two base
 * URL strings plus three keyed objects (zones, durations and skip settings), and each entry is
 * handed to its own per-type marshaller as a JSON string. Reading builds three maps, constructs
 * the OblenoZones and accepts it only if it reports itself valid. Writing omits null URLs and
 * empty maps. Both directions wrap JSONException in ConfigParserException.
 */
package sg.vallavio.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.vallavio.adwizz.Duration;
import sg.vallavio.adwizz.DurationJsonMarshaller;
import sg.vallavio.adwizz.SkipConfiguration;
import sg.vallavio.adwizz.SkipConfigurationJsonMarshaller;
import sg.vallavio.adwizz.Zone;
import sg.vallavio.adwizz.ZoneJsonMarshaller;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.utils.json.JSONUtils;

public class OblenoZonesJsonMarshaller extends JsonMarshaller<OblenoZones> {
    /**
     * Key names shared by fromJson and toJson, so renaming one changes the wire format in both
     * directions and stops older stored JSON from being read.
     */
    private static final String XML_URL_KEY = "xml_url";
    private static final String FRAME_URL_KEY = "frame_url";
    private static final String ZONES_KEY = "zones";
    private static final String DURATIONS_KEY = "durations";
    private static final String ALLOW_SKIP_KEY = "allow_skip";

    @Override
    public OblenoZones fromJson(String jsonString) {
        String splashAdBaseUrl;
        String afrBaseUrl;
        Map<String, Zone> zoneMap = new HashMap<String, Zone>();
        Map<String, Duration> durationMap = new HashMap<String, Duration>();
        Map<String, SkipConfiguration> skipConfigurationMap = new HashMap<String, SkipConfiguration>();
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // becomes an empty string; because toJson omits a null URL, a null URL comes back as
            // "" after a round trip.
            if (rootObj.isNull(FRAME_URL_KEY)) {
                afrBaseUrl = "";
            } else {
                // optString turns a non-string value, such as a number, into its text form instead
                // of failing.
                afrBaseUrl = rootObj.optString(FRAME_URL_KEY);
            }
            if (rootObj.isNull(XML_URL_KEY)) {
                splashAdBaseUrl = "";
            } else {
                splashAdBaseUrl = rootObj.optString(XML_URL_KEY);
            }
            // Each zone object is written back to text and parsed again by ZoneJsonMarshaller
            // under its original key, and the HashMap keeps no order of those keys.
            if (rootObj.has(ZONES_KEY)) {
                JSONObject zonesObj = rootObj.optJSONObject(ZONES_KEY);
                Iterator<String> iterator = zonesObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject zoneObj = zonesObj.optJSONObject(key);
                    ZoneJsonMarshaller zoneJsonMarshaller = new ZoneJsonMarshaller();
                    Zone zone = zoneJsonMarshaller.fromJson(zoneObj.toString());
                    zoneMap.put(key, zone);
                }
            }
            // Durations follow the same pattern as zones, each value parsed by
            // DurationJsonMarshaller under its own key.
            if (rootObj.has(DURATIONS_KEY)) {
                JSONObject durationObj = rootObj.optJSONObject(DURATIONS_KEY);
                Iterator<String> iterator = durationObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject durObj = durationObj.optJSONObject(key);
                    DurationJsonMarshaller durationJsonMarshaller = new DurationJsonMarshaller();
                    Duration duration = durationJsonMarshaller.fromJson(durObj.toString());
                    durationMap.put(key, duration);
                }
            }

            if (rootObj.has(ALLOW_SKIP_KEY)) {
                JSONObject allowSkipObj = rootObj.optJSONObject(ALLOW_SKIP_KEY);
                Iterator<String> iterator = allowSkipObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject skipObj = allowSkipObj.optJSONObject(key);
                    SkipConfigurationJsonMarshaller skipConfigurationJsonMarshaller = new SkipConfigurationJsonMarshaller();
                    SkipConfiguration skipConfiguration = skipConfigurationJsonMarshaller.fromJson(skipObj.toString());
                    skipConfigurationMap.put(key, skipConfiguration);
                }
            }

            // Constructor order is frame URL first, then XML URL, the reverse of the order in
            // which they were read.
            OblenoZones oblenoZones = new OblenoZones(afrBaseUrl, splashAdBaseUrl, zoneMap, durationMap, skipConfigurationMap);

            // Validation runs only after the whole object is built, so a well-formed document can
            // still be rejected here.
            if (oblenoZones.isValid()) {
                return oblenoZones;
            } else {
                throw new ConfigParserException("invalid adzwizz ZONES_KEY");
            }

        } catch (JSONException e) {
            // The stack trace is printed before wrapping, so parse failures show in the log even
            // if the caller swallows the ConfigParserException.
            e.printStackTrace();
            throw new ConfigParserException(e);
        }

    }

    @Override
    public String toJson(OblenoZones oblenoZones) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null URL leaves the key out entirely rather than writing JSON null.
            if (oblenoZones.getAfrBaseUrl() != null) {
                jsonObject.put(FRAME_URL_KEY, JSONUtils.toJSON(oblenoZones.getAfrBaseUrl()));
            }

            if (oblenoZones.getSplashAdsBaseUrl() != null) {
                jsonObject.put(XML_URL_KEY, JSONUtils.toJSON(oblenoZones.getSplashAdsBaseUrl()));
            }

            // Empty maps are skipped, and fromJson treats a missing key as an empty map, so both
            // shapes read back the same.
            if (!oblenoZones.getZonesMap().isEmpty()) {
                JSONObject zonesObj = new JSONObject();
                Map<String, Zone> zoneToListMap = oblenoZones.getZonesMap();
                for (Map.Entry<String, Zone> stringZoneToListEntry : zoneToListMap.entrySet()) {
                    // The nested marshaller returns a string, and wrapping it in a new JSONObject
                    // embeds it as an object rather than as an escaped string value.
                    zonesObj.put(stringZoneToListEntry.getKey(), new JSONObject(new ZoneJsonMarshaller().toJson(stringZoneToListEntry.getValue())));
                }

                jsonObject.put(ZONES_KEY, zonesObj);

            }

            if (!oblenoZones.getDurationsMap().isEmpty()) {
                JSONObject durationsMap = new JSONObject();
                Map<String, Duration> zoneToDurationMap = oblenoZones.getDurationsMap();
                for (Map.Entry<String, Duration> stringDurationEntry : zoneToDurationMap.entrySet()) {
                    durationsMap.put(stringDurationEntry.getKey(), new JSONObject(new DurationJsonMarshaller().toJson(stringDurationEntry.getValue())));
                }
                jsonObject.put(DURATIONS_KEY, durationsMap);
            }

            if (!oblenoZones.getAllowSkipMap().isEmpty()) {
                JSONObject skipMap = new JSONObject();
                Map<String, SkipConfiguration> skipConfigurationMap = oblenoZones.getAllowSkipMap();
                for (Map.Entry<String, SkipConfiguration> skipkey : skipConfigurationMap.entrySet()) {
                    skipMap.put(skipkey.getKey(), new JSONObject(new SkipConfigurationJsonMarshaller().toJson(skipkey.getValue())));
                }
                jsonObject.put(ALLOW_SKIP_KEY, skipMap);
            }


            return jsonObject.toString();
        } catch (JSONException e) {
            throw new ConfigParserException(e);
        }
    }
}
