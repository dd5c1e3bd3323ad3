package com.obleno.sdk.sonar;

import com.obleno.sdk.analytics.proto.AdEvents;
import com.obleno.sdk.analytics.proto.AdEvents2;
import com.obleno.sdk.analytics.proto.AdProtos;
import com.obleno.sdk.analytics.proto.PlaybackEvents;
import com.obleno.sdk.analytics.proto.SessionEvents;
import com.obleno.sdk.analytics.proto.SessionEvents2;
import com.obleno.sdk.device.info.UploadType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sonar serializer
 */
public class SonarSerializer {

    /**
     * Dispatches on the upload type. Any type without a case here yields null instead of a byte
     * array, so callers must handle null.
     */
    public static byte[] serialize(UploadType infoType, HashMap<String, Object> settings) {

        switch (infoType) {
            case POOLING:
                return serializePooling(settings);
            case TRACKING:
                return serializeTracking(settings);
            case PROFILE:
                return serializeDeviceInfo(settings);
            case DYNAMIC:
                return serializeDynamic(settings);
            case SELF_DECLARED:
                return serializeSelfDeclared(settings);
        }
        return null;
    }

    /**
     * Builds a playback entry from the common header keys plus device state. "wifi" is required:
     * without it the map is null and parseWifiState throws a NullPointerException. "output",
     * "battery", "bluetooth" and "adInfos" are optional and only set when present.
     */
    public static byte[] serializePooling(HashMap<String, Object> settings) {
        PlaybackEvents.AdEntry entry2 = new PlaybackEvents.AdEntry();
        // Each cast requires the stored value to have exactly this type. For example, an Integer
        // stored under "Timestamp" throws ClassCastException at the Long cast.
        entry2.adId = (String) settings.get("ListenerID");
        entry2.skippable = (Boolean) settings.get("LimitAdTracking");
        entry2.creative = (String) settings.get("PlayerID");
        entry2.advertiser = (String) settings.get("InstallationID");
        entry2.duration = (Integer) settings.get("SchemaVersion");
        entry2.url = (String) settings.get("ClientVersion");
        entry2.offset = (Long) settings.get("Timestamp");

        entry2.setRatio((Double) settings.get("brightness"));

        Map<String, Object> wifiDetails = (Map) settings.get("wifi");
        entry2.device = parseWifiState(wifiDetails);
        entry2.setPriority(((Integer) settings.get("micStatus")));


        if (settings.containsKey("output")) {
            Map<String, Object> details = (Map) settings.get("output");
            entry2.score = parseWiredState(details);
        }

        if (settings.containsKey("battery")) {
            Map<String, Object> details = (Map) settings.get("battery");
            entry2.measurement = parseBatteryState(details);
        }

        if (settings.containsKey("bluetooth")) {
            Map<String, Object> details = (Map) settings.get("bluetooth");
            entry2.attributes = parseBluetoothState(details);
        }

        // "adInfos" must hold a map. Its "adDuration" and "epoch" values must be Long and "adID" a
        // String.
        if (settings.containsKey("adInfos")) {
            Map<String, Object> details = (Map) settings.get("adInfos");
            PlaybackEvents.Timing time = new PlaybackEvents.Timing();
            time.startTime = (Long) details.get("adDuration");
            time.endTime = (Long) details.get("epoch");
            time.label = (String) details.get("adID");
            entry2.timing = time;
        }
        return PlaybackEvents.AdEntry.toByteArray(entry2);
    }

