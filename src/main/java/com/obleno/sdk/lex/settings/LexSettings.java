package com.obleno.sdk.lex.settings;

import com.obleno.sdk.sensor.collector.config.SensorConfig;

import org.w3c.dom.Element;

/**
 * Lex recognizer service settings.
 */
public class LexSettings implements SensorConfig {

    private String identityPoolId;

    private String botAlias;

    private String botName;

    private String regionType;

    /**
     * Expects a "lex-recognizer-service-settings" element holding "identity-pool-id", "bot-alias"
     * and "bot-name". If any is missing, item(0) is null and construction throws a
     * NullPointerException. "region-type" is optional and stays null when absent.
     */
    public LexSettings(Element sensorElement) {
        Element botSettings = (Element) sensorElement.getElementsByTagName("lex-recognizer-service-settings").item(0);
        String identityPoolId = botSettings.getElementsByTagName("identity-pool-id").item(0).getTextContent();
        String botAlias = botSettings.getElementsByTagName("bot-alias").item(0).getTextContent();
        String botName = botSettings.getElementsByTagName("bot-name").item(0).getTextContent();
        String region = null;
        if (botSettings.getElementsByTagName("region-type") != null && botSettings.getElementsByTagName("region-type").item(0) != null) {
            region = botSettings.getElementsByTagName("region-type").item(0).getTextContent();
        }

        this.identityPoolId = identityPoolId;
        this.botAlias = botAlias;
        this.botName = botName;
        this.regionType = region;
    }

    /**
     * Valid only when all three required values are non-null and non-empty. The region is not
     * checked, so null is accepted.
     */
    @Override
    public boolean isValid() {
        if (botAlias == null || botName == null || identityPoolId == null) {
            return false;
        }
        return !botAlias.isEmpty() && !botName.isEmpty() && !identityPoolId.isEmpty();
    }

    public String getBotName() {
        return botName;
    }

    public String getBotAlias() {
        return botAlias;
    }

    public String getIdentityPoolId() {
        return identityPoolId;
    }

    public String getRegionType() {
        return regionType;
    }
}
