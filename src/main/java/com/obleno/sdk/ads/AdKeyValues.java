/*
 * Collects key-value metadata for one ad from Base64 encoded tokens, which arrive either streamed
 * in comma-separated chunks or as a single context string. fromChunk decodes each complete token
 * and hands it to parseKeyValue, which fills the fields. A token split across chunks is held in
 * the static pendingChunk until the next call completes it. A "ctx=" value is parsed lazily into
 * ContextInfo from its first "^"-separated segment marked "|i:", and in server-side mode isValid,
 * hasContent and encodeContext all depend on that parse. reset clears the parsed fields and the
 * cached re-encoding but leaves the mode, companions and ad response in place.
 */
package com.obleno.sdk.ads;

import android.util.Base64;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.AdResponseEntry;
import com.obleno.sdk.csapi.adinfo.creative.CompanionAd;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.fetch.SdkUtils;

import java.util.ArrayList;

/**
 * Holds all the key values for the current ad.
 */
public class AdKeyValues implements AdData {
    private static final String TAG = "b";
    /**
     * Static, so the unfinished token is shared by every instance and every caller of fromChunk,
     * and it carries over between calls.
     */
    private static String pendingChunk = "";
    private AdMode adMode = AdData.AdMode.SERVER_SIDE;
    private String adId;
    private String context;
    private String czId;
    private long duration; // in milliseconds
    private long position;
    private ContextInfo contextInfo;
    private ArrayList<CompanionAd> companions;
    private AdResponseEntry adData = null;
    /**
     * Cache for encodeContext; only reset clears it, so it is not rebuilt when setContext later
     * changes the context.
     */
    private String encodedContext = null;

    public AdKeyValues() {
        reset();
    }

    /**
     * Keeps only the text before the first ';' as the raw context. Nothing is decoded or parsed
     * here, so contextInfo stays null until getContextInfo is called.
     */
    public static AdKeyValues fromSingleString(String source) {
        AdKeyValues adKeyValues = new AdKeyValues();
        String[] list = source.split(";");
        String context = list[0];
        adKeyValues.setContext(context);
        return adKeyValues;
    }

    /**
     * When the chunk holds no comma, the whole chunk is appended to pendingChunk and null is
     * returned. Example: with pending "" and chunk "X,Y,Z", X and Y are decoded and Z is kept as
     * pending; a later chunk "W," then decodes "ZW", skips its trailing empty token and sets
     * pending to "".
     */
    public static AdKeyValues fromChunk(String streamPlaying) {
        if (!streamPlaying.contains(",")) {
            pendingChunk += streamPlaying;
            return null;
        }
        AdKeyValues adKeyValues = new AdKeyValues();

        // The -1 limit keeps trailing empty strings, so a chunk ending in a comma yields a final
        // empty token that closes the last complete item.
        String[] split = streamPlaying.split(",", -1);
        boolean endsWithComma = !streamPlaying.endsWith(",");
        // the last token is kept for the next chunk unless the chunk ends with a comma
        int length = split.length - (endsWithComma ? 1 : 0);
        for (int i = 0; i < length; i++) {
            String token = split[i];
            String parsed = null;

            // Only the first token of this chunk continues the held-back text; pendingChunk is not
            // cleared here but replaced after the loop.
            if (i == 0 && pendingChunk != null && pendingChunk.length() > 0) {
                token = pendingChunk + token;
            }
            if (token.length() > 0) {
                try {
                    // A token that fails to decode leaves parsed null, which parseKeyValue logs
                    // and ignores; a bad number inside a decoded token is not caught here.
                    byte[] decoded = Base64.decode(token, Base64.DEFAULT);
                    parsed = new String(decoded);
                } catch (Exception e) {

                }
                adKeyValues.parseKeyValue(parsed);
            }
        }

        pendingChunk = (endsWithComma) ? split[split.length - 1] : "";

        return adKeyValues;
    }

    private void parseContext(String context) {
        // Only the first successful parse is kept, until reset clears contextInfo.
        if (this.contextInfo != null) return;
        String decodedContext = SdkUtils.decodeBase64(context);

        if (decodedContext.contains("|i:")) {
            String[] list = decodedContext.split("\\^");

            for (String token : list) {
                if (token.contains("|i:")) {
                    // Drops the first three characters, so the marker must start the segment;
                    // ContextInfo Base64 decodes the remainder again.
                    token = token.substring("|i:".length());

                    try {
                        this.contextInfo = new ContextInfo(token);
                    } catch (Exception e) {
                    }
                    // Stops at the first marked segment even if building ContextInfo failed, which
                    // leaves contextInfo null.
                    break;
                }
            }
        }
    }

