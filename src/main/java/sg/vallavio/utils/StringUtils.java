/*
 * String helpers for null and empty checks, URL percent-encoding and decoding in UTF-8, and
 * conversions that tolerate null.
 */
package sg.vallavio.utils;

import java.net.URL;

public class StringUtils {

    /*
        Returns true if String is null or empty
     */
    public static boolean IsNullOrEmpty(String... vals)
    {
        if (vals.length == 0)
        {
            // null case
            return vals[0] == null || StringUtils.IsEmpty(vals[0]);
        }

        // Returns true as soon as any argument is null or empty, so false needs every argument to
        // be non-empty.
        for (String val : vals)
        {
            if (val == null || StringUtils.IsEmpty(val))
            {
                return true;
            }
        }

        return false;
    }
    /**
     * Returns true if string is empty, i.e. has a length of zero
     * Returns false for null.
     */
    public static boolean IsEmpty(String value) {
        // Only the empty string returns true; the length check gives the same result as the equals
        // check.
        return value != null && (("".equals(value)) || (value.length() == 0));
    }

    public static String URLEncode(String val)
    {
        try
        {
            // URLEncoder form-encodes, turning a space into +, keeping * and turning ~ into %7E.
            // The replaces change that into percent-encoding, so "a b*~" becomes "a%20b%2A~". A
            // literal + is already %2B, so only spaces are affected.
            return java.net.URLEncoder.encode(val, "UTF8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException ex)
        {
            return val;
        }
    }

    public static String URLDecode(String val)
    {
        try
        {
            // Turns + into a space, so it reverses both URLEncode and plain form-encoding.
            return java.net.URLDecoder.decode(val, "UTF8");
        } catch (java.io.UnsupportedEncodingException ex)
        {
            return val;
        }
    }

    public static String getUrlString(URL url)
    {
        if (url == null)
        {
            return null;
        }

        return url.toString();
    }

    public static String EmptyIfNull(String toCheck)
    {
        return toCheck == null ? "" : toCheck;
    }

}
