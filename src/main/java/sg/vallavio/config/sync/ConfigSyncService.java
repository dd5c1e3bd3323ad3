package sg.vallavio.config.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the system binds to run the sync adapter that a subclass supplies.
 */
public abstract class ConfigSyncService extends Service {
    private ConfigSyncAdapter syncAdapter;

    /**
     * Returns null when the adapter can't be built; the service then hands out no binder.
     */
    public abstract ConfigSyncAdapter getsSyncAdapter();

    @Override
    public void onCreate() {
        super.onCreate();
        syncAdapter = getsSyncAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter == null ? null : syncAdapter.getSyncAdapterBinder();
    }
}