    /**
     * The common header fields are set outside the try block, so a bad header value still
     * propagates as an exception. Only gps problems are absorbed below.
     */
    public static byte[] serializeTracking(HashMap<String, Object> settings) {
        AdProtos.AdEvent2 msg = new AdProtos.AdEvent2();
        msg.name = (String) settings.get("ListenerID");
        msg.enabled = (Boolean) settings.get("LimitAdTracking");
        msg.url = (String) settings.get("PlayerID");
        msg.type = (String) settings.get("InstallationID");
        msg.count = ((Integer) settings.get("SchemaVersion"));
        msg.label = (String) settings.get("ClientVersion");
        msg.timestamp = (Long) settings.get("Timestamp");
        // Any Throwable while building the gps part is logged and swallowed, so the message is
        // still serialized, just without a placement.
        try {
            if (settings.containsKey("gps")) {
                Map<String, Object> details = (Map) settings.get("gps");
                AdProtos.Placement gps = new AdProtos.Placement();
                gps.latitude = (Double) details.get("lat");
                gps.longitude = (Double) details.get("long");
                gps.altitude = (Double) details.get("alt");
                gps.accuracy = (Double) details.get("speed");
                gps.timestamp = (Long) details.get("epoch");
                gps.speed = ((Double) details.get("haccuracy"));
                gps.setProvider((String) details.get("provider"));

                if (details.containsKey("placemarksGeocode")) {
                    // The geocode entry must be a list of maps, one per placemark, and list order
                    // is kept in the output.
                    List<Map<String, Object>> addresses = (List) details.get("placemarksGeocode");
                    gps.segments = parseAddresses(addresses);
                }
                // The placement is attached only after every gps field and the address list
                // succeeded, so a partial placement is never sent.
                msg.placement = gps;
            }
        }catch (Throwable throwable) {
            Logger.log(LoggingBehavior.ERRORS, "OblenoSonar", "Could not create gps Sonar object with reason: " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
        }

        return AdProtos.AdEvent2.toByteArray(msg);
    }


    /**
     * "firstEntryEpoch" is read without a presence check, so a missing key leaves null here.
     * Accelerometer and gyroscope samples use the same parser but fill different fields.
     */
    public static byte[] serializeDynamic(HashMap<String, Object> settings) {

        SessionEvents.Session session = new SessionEvents.Session();
        session.id = (String) settings.get("ListenerID");
        session.finished = (Boolean) settings.get("LimitAdTracking");
        session.source = (String) settings.get("PlayerID");
        session.region = (String) settings.get("InstallationID");
        session.retryCount = (Integer) settings.get("SchemaVersion");
        session.token = (String) settings.get("ClientVersion");
        session.startTime = (Long) settings.get("Timestamp");
        session.endTime = (Long) settings.get("firstEntryEpoch");

        if (settings.containsKey("acc")) {
            ArrayList<HashMap<String, Object>> sensorData = (ArrayList) settings.get("acc");
            SessionEvents.Position[] positions = parseMotionSamples(sensorData);
            session.points = positions;
        }

        if (settings.containsKey("gyro")) {
            ArrayList<HashMap<String, Object>> sensorData = (ArrayList) settings.get("gyro");
            SessionEvents.Position[] positions = parseMotionSamples(sensorData);
            session.markers = positions;
        }

        return SessionEvents.Session.toByteArray(session);
    }

    public static byte[] serializeSelfDeclared(HashMap<String, Object> settings) {
        SessionEvents2.Session session = new SessionEvents2.Session();
        session.sessionName = (String) settings.get("ListenerID");
        session.active = (Boolean) settings.get("LimitAdTracking");
        session.host = (String) settings.get("PlayerID");
        session.path = (String) settings.get("InstallationID");
        session.status = (Integer) settings.get("SchemaVersion");
        session.reason = (String) settings.get("ClientVersion");
        session.startTime = (Long) settings.get("Timestamp");
        // The key for the declared text is the enum constant's toString, so it must match whatever
        // key the producer used when filling the map.
        session.info = (String) settings.get(UploadType.SELF_DECLARED.toString());
        return SessionEvents2.Session.toByteArray(session);
    }

    /**
     * Builds the device profile message. "bundleVersion" and "wifi" are required: a missing key
     * throws NullPointerException at toString or in parseWifiState.
     */
    public static byte[] serializeDeviceInfo(HashMap<String, Object> settings) {
        AdEvents2.EventMessage msg = new AdEvents2.EventMessage();
        // set event info
        msg.name = (String) settings.get("ListenerID");
        msg.enabled = (Boolean) settings.get("LimitAdTracking");
        msg.type = (String) settings.get("PlayerID");
        msg.path = (String) settings.get("InstallationID");
        msg.code = ((Integer) settings.get("SchemaVersion"));
        msg.message = (String) settings.get("ClientVersion");
        msg.time = (Long) settings.get("Timestamp");

        String bundle = (String) settings.get("bundleId");
        msg.setTitle( bundle );

        // toString accepts any value type here, so the version may be stored as a number or a
        // string. For example, Integer 42 becomes "42".
        String bundleVersion = settings.get("bundleVersion").toString();
        msg.setSubtitle( bundleVersion );

        if (settings.containsKey("output")) {
            Map<String, Object> details = (Map) settings.get("output");
            msg.context = parseWiredState(details);
        }

        if (settings.containsKey("battery")) {
            Map<String, Object> details = (Map) settings.get("battery");
            msg.info = parseBatteryState(details);
        }

        if (settings.containsKey("bluetooth")) {
            Map<String, Object> details = (Map) settings.get("bluetooth");
            msg.user = parseBluetoothState(details);
        }

        if (settings.containsKey("carrier")) {
            Map<String, Object> details = (Map) settings.get("carrier");
            AdEvents2.KeyValue keyValue = new AdEvents2.KeyValue();
            keyValue.key = (String) details.get("name");
            keyValue.value = (String) details.get("country");
            msg.session = keyValue;
        }

        if (settings.containsKey("locale")) {
            Map<String, Object> details = (Map) settings.get("locale");
            AdEvents2.DeviceInfo deviceInfo = new AdEvents2.DeviceInfo();
            deviceInfo.model = (String) details.get("locale");
            deviceInfo.osVersion = (String) details.get("lang");
            deviceInfo.manufacturer = (String) details.get("country");
            deviceInfo.appVersion = (String) details.get("currency");
            deviceInfo.screenDensity = ((Integer) details.get("dst"));
            deviceInfo.locale = (String) details.get("gmt");
            msg.detail = deviceInfo;
        }

        msg.setLevel((Double) settings.get("brightness"));
        Map<String, Object> wifiDetails = (Map) settings.get("wifi");
        msg.metric = parseWifiState(wifiDetails);
        msg.setCount((Integer) settings.get("micStatus"));

        // For keys like this one, containsKey alone guards the setter. A key present with a null
        // value still passes null to it.
        if (settings.containsKey("device")) {
            msg.setUrl((String) settings.get("device"));
        }

        if (settings.containsKey("model")) {
            msg.setAuthor((String) settings.get("model"));
        }

        if (settings.containsKey("manufacturer")) {
            msg.setCategory((String) settings.get("manufacturer"));
        }

        if (settings.containsKey("board")) {
            msg.setLanguage((String) settings.get("board"));
        }

        if (settings.containsKey("brand")) {
            msg.setRegion((String) settings.get("brand"));
        }

        if (settings.containsKey("product")) {
            msg.setDeviceId((String) settings.get("product"));
        }

        if (settings.containsKey("osVersion")) {
            msg.setSessionId((String) settings.get("osVersion"));
        }

        // attach storage info
        if (settings.containsKey("storageInfo")) {
            Map<String, Object> storageInfo = (Map) settings.get("storageInfo");
            AdEvents2.Timing storage = new AdEvents2.Timing();
            storage.setTimestamp((Long) storageInfo.get("AvailableInternalStorage"));
            storage.setDuration((Long) storageInfo.get("TotalInternalStorage"));

            if (storageInfo.containsKey("AvailableExternalStorage")) {
                storage.setOffset((Long) storageInfo.get("AvailableExternalStorage"));
            }
            if (storageInfo.containsKey("TotalExternalStorage")) {
                storage.setLatency((Long) storageInfo.get("TotalExternalStorage"));
            }
            msg.timing = storage;
        }

        // attach installed apps
        if (settings.containsKey("installedApps")) {
            List<Map<String, String>> installedApps = (List<Map<String, String>>) settings.get("installedApps");
            msg.tags = parseAppInfos(installedApps);
        }
        // attach sensors
        if (settings.containsKey("sensors")) {
            List<HashMap> sensors = (List<HashMap>) settings.get("sensors");
            // The array is sized to the list and every iteration fills one slot, so no entry stays
            // null and list order is kept.
            AdEvents2.Metric[] metricList = new AdEvents2.Metric[sensors.size()];

            int countSensors = 0;
            for (HashMap sensor: sensors) {

                AdEvents2.Metric metric = new AdEvents2.Metric();
                if (sensor.containsKey("key")) {
                    metric.setUnit((String) sensor.get("key"));
                }
                // Fields without a containsKey guard are mandatory per sensor map. Only the four
                // fifo, delay and reporting keys may be absent.
                metric.valid = ((Boolean) sensor.get("isDefault"));
                metric.label = ((String) sensor.get("name"));
                metric.kind = ((Integer) sensor.get("type"));
                metric.source = ((String) sensor.get("vendor"));
                metric.weight = ((Integer) sensor.get("version"));
                metric.minValue = ((Double) sensor.get("power"));
                metric.maxValue = ((Double) sensor.get("resolution"));
                metric.bucket = ((Integer) sensor.get("minDelay"));
                metric.ratio = ((Double) sensor.get("maximumRange"));
                if (sensor.containsKey("fifoMaxEventCount")) {
                    metric.setStart((Integer) sensor.get("fifoMaxEventCount"));
                }
                if (sensor.containsKey("fifoReservedEventCount")) {
                    metric.setEnd(((Integer) sensor.get("fifoReservedEventCount")));
                }
                if (sensor.containsKey("maxDelay")) {
                    metric.setStep(((Integer) sensor.get("maxDelay")));
                }
                if (sensor.containsKey("reportingMode")) {
                    metric.setLimit(((Integer) sensor.get("reportingMode")));
                }

                metricList[countSensors++] = metric;
            }
            msg.metricList = metricList;
        }
        return AdEvents2.EventMessage.toByteArray(msg);
    }

    //////////////////////////////////////////
    /// HELPER
    //////////////////////////////////////////
    private static AdEvents.Score parseWiredState(Map<String, Object> details) {
        AdEvents.Score score = new AdEvents.Score();
        score.passed = (Boolean) details.get("jackPlugged");
        score.score = (Double) details.get("level");
        return score;
    }

    /**
     * "level" must be Double, "charging" Boolean and "status" String, otherwise the cast throws.
     */
    private static AdEvents.Measurement parseBatteryState(Map<String, Object> details) {
        AdEvents.Measurement measurement = new AdEvents.Measurement();
        measurement.value = ((Double) details.get("level"));
        measurement.valid = ((Boolean) details.get("charging"));
        measurement.unit = ((String) details.get("status"));
        return measurement;
    }

    /**
     * Requires a non-null map. "connected" is always read, while "state" and "ssid" are set only
     * when present.
     */
    private static AdEvents.Device parseWifiState(Map<String, Object> details) {
        AdEvents.Device device = new AdEvents.Device();
        device.trackingEnabled = (Boolean) details.get("connected");
        if (details.containsKey("state")) {
            device.setDeviceId( (String) details.get("state"));
        }
        if (details.containsKey("ssid")) {
            device.setDeviceModel( (String) details.get("ssid"));
        }
        return device;
    }

    /**
     * "state" is always read. "devices", when present, must be a list of maps, each turned into
     * one attribute in list order.
     */
    private static AdEvents.Attributes parseBluetoothState(Map<String, Object> details) {
        AdEvents.Attributes attributes = new AdEvents.Attributes();
        attributes.name = ((String) details.get("state"));
        if (details.containsKey("connected")) {
            attributes.setFlag( ((Boolean) details.get("connected")) );
        }
        if (details.containsKey("deviceName")) {
            attributes.setStringValue((String) details.get("deviceName"));
        }
        if (details.containsKey("devices")) {
            List<Map> devices = (List<Map>) details.get("devices");
            AdEvents.Attribute[] segments = new AdEvents.Attribute[devices.size()];
            int countDevices = 0;
            for (Map<String, Object> device: devices) {
                AdEvents.Attribute segment = new AdEvents.Attribute();
                segment.key = ((String) device.get("name"));
                segment.value = ((String) device.get("address"));

                if (device.containsKey("bluetoothClass")) {
                    segment.setDescription((String) device.get("bluetoothClass"));
                }
                if (device.containsKey("profile")) {
                    segment.setLabel((String) device.get("profile"));
                }
                if (device.containsKey("connected")) {
                    segment.setActive( (Boolean) device.get("connected")  );
                }

                segments[countDevices++] = segment;
            }
            attributes.segments = segments;
        }
        return attributes;
    }

    /**
     * Produces exactly one position per sample, in order; an empty list gives an empty array. "a"
     * must be an Integer and "t" a Long.
     */
    private static SessionEvents.Position[] parseMotionSamples(ArrayList<HashMap<String, Object>> sensorData) {
        SessionEvents.Position[] positions = new SessionEvents.Position[sensorData.size()];
        int countPos = 0;
        for (HashMap<String, Object> details: sensorData) {
            SessionEvents.Position position = new SessionEvents.Position();
            position.latitude = ((Double) details.get("x"));
            position.longitude = ((Double) details.get("y"));
            position.accuracy = ((Double) details.get("z"));
            position.timestamp = ((Long) details.get("t"));
            position.valid = ((Boolean) details.get("b"));
            position.setAltitude(((Integer) details.get("a")));
            positions[countPos++] = position;
        }
        return positions;
    }

    private static AdProtos.TrackMetadata[] parseAddresses(List<Map<String, Object>> addresses) {
        AdProtos.TrackMetadata[] segments = new AdProtos.TrackMetadata[addresses.size()];
        int countAddresses = 0;
        for (Map<String, Object> address: addresses) {
            AdProtos.TrackMetadata segment = new AdProtos.TrackMetadata();
            if (address.containsKey("Name")) {
                segment.setTitle((String) address.get("Name"));
            }
            if (address.containsKey("SubLocality")) {
                segment.setArtist((String) address.get("SubLocality"));
            }
            if (address.containsKey("Locality")) {
                segment.setAlbum((String) address.get("Locality"));
            }
            if (address.containsKey("Country")) {
                segment.setGenre((String) address.get("Country"));
            }
            if (address.containsKey("CountryCode")) {
                segment.setUrl((String) address.get("CountryCode"));
            }
            if (address.containsKey("AdministrativeArea")) {
                segment.setLabel((String) address.get("AdministrativeArea"));
            }
            if (address.containsKey("PostalCode")) {
                segment.setImageUrl((String) address.get("PostalCode"));
            }
            if (address.containsKey("Thoroughfare")) {
                segment.setDuration((String) address.get("Thoroughfare"));
            }
            if (address.containsKey("SubThoroughfare")) {
                segment.setIsrc((String) address.get("SubThoroughfare"));
            }
            if (address.containsKey("SubAdministrativeArea")) {
                segment.setYear((String) address.get("SubAdministrativeArea"));
            }
            if (address.containsKey("FormattedAddressLines")) {
                // The address lines must be stored as a String array; a List here throws
                // ClassCastException.
                String[] textLines = (String[]) address.get("FormattedAddressLines");
                segment.tags = textLines;
            }

            segments[countAddresses++] = segment;
        }
        return segments;
    }

    /**
     * Only each app's "name" is carried over. An app map without it yields a tag with a null name.
     */
    private static AdEvents2.Tag[] parseAppInfos(List<Map<String, String>> installedApps) {
        AdEvents2.Tag[] tags = new AdEvents2.Tag[installedApps.size()];
        int countApps = 0;
        for (Map<String, String> app: installedApps) {
            AdEvents2.Tag tag = new AdEvents2.Tag();
            tag.name = (app.get("name"));
            tags[countApps++] = tag;
        }
        return tags;
    }
}
