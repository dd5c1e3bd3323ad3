/* Stand-in for the Google Cast framework (play-services-cast-framework, served only beside AndroidX): casting needs a device, so no device is ever found; only the members the app calls. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();
    /** Loads the OptionsProvider named by the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data. */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String name = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
                OptionsProvider provider = (OptionsProvider) Class.forName(name).newInstance();
                provider.getCastOptions(context);
                instance = new CastContext();
            } catch (Exception e) {
                throw new IllegalStateException("no cast options provider", e);
            }
        }
        return instance;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** No device ever turns up, so the cast state never changes. */
    public void addCastStateListener(CastStateListener listener) {
    }

    public void removeCastStateListener(CastStateListener listener) {
    }
}
