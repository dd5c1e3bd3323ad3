/*
 * Supplies the Cast framework's options, which name a fixed receiver application ID and add no
 * further session providers.
 */
package sg.vallavio.laylio;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // This receiver ID picks the app that Cast sessions launch on the receiver.
        return new CastOptions.Builder().setReceiverApplicationId("CC1AD845")
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