    /**
     * Returns the context without its "|i:" parts, Base64 encoded again.
     */
    private String encodeContext() {
        // Before the context is valid, the raw context is returned unchanged. Example: a decoded
        // context "a^|i:b^c" keeps "a" and "c" and re-encodes "a^c".
        if (isValid()) {
            if (encodedContext != null) {
                return encodedContext;
            }
            StringBuffer stringBuffer = new StringBuffer();
            String decoded = SdkUtils.decodeBase64(context);

            if (decoded.contains("|i:")) {
                String[] list = decoded.split("\\^");
                for (String s : list) {
                    if (!s.contains("|i:")) {
                        if (stringBuffer.length() > 0) stringBuffer.append("^");
                        stringBuffer.append(s);
                    }
                }
            }
            byte[] encoded = Base64.encode(stringBuffer.toString().getBytes(), Base64.DEFAULT);
            encodedContext = new String(encoded);
            return encodedContext;
        }
        return context;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    /**
     * Server-side validity goes through getContextInfo, so calling this can trigger the lazy parse
     * and set contextInfo.
     */
    public boolean isValid() {
        boolean hasData = false;
        switch (getAdMode()) {
            case CLIENT_SIDE:
                hasData = getAdData() != null && (getAdData().creativeInfo != null);
                break;
            case SERVER_SIDE:
                hasData = getContextInfo() != null;
                break;
        }
        return hasData;
    }

    public void reset() {
        adId = "";
        context = "";
        czId = "";
        // -1 marks an unknown duration and position; AdBreakManager starts a finish timer only for
        // durations above zero.
        duration = -1;
        position = -1;
        contextInfo = null;
        encodedContext = null;
    }

    /**
     * Parse a {@code keyValueString} and add the key-value to the internal variables of the object.
     */
    public void parseKeyValue(String keyValueString) {
        boolean ok = false;

        if (keyValueString == null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "processKeyValueString", "keyValueString is null.");
            return;
        }

        // Each value is everything after its prefix, and a later token with the same key
        // overwrites an earlier one, except that a second "ctx=" does not replace an already
        // parsed contextInfo.
        if (keyValueString.startsWith("adId=")) {
            adId = keyValueString.substring("adId=".length(), keyValueString.length());
            ok = true;
        } else if (keyValueString.startsWith("duration=")) {
            // Long.parseLong throws NumberFormatException for a non-numeric value, and the
            // exception reaches the caller.
            duration = Long.parseLong(keyValueString.substring("duration=".length(), keyValueString.length()));
            ok = true;
        } else if (keyValueString.startsWith("ctx=")) {
            context = keyValueString.substring("ctx=".length(), keyValueString.length());
            parseContext(context);
            ok = true;
        } else if (keyValueString.startsWith("czid=")) {
            czId = keyValueString.substring("czid=".length(), keyValueString.length());
            ok = true;
        } else if (keyValueString.startsWith("pos=")) {
            position = Long.parseLong(keyValueString.substring("pos=".length(), keyValueString.length()));
            ok = true;
        }

        if (ok)
            Logger.log(LoggingBehavior.INFORMATIONAL, "processKeyValueString", "processed: " + keyValueString);
        else
            Logger.log(LoggingBehavior.ERRORS, "processKeyValueString", "received unknown item: " + keyValueString + ". You probably should update the Obleno SDK.");
    }

    public ContextInfo getContextInfo() {
        parseContext(this.context);
        return contextInfo;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public void setCzId(String czId) {
        this.czId = czId;
    }

    /**
     * Client-side mode checks the raw context; server-side mode checks the context with its "|i:"
     * segments removed, or the raw context while not yet valid.
     */
    public boolean hasContent() {
        boolean result = false;
        switch (getAdMode()) {
            case CLIENT_SIDE:
                result = getContext() != null & !getContext().isEmpty();
                break;
            case SERVER_SIDE:
                String encodedContext = encodeContext();
                result = encodedContext != null && !encodedContext.isEmpty();
                break;
        }
        return result;
    }

    public String getCzId() {
        return czId;
    }

    public long getDuration() {
        return duration;
    }

    public AdData.AdMode getAdMode() {
        return adMode;
    }

    public AdResponseEntry getAdData() {
        return adData;
    }

    public ArrayList<CompanionAd> getCompanions() {
        return companions;
    }

    /**
     * Returns null when there are no companions, so callers need no size check.
     */
    public CompanionAd getFirstCompanion() {
        if (companions != null && companions.size() > 0)
            return companions.get(0);

        return null;
    }

    /**
     * Inner, non-static class; data holds the Base64-decoded text that followed the "|i:" marker.
     */
    public class ContextInfo {
        private String data;

        public ContextInfo(String contextInfo) {
            data = SdkUtils.decodeBase64(contextInfo);
        }

        public String getData() {
            return data;
        }
    }
}
