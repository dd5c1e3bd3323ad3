/*
 * Builds ad-targeting query strings from one listener's profile and attaches them to stream and
 * on-demand file URIs. The constructor fixes the inputs, using null, NaN and an age of -1 to mark
 * absent values, and each builder emits only the pairs whose values are present.
 * getUrlencodedStreamingParamsString packs the getStreamingParamsValue pairs into one awparams
 * value, then adds appendOblenoRequiredParams and listenerid, and prepareStreamUri joins that to a
 * station URI. prepareAodFileUri instead adds a mode pair and the flat list from
 * getOblenoParamsForAodUrl. Equality and hashing cover every field, including the derived age.
 */
package sg.vallavio.adwizz;

import android.net.Uri;

import java.io.Serializable;
import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import sg.vallavio.audio.PodcastAction;
import sg.vallavio.common.data.UserProfile.Gender;
import sg.vallavio.utils.StringUtils;

public class OblenoParams implements Serializable {

    private static final long serialVersionUID = -800616134589356176L;
    private final String stationId;
    private final Gender gender;

    /**
     * dob feeds both the dob_iso streaming pair and the derived age.
     */
    private final LocalDate dob;
    /**
     * Both arrays are stored as the caller's own arrays, not copies, so later changes by the
     * caller show up in the built strings and in equals.
     */
    private final String[] tags;

    private final String listenerId;
    private final String[] languages;
    /**
     * Gates both the setLanguage pair and the lan pair; languages is ignored while this is false.
     */
    private boolean setLanguage;
    private final String playerId;
    /**
     * Whole years since dob as of the day of construction, or -1 when dob is null; it is never
     * recomputed, so an instance kept past a birthday keeps the old age.
     */
    private final int age;
    /**
     * NaN marks an absent coordinate; builders test with Double.isNaN because NaN never equals
     * itself.
     */
    private final double lat;
    private final double lon;
    private final String playlistId;
    /**
     * Only sent when non-null and non-empty.
     */
    private String agreeGDPR;

    /**
     * Listener-only form: every optional field is null or false and both coordinates are NaN, so
     * age is -1 and the streaming string carries only awparams with companionads:true plus
     * listenerid.
     */
    public OblenoParams(String listenerId) {
        this(listenerId, null, null, null, null, null, false, null, Double.NaN, Double.NaN, null,null);
    }

    public OblenoParams(String listenerId,
                         String stationId,
                         Gender gender,
                         LocalDate dob,
                         String[] tags,
                         String[] languages,
                         boolean setLanguage,
                         String playerId,
                         double lat,
                         double lon, String playlistId,String agreeGDPR) {

        // listenerId is the only required field; every builder appends it, so
        // getOblenoParamsForAodUrl's null check never skips it.
        if (listenerId == null) {
            throw new IllegalArgumentException("invalid params");
        }
        this.listenerId = listenerId;
        this.stationId = stationId;
        this.gender = gender;
        this.dob = dob;
        this.tags = tags;
        this.languages = languages;
        this.setLanguage = setLanguage;
        this.playerId = playerId;
        if (dob != null) {
            // yearsBetween counts only completed years, so a listener turning 30 tomorrow gets 29.
            this.age = Years.yearsBetween(dob, new LocalDate()).getYears();
        } else {
            this.age = -1;
        }
        this.lat = lat;
        this.lon = lon;
        this.playlistId = playlistId;
        this.agreeGDPR = agreeGDPR;
    }

    public String getStationId() {
        return stationId;
    }

    public Gender getGender() {
        return gender;
    }

    public LocalDate getDob() {
        return dob;
    }

    public String[] getTags() {
        return tags;
    }

    public String getListenerId() {
        return listenerId;
    }

    public boolean isSetLanguage() {
        return setLanguage;
    }

    private String getPlayerId() {
        return playerId;
    }

    public int getAge() {
        return age;
    }

    public String getPlaylistId() {
        return playlistId;
    }


