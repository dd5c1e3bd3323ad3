/* Stand-in for the Google Cast framework (play-services-cast-framework, served only beside AndroidX): casting needs a device, so no device is ever found; only the members the app calls. */
package com.google.android.gms.cast.framework;

public class CastOptions {
    public static class Builder {
        public Builder setReceiverApplicationId(String id) {
            return this;
        }

        public CastOptions build() {
            return new CastOptions();
        }
    }
}
