package com.obleno.sdk;

/**
 * The public name of AdwMetadata.
 */
public class f_2 extends AdwMetadata {
    public f_2(String key, String value) {
        super(key, value);
    }
}