    /**
     * Puts innerSeparator between key and value and separator after each pair, with each tag
     * becoming its own tags pair and gender sent as getGenderCode. companionads true is always
     * appended last with no trailing separator, so the result is never empty. Example: stationId
     * "s1", tags {"a","b"}, separator ";" and innerSeparator ":" give
     * stationid:s1;tags:a;tags:b;companionads:true.
     */
    public String getStreamingParamsValue(String separator, String innerSeparator) {
        StringBuilder stringBuilder = new StringBuilder();
        if (stationId != null) {
            stringBuilder.append("stationid").append(innerSeparator).append(stationId).append(separator);
        }
        if (dob != null) {
            stringBuilder.append("dob_iso").append(innerSeparator).append(dob.toString()).append(separator);
        }
        if (gender != null) {
            stringBuilder.append("gender").append(innerSeparator).append(gender.getGenderCode()).append(separator);
        }
        if (tags != null) {
            for (String tag : tags) {
                stringBuilder.append("tags").append(innerSeparator).append(tag).append(separator);
            }
        }
        stringBuilder.append("companionads").append(innerSeparator).append("true");
        return stringBuilder.toString();
    }

    /**
     * Builds the flat pairs shared by the streaming and ad-hoc strings, each followed by '&'
     * except lon, which comes last. The result therefore ends with '&' unless lon is set or
     * nothing is present, which is why callers check the last character before adding listenerid.
     */
    public String appendOblenoRequiredParams() {
        StringBuilder stringBuilder = new StringBuilder();
        if (setLanguage) {
            stringBuilder.append("setLanguage").append("=").append(StringUtils.URLEncode("true")).append("&");
        }
        // lan needs setLanguage as well as a non-empty array; languages {"en","de"} are sent as
        // the encoded text ["en","de"].
        if (setLanguage && languages != null && languages.length > 0) {
            stringBuilder.append("lan")
                    .append("=")
                    .append(getArrayString(languages))
                    .append("&");
        }
        if (stationId != null) {
            stringBuilder.append("aw_0_1st.stationid").append("=").append(StringUtils.URLEncode(stationId)).append("&");
        }
        if (playerId != null) {
            stringBuilder.append("playerid")
                    .append("=")
                    .append(StringUtils.URLEncode(playerId))
                    .append("&");
        }
        // age is -1 when dob was null, so this skips an absent age while still sending 0.
        if (age >= 0) {
            stringBuilder.append("aw_0_1st.age")
                    .append("=")
                    .append(StringUtils.URLEncode(age + ""))
                    .append("&");
        }

        // Here gender goes out as text from getGenderText, while the awparams value uses
        // getGenderCode.
        if (gender != null) {
            stringBuilder.append("aw_0_1st.gender")
                    .append("=")
                    .append(getGenderText(gender))
                    .append("&");
        }
        if (agreeGDPR != null && !agreeGDPR.isEmpty()) {
            stringBuilder.append("aw_0_req.gdpr")
                    .append("=")
                    .append(agreeGDPR)
                    .append("&");
        }
        if (!Double.isNaN(lat)) {
            stringBuilder.append("lat")
                    .append("=")
                    .append(StringUtils.URLEncode(lat + ""))
                    .append("&");
        }
        if (!Double.isNaN(lon)) {
            stringBuilder.append("lon")
                    .append("=")
                    .append(StringUtils.URLEncode(lon + ""));
        }
        return stringBuilder.toString();
    }

    /**
     * Callers pass only a non-null gender; MALE gives "male" and every other value gives "female".
     */
    private String getGenderText(Gender gender) {
        String genderText = "";
        if (gender == Gender.MALE) {
            genderText = "male";
        } else {
            genderText = "female";
        }
        return genderText;
    }


