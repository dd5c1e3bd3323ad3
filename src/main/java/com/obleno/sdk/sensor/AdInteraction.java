/*
 * Builds ad interaction settings (a method type, a confidence value, sensor entries to sample and
 * an optional trigger source with its config) either from XML elements named with the
 * sdk-ad-interaction- prefix or from hard-coded defaults per type. parseList walks the direct
 * child elements of the first node it gets and builds one instance per element through the Node
 * constructor. It drops those whose type did not resolve and swaps any that fail isValid for
 * defaultFor of the same type. hasSensorNames then lets callers check that sensor entries resolved
 * to known SensorType constants.
 */
package com.obleno.sdk.sensor;

import com.obleno.sdk.csapi.adinfo.vo.interactive.action.MethodType;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.sensor.collector.config.SensorConfig;
import com.obleno.sdk.sensor.collector.trigger.ShakeTrigger;
import com.obleno.sdk.sensor.collector.trigger.SpeechTrigger;
import com.obleno.sdk.sensor.collector.trigger.TriggerSource;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdInteraction {

    /**
     * Kept at 0.5 when the XML has no confidencyLevel element.
     */
    private double confidence = 0.5;
    private MethodType type;
    private List<SensorEntry> sensors;
    /**
     * Set only by a detector element or a default; isValid casts it to ShakeTrigger or
     * SpeechTrigger depending on type.
     */
    private TriggerSource detector;
    /**
     * Only the XML path sets this, so no default carries a config.
     */
    private SensorConfig detectorConfig;

    public AdInteraction(MethodType type, double confidence, List<SensorEntry> sensors) {
        this.type = type;
        this.confidence = confidence;
        this.sensors =sensors;
    }

    public AdInteraction(MethodType type, double confidence, List<SensorEntry> sensors, TriggerSource detector) {
        this(type,confidence,sensors);
        this.detector = detector;
    }

    /**
     * A node whose name lacks the prefix leaves every field at its default, including a null type,
     * so parseList skips it. For a node named sdk-ad-interaction-shake the suffix shake goes to
     * MethodType.fromName.
     */
    public AdInteraction(Node node) {
        String interactionType = node.getNodeName();
        if (interactionType.startsWith("sdk-ad-interaction-")) {
            String interactionTypeName = interactionType.substring("sdk-ad-interaction-".length());
            type = MethodType.fromName(interactionTypeName);
            Element element = (Element) node;

            // getElementsByTagName searches all descendants, so the first confidencyLevel at any
            // depth wins; its first child's text must parse as a double or Double.valueOf throws
            // NumberFormatException.
            int n = element.getElementsByTagName("confidencyLevel").getLength();
            if (n > 0) {
                confidence = Double.valueOf(element.getElementsByTagName("confidencyLevel").item(0).getChildNodes().item(0).getTextContent());
            }

            // Null when there is no sensors element, which isValid treats like an empty list for
            // TAP and SHAKE.
            sensors = SensorEntry.parseList(element.getElementsByTagName("sensors"));

            if(element.getElementsByTagName("detector").getLength()!=0)
            {
                // The detector is created first because ConfigFactory takes it together with the
                // type and the whole element.
                detector = TriggerSource.TriggerSourceFactory.create(type,element.getElementsByTagName("detector").item(0).getTextContent());
                detectorConfig = SensorConfig.ConfigFactory.create(type,detector,element);
            }
        }
    }

    /**
     * TAP gets accelerometer and gyroscope entries but no detector, SHAKE gets a linear
     * accelerometer at frequency 60 with the native shake trigger, SPEECH and DIALOG get no
     * sensors; any other type gives null.
     */
    public static AdInteraction defaultFor(MethodType type) {
        switch (type) {
            case TAP: return new AdInteraction(MethodType.TAP,0.3, new ArrayList<SensorEntry>() {{
                add(new SensorEntry(SensorType.ACCELEROMETER,new SamplingRate(60,0)));
                add(new SensorEntry(SensorType.GYROSCOPE, new SamplingRate(30,0)));
            }});
            case SHAKE: return new AdInteraction(MethodType.SHAKE,0.3, new ArrayList<SensorEntry>() {{
                add(new SensorEntry(SensorType.LINEAR_ACCELEROMETER,new SamplingRate(60,0)));
            }},ShakeTrigger.NATIVE);
            case SPEECH: return new AdInteraction(MethodType.SPEECH,0, null,SpeechTrigger.NATIVE);
            case DIALOG: return new AdInteraction(MethodType.DIALOG,0, null);
            default: return null;
        }
    }

    public static List<AdInteraction> parseList(NodeList nodeList) {
        List<AdInteraction> interactions = new ArrayList<>();
        Node node = nodeList.item(0);

        // Only direct children of the first node are read; the ELEMENT_NODE check skips text and
        // comment nodes.
        for (int i=0; i < node.getChildNodes().getLength(); i++) {
            Node child = node.getChildNodes().item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                AdInteraction interaction = new AdInteraction(child);

                // Elements whose type did not resolve are dropped without logging.
                if (interaction.type != null) {
                    if (!isValid(interaction)) {
                        interaction = AdInteraction.defaultFor(interaction.type);

                        // The message is built after the replacement, so it names the default's
                        // type and detector, not the rejected ones.
                        Logger.log
                        (
                                LoggingBehavior.ERRORS,
                                AdInteraction.class.getSimpleName(),
                                (
                                    "Failed to create " + AdInteraction.class.getSimpleName() +
                                    " of type " + interaction.type +
                                    " with detection method " + (interaction.detector != null ? interaction.detector.toString() : "") +
                                    ". Switching to default "
                                )
                        );
                    }
                    interactions.add(interaction);
                }
            }
        }

        return interactions;
    }

    /**
     * Returns true only for a listed trigger: NATIVE needs nothing more, while the other listed
     * triggers need a detectorConfig whose own isValid passes. DIALOG falls through to false, so a
     * parsed DIALOG element is always replaced by its default.
     */
    private static boolean isValid(AdInteraction i) {

        switch (i.type) {
            case TAP:
            case SHAKE: {
                // TAP shares this branch, so its detector is also cast to ShakeTrigger; a null or
                // empty sensor list fails.
                if (i.detector == null || i.sensors == null || i.sensors.size() == 0) {
                    return false;
                } else {
                    switch ((ShakeTrigger) i.detector) {
                        case NATIVE: return true;
                        case GR_SERVICE:
                        case JAVASCRIPT: {
                            return (i.detectorConfig != null && i.detectorConfig.isValid());
                        }
                    }
                }
                return false;
            }
            case SPEECH: {
                if (i.detector == null) {
                    return false;
                }

                switch ((SpeechTrigger) i.detector) {
                    case NATIVE: return true;
                    case LEX: {
                        return (i.detectorConfig != null && i.detectorConfig.isValid());
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Order is SHAKE, TAP, SPEECH, DIALOG, each a fresh instance from defaultFor.
     */
    public static List<AdInteraction> defaults() {
        return new ArrayList<AdInteraction>() {{
            add(AdInteraction.defaultFor(MethodType.SHAKE));
            add(AdInteraction.defaultFor(MethodType.TAP));
            add(AdInteraction.defaultFor(MethodType.SPEECH));
            add(AdInteraction.defaultFor(MethodType.DIALOG));
        }};
    }

    public MethodType getType() {
        return type;
    }

    /**
     * May be null, as for the SPEECH and DIALOG defaults.
     */
    public List<SensorEntry> getSensors() {
        return sensors;
    }

    public TriggerSource getDetector() {
        return detector;
    }

    public SensorConfig getDetectorConfig() {
        return detectorConfig;
    }

    /**
     * For SHAKE and TAP every entry needs a resolved SensorType with a non-empty key, since
     * SensorEntry keeps entries whose name did not resolve. An empty list passes, SPEECH and
     * DIALOG always pass, any other type fails.
     */
    public boolean hasSensorNames() {
        switch (getType()) {
            case SHAKE:
            case TAP: {
                for (SensorEntry se : getSensors()) {
                    if (se.getSensor() == null || se.getSensor().getKey() == null || se.getSensor().getKey().isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
            case SPEECH:
            case DIALOG: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
