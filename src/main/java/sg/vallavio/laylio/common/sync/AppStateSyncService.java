package sg.vallavio.laylio.common.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Asks the system to sync the app's account through its sync adapter while the app runs. With
 * "sync.maintain.process" the service stays started, so the process lives on for the periodic
 * syncs; without it the service stops once the request is made.
 */
public class AppStateSyncService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent: keep running as before.
        if (intent == null) {
            return START_STICKY;
        }
        Account account = new Account(intent.getStringExtra("sync.account.name"), intent.getStringExtra("sync.account.type"));
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, intent.getStringExtra("sync.authority.contentproviders"), extras);

        if (intent.getBooleanExtra("sync.maintain.process", false)) {
            return START_STICKY;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