    /**
     * Renders the values as a bracketed, comma-separated list of quoted strings, passing the
     * opening bracket, each quoted item and the closing bracket through URLEncode one piece at a
     * time. For {"en","de"} the pieces are [, "en", with its comma, "de", and ], forming
     * ["en","de"]. An empty array gives only the two brackets, though every caller checks the
     * length first.
     */
    private String getArrayString(String[] arrayString) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringUtils.URLEncode("["));
        for (int i = 0; i < arrayString.length; i++) {
            // Every item except the last carries the comma, so no comma comes before the closing
            // bracket.
            if (i != arrayString.length - 1) {
                stringBuilder.append(StringUtils.URLEncode("\"" + arrayString[i] + "\","));
            } else {
                stringBuilder.append(StringUtils.URLEncode("\"" + arrayString[i] + "\""));
            }
        }
        stringBuilder.append(StringUtils.URLEncode("]"));
        return stringBuilder.toString();
    }

    /**
     * Yields awparams= with the encoded semicolon/colon pair string, then the required pairs, then
     * listenerid. The text handed to URLEncode always holds companionads:true, so the awparams
     * pair and its '&' are always written first.
     */
    public String getUrlencodedStreamingParamsString() {
        StringBuilder stringBuilder = new StringBuilder();
        String oblenoParamsString = StringUtils.URLEncode(getStreamingParamsValue(";", ":"));
        if (!oblenoParamsString.isEmpty()) {
            stringBuilder.append("awparams=").append(oblenoParamsString).append("&");
        }

        stringBuilder.append(appendOblenoRequiredParams());

        // Adds '&' only when the text does not already end with one, which happens when lon closed
        // the required pairs; this avoids both a missing and a doubled separator.
        if (stringBuilder.toString().charAt(stringBuilder.length() - 1) == '&') {
            stringBuilder.append("listenerid=");
        } else {
            stringBuilder.append("&listenerid=");
        }

        stringBuilder.append(StringUtils.URLEncode(listenerId));
        return stringBuilder.toString();
    }

    /**
     * Same assembly as the streaming string but without the awparams key: the pairs use '=' and
     * '&', and the whole pair string goes through URLEncode as one value before the required pairs
     * and listenerid follow.
     */
    public String getUrlencodedAdHocParamsString() {
        StringBuilder stringBuilder = new StringBuilder();
        String oblenoParamsString = StringUtils.URLEncode(getStreamingParamsValue("&", "="));
        if (!oblenoParamsString.isEmpty()) {
            stringBuilder.append(oblenoParamsString).append("&");
        }

        stringBuilder.append(appendOblenoRequiredParams());

        if (stringBuilder.toString().charAt(stringBuilder.length() - 1) == '&') {
            stringBuilder.append("listenerid=");
        } else {
            stringBuilder.append("&listenerid=");
        }

        stringBuilder.append(StringUtils.URLEncode(listenerId));

        return stringBuilder.toString();

    }

    /**
     * Adds the streaming parameters after '?' when the station URI has no query yet and after '&'
     * when it already has one. Android's Uri throws UnsupportedOperationException from
     * getQueryParameterNames on an opaque URI, so stationUri must be hierarchical.
     */
    public Uri prepareStreamUri(Uri stationUri) {
        Uri streamUri;
        if (stationUri.getQueryParameterNames().isEmpty()) {
            streamUri = Uri.parse(stationUri.toString() + "?" + getUrlencodedStreamingParamsString());
        } else {
            streamUri = Uri.parse(stationUri.toString() + "&" + getUrlencodedStreamingParamsString());
        }
        return streamUri;
    }

    /**
     * podcastAction must be non-null, since a switch on a null enum throws NullPointerException.
     * STREAM gives mode=online, DOWNLOAD gives mode=download and any other action falls back to
     * mode=online; the mode pair then precedes the on-demand parameter list, joined with '?' or
     * '&' depending on whether the URI already has a query.
     */
    public Uri prepareAodFileUri(Uri uri, PodcastAction podcastAction) {
        String mode = "";
        switch (podcastAction) {
            case STREAM:
                mode = "mode=" + "online";
                break;
            case DOWNLOAD:
                mode = "mode=" + "download";
                break;
            default:
                mode = "mode=" + "online";

        }

        if (uri.getQueryParameterNames().isEmpty()) {
            uri = Uri.parse(uri.toString() + "?" + mode + "&" + getOblenoParamsForAodUrl());
        } else {
            uri = Uri.parse(uri.toString() + "&" + mode + "&" + getOblenoParamsForAodUrl());
        }

        return uri;
    }

    /**
     * Flat pair list for on-demand file URLs. Unlike appendOblenoRequiredParams it starts with
     * listenerid, sends tags as one encoded array rather than inside awparams, and ends with
     * playlistid when set. Every pair except playlistid is followed by '&'.
     */
    public String getOblenoParamsForAodUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        if (listenerId != null) {
            stringBuilder.append("listenerid")
                    .append("=")
                    .append(StringUtils.URLEncode(listenerId))
                    .append("&");
        }

        if (gender != null) {

            stringBuilder.append("aw_0_1st.gender")
                    .append("=")
                    .append(getGenderText(gender))
                    .append("&");
        }

        if (agreeGDPR != null && !agreeGDPR.isEmpty()) {

            stringBuilder.append("aw_0_req.gdpr")
                    .append("=")
                    .append(agreeGDPR)
                    .append("&");
        }
        if (age >= 0) {
            stringBuilder.append("aw_0_1st.age")
                    .append("=")
                    .append(StringUtils.URLEncode(age + ""))
                    .append("&");
        }

        // Tags go out as a single tags value, e.g. {"rock","pop"} as the encoded ["rock","pop"],
        // not as repeated keys.
        if (tags != null && tags.length > 0) {
            stringBuilder.append("tags")
                    .append("=")
                    .append(getArrayString(tags))
                    .append("&");
        }

        if (setLanguage) {
            stringBuilder.append("setLanguage")
                    .append("=")
                    .append("true")
                    .append("&");
        }
        if (setLanguage && languages != null && languages.length > 0) {
            stringBuilder.append("lan")
                    .append("=")
                    .append(getArrayString(languages))
                    .append("&");
        }

        if (playerId != null) {
            stringBuilder.append("playerid")
                    .append("=")
                    .append(StringUtils.URLEncode(playerId))
                    .append("&");
        }

        if (!Double.isNaN(lat)) {
            stringBuilder.append("lat")
                    .append("=")
                    .append(StringUtils.URLEncode(lat + ""))
                    .append("&");
        }
        if (!Double.isNaN(lon)) {
            stringBuilder.append("lon")
                    .append("=")
                    .append(StringUtils.URLEncode(lon + ""))
                    .append("&");
        }

        // playlistid is the last pair and gets no trailing '&'.
        if (playlistId != null) {
            stringBuilder.append("playlistid")
                    .append("=")
                    .append(playlistId);
        }

        return stringBuilder.toString();
    }


    /**
     * Compares every field: Double.compare treats two NaN coordinates as equal, and Arrays.equals
     * compares array contents. Because age is included, two instances with the same dob built on
     * either side of a birthday are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OblenoParams that = (OblenoParams) o;

        if (age != that.age) return false;
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lon, lon) != 0) return false;
        if (setLanguage != that.setLanguage) return false;
        if (stationId != null ? !stationId.equals(that.stationId) : that.stationId != null)
            return false;
        if (gender != that.gender) return false;
        if (dob != null ? !dob.equals(that.dob) : that.dob != null)
            return false;
        if (!Arrays.equals(tags, that.tags)) return false;
        if (listenerId != null ? !listenerId.equals(that.listenerId) : that.listenerId != null)
            return false;
        if (!Arrays.equals(languages, that.languages)) return false;
        if (playerId != null ? !playerId.equals(that.playerId) : that.playerId != null)
            return false;
        if (playlistId != null ? !playlistId.equals(that.playlistId) : that.playlistId != null)
            return false;
        return agreeGDPR != null ? agreeGDPR.equals(that.agreeGDPR) : that.agreeGDPR == null;

    }

    /**
     * Mixes the same fields as equals with multiplier 31; each double is reduced to an int by
     * XOR-ing the high and low halves of its doubleToLongBits pattern, which maps every NaN to one
     * value so equal NaN coordinates hash alike.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = stationId != null ? stationId.hashCode() : 0;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (dob != null ? dob.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(tags);
        result = 31 * result + (listenerId != null ? listenerId.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(languages);
        result = 31 * result + (playerId != null ? playerId.hashCode() : 0);
        result = 31 * result + age;
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (setLanguage ? 1 : 0);
        result = 31 * result + (playlistId != null ? playlistId.hashCode() : 0);
        result = 31 * result + (agreeGDPR != null ? agreeGDPR.hashCode() : 0);
        return result;
    }
}
