package sg.vallavio.laylio.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import sg.vallavio.ExceptionLogger;
import sg.vallavio.config.sync.ConfigSyncAdapter;
import sg.vallavio.laylio.common.sync.LaylioSyncer;
import sg.vallavio.laylio.common.sync.SyncAdapterCrashlyticsLogger;

/**
 * Runs the LaylioSyncer whenever the system syncs the app's account.
 */
public class Laylio1ConfigSyncAdapter extends ConfigSyncAdapter {
  private final LaylioSyncer syncer;
  private final ExceptionLogger logger;

  public Laylio1ConfigSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs, LaylioSyncer syncer) {
    super(context, autoInitialize, allowParallelSyncs);
    this.syncer = syncer;
    this.logger = new SyncAdapterCrashlyticsLogger(context);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    try {
      syncer.sync();
    }
    catch (Exception e) {
      logger.log(e);
      syncResult.stats.numIoExceptions++;
    }
  }
}
