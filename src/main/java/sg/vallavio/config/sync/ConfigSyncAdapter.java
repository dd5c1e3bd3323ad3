package sg.vallavio.config.sync;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;

/**
 * Base of the sync adapters that pull the product's configuration and content.
 */
public abstract class ConfigSyncAdapter extends AbstractThreadedSyncAdapter {
    public ConfigSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }
}
