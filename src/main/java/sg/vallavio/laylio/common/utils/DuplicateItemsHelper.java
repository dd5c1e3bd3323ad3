/*
 * Detects playlist items already present in a play queue and shows a confirm dialog built from the
 * title, message and button labels given to the constructor. The checks compare each queue entry's
 * playlist item to the candidates with equals, and the dialog methods only display; acting on the
 * answer is left to the listeners the caller passes.
 */
package sg.vallavio.laylio.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import sg.vallavio.audio.PlayQueueItem;
import sg.vallavio.config.playlists.PlaylistItem;
import sg.vallavio.utils.UnmodifiableList;

public class DuplicateItemsHelper {

    private Context context;

    private String dialogTitle;
    private String dialogMsg;
    private String dialogPositiveButtonLabel;
    private String dialogNegativeButtonLabel;

    public DuplicateItemsHelper(Context context,
                                String dialogTitle,
                                String dialogMsg,
                                String dialogPositiveButtonLabel,
                                String dialogNegativeButtonLabel) {
        this.context = context;
        this.dialogTitle = dialogTitle;
        this.dialogMsg = dialogMsg;
        this.dialogPositiveButtonLabel = dialogPositiveButtonLabel;
        this.dialogNegativeButtonLabel = dialogNegativeButtonLabel;
    }

    /**
     * Linear scan that returns true at the first equal item; an empty queue gives false.
     */
    public boolean itemExistsInQueue(UnmodifiableList<PlayQueueItem> queue, PlaylistItem itemToCheck) {
        for (PlayQueueItem playQueueItem: queue) {
            if (playQueueItem.getPlaylistItem().equals(itemToCheck)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any one of itemsToCheck is queued, not only if all are; every queue entry is
     * compared with every candidate, and an empty list on either side gives false.
     */
    public boolean itemExistsInQueue(UnmodifiableList<PlayQueueItem> queue, List<PlaylistItem> itemsToCheck) {
        for (PlayQueueItem playQueueItem: queue) {
            for (PlaylistItem itemToCheck : itemsToCheck) {
                if (playQueueItem.getPlaylistItem().equals(itemToCheck)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * AlertDialog needs a context that can host a window, such as an Activity, for show() to
     * succeed.
     */
    public void showDuplicateItemDialog(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMsg)
                        .setPositiveButton(dialogPositiveButtonLabel, positiveListener)
                        .setNegativeButton(dialogNegativeButtonLabel, negativeListener)
                        .show();
    }

    public void showDuplicateItemDialog(DialogInterface.OnClickListener positiveListener) {
        // The default negative action only closes the dialog and does nothing else.
        showDuplicateItemDialog(positiveListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }
}
