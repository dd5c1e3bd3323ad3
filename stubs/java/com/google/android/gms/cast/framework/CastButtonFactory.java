/* Stand-in for the Google Cast framework (play-services-cast-framework, served only beside AndroidX): casting needs a device, so no device is ever found; only the members the app calls. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }
}
