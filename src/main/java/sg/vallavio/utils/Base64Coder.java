package sg.vallavio.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Coder {
    /**
     * Decodes Base64 text to the UTF-8 string it encodes.
     */
    public static String decodeString(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
