package sg.vallavio;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;

/**
 * Looks up podcast files that the system's DownloadManager has downloaded; a download is titled
 * with its item's UUID.
 */
public class DownloadManagerOps {

    private final DownloadManager downloadManager;

    public DownloadManagerOps(Context context) {
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The local URI of the finished download for the UUID, or a Failure when there is none.
     */
    public Result<String> getLocalUriByUUID(String uuid) {
        if (downloadManager == null || uuid == null) {
            return new Failure<>();
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
        if (cursor == null) {
            return new Failure<>();
        }
        try {
            while (cursor.moveToNext()) {
                if (uuid.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)))) {
                    return new Success<>(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                }
            }
        } finally {
            cursor.close();
        }
        return new Failure<>();
    }
}
