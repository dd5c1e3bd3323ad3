package com.obleno.sdk.device.info;

/**
 * An enumeration of the possible upload types used in the SDK.
 * <p>Possible values are: TRACKING, SELF_DECLARED, PROFILE, POOLING and DYNAMIC.</p>
 */
public enum  UploadType {
    /**
     * Each constant's label is its string form. POOLING's label is "polling".
     */
    SELF_DECLARED("selfDeclared"), PROFILE("profile"), TRACKING("tracking"), POOLING("polling"), DYNAMIC("dynamic");

    private String label;

    UploadType(String label) {
        this.label = label;
    }


    @Override
    public String toString() {
        return label;
    }
}
