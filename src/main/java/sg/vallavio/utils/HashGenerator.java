/*
 * Hashes a string's default-charset bytes with MD5 into 32 uppercase hex characters; null or empty
 * input, or a missing MD5 algorithm, gives an empty string.
 */
package sg.vallavio.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGenerator {
    public static String generateMD5Hash(String data) {
        if (data == null || data.isEmpty()) return "";

        String hashString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes());

            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints as ff rather than a
                // negative number.
                sb.append(String.format("%02x", b & 0xff));
            }

            hashString = sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashString;
    }
}
