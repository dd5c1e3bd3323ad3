/*
 * Holds user profile attributes read from a JSON string and later writes them onto a URL as query
 * parameters. parse fills the shared fields, storing plain values as strings and joining arrays
 * into comma-separated text, and appendParams URL-encodes each non-empty field under an aw_0_son.
 * prefixed name; before any parse every field is empty and appendParams returns the URL unchanged.
 */
package com.obleno.sdk.device.info;

import android.text.TextUtils;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User profile information parsed from JSON and appended as query parameters.
 */
public class UserProfile {

    /**
     * Set to true by any parse call that got a non-empty input, even when that JSON failed to
     * parse; null or empty input leaves it false.
     */
    public boolean parsed;
    private String gender;
    private String age;
    private String location;
    private String mood;
    private String transitMean;
    private String lifestyle;
    private String brandAffinity;
    private String musicTaste;
    private String audioMedium;
    private String interest;
    private String retargeting;

    /**
     * Every attribute starts as an empty string, never null, so appendParams can skip unset fields
     * and the array loops in parse append to a known empty start.
     */
    public UserProfile() {
        super();
        parsed = false;
        gender = "";
        age ="";
        location = "";
        mood = "";
        transitMean = "";
        lifestyle = "";
        brandAffinity = "";
        musicTaste = "";
        audioMedium = "";
        interest = "";
        retargeting = "";
    }


    public void parse(String userProfile) {

        if (userProfile == null || userProfile.length() == 0) {
            return;
        }

        try {

            // Any failure from here on, whether bad JSON or a key holding the wrong type, is
            // caught below, and fields set before the failing key keep their new values.
            JSONObject jObject  = new JSONObject(userProfile);

            // Plain keys are read with getString, which replaces the field; a missing key leaves
            // the field as it was.
            if (jObject.has("gender")) {
                gender = jObject.getString("gender");
            }
            if (jObject.has("age")) {
                age = jObject.getString("age");
            }
            if (jObject.has("location")) {
                location = jObject.getString("location");
            }
            if (jObject.has("mood")) {
                mood = jObject.getString("mood");
            }
            if (jObject.has("transitMean")) {
                transitMean = jObject.getString("transitMean");
            }
            if (jObject.has("lifestyle")) {
                // Array keys must hold a JSON array; any other value throws and ends parsing at
                // this key.
                JSONArray array = jObject.getJSONArray("lifestyle");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is added to the field's current text, with a comma between
                    // elements and none after the last, so ["rock","jazz"] on an empty field gives
                    // "rock,jazz".
                    lifestyle += array.getString(i) + (i == array.length() -1 ? "":",");
                }
            }
            if (jObject.has("brandAffinity")) {
                JSONArray array = jObject.getJSONArray("brandAffinity");
                for (int i = 0; i < array.length(); i++) {
                    brandAffinity += array.getString(i) + (i == array.length() -1 ? "":",");
                }
            }
            if (jObject.has("musicTaste")) {
                JSONArray array = jObject.getJSONArray("musicTaste");
                for (int i = 0; i < array.length(); i++) {
                    musicTaste += array.getString(i) + (i == array.length() -1 ? "":",");
                }
            }
            // The JSON key preferedAudioMedium fills audioMedium.
            if (jObject.has("preferedAudioMedium")) {
                JSONArray array = jObject.getJSONArray("preferedAudioMedium");
                for (int i = 0; i < array.length(); i++) {
                    audioMedium += array.getString(i) + (i == array.length() -1 ? "":",");
                }
            }
            if (jObject.has("interest")) {
                JSONArray array = jObject.getJSONArray("interest");
                for (int i = 0; i < array.length(); i++) {
                    interest += array.getString(i) + (i == array.length() -1 ? "":",");
                }
            }

            if (jObject.has("retargeting")) {
                JSONArray array = jObject.getJSONArray("retargeting");
                for (int i = 0; i < array.length(); i++) {
                    retargeting += array.getString(i) + (i == array.length() -1 ? "":",");
                }
            }


        } catch (Throwable e) {
            // The raw input is logged and no exception reaches the caller.
            Logger.log(LoggingBehavior.ERRORS, "OblenoSonar", "Could not parse malformed JSON: \"" + userProfile + "\"");
        }

        parsed = true;

    }

    /**
     * Appends one name=value& pair per non-empty field, in fixed order, with nothing inserted
     * before the first pair, so url must already end where a parameter can begin; for example
     * "base?" with gender "f" and lifestyle "a,b" gives
     * "base?aw_0_son.gender=f&aw_0_son.lifestyle=a%2Cb&".
     */
    public String appendParams(String url) {

        try {

            // TextUtils.isEmpty treats null and empty alike, so unset fields add nothing.
            if (!TextUtils.isEmpty(gender)) {
                url += "aw_0_son.gender=" + URLEncoder.encode(gender, "UTF-8")+"&";
            }

            if (!TextUtils.isEmpty(age)) {
                url += "aw_0_son.age=" + URLEncoder.encode(age, "UTF-8")+"&";
            }

            if (!TextUtils.isEmpty(location)) {
                url += "aw_0_son.location=" + URLEncoder.encode(location, "UTF-8")+"&";
            }

            if (!TextUtils.isEmpty(mood)) {
                url += "aw_0_son.mood=" + URLEncoder.encode(mood, "UTF-8")+"&";
            }
            if (!TextUtils.isEmpty(transitMean)) {
                // Some parameter names differ from their fields: transitMean is sent as transit
                // and brandAffinity as brands.
                url += "aw_0_son.transit=" + URLEncoder.encode(transitMean, "UTF-8")+"&";
            }
            if (!TextUtils.isEmpty(lifestyle)) {
                url += "aw_0_son.lifestyle=" + URLEncoder.encode(lifestyle, "UTF-8")+"&";
            }
            if (!TextUtils.isEmpty(brandAffinity)) {
                url += "aw_0_son.brands=" + URLEncoder.encode(brandAffinity, "UTF-8")+"&";
            }
            if (!TextUtils.isEmpty(musicTaste)) {
                url += "aw_0_son.musicTaste=" + URLEncoder.encode(musicTaste, "UTF-8")+"&";
            }
            if (!TextUtils.isEmpty(audioMedium)) {
                url += "aw_0_son.audioMedium=" + URLEncoder.encode(audioMedium, "UTF-8")+"&";
            }
            if (!TextUtils.isEmpty(interest)) {
                url += "aw_0_son.interest=" + URLEncoder.encode(interest, "UTF-8")+"&";
            }
            if (!TextUtils.isEmpty(retargeting)) {
                url += "aw_0_son.retargeting=" + URLEncoder.encode(retargeting, "UTF-8")+"&";
            }

        } catch (UnsupportedEncodingException e) {
            // If the charset were rejected, the caller gets null rather than a partly built url.
            return null;
        }

        return url;
    }


}
