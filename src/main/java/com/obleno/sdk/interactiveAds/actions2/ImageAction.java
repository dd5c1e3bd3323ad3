/*
 * Downloads an image through the system DownloadManager into the public Downloads folder and shows
 * it when it finishes. execute chooses the URL, registers downloadReceiver for download-complete
 * broadcasts, enqueues the request and stores its id. For its own id, the receiver queries the
 * download's status, then either sends "downloaded" and opens a viewer or sends "failed". The
 * receiver unregisters itself and completes the action in a finally block, so a successful enqueue
 * completes only after the matching broadcast.
 */
package com.obleno.sdk.interactiveAds.actions2;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.obleno.sdk.csapi.adinfo.vo.interactive.ActionElement;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;
import com.obleno.sdk.interactiveAds.actions.BaseAction;

import java.io.File;

public class ImageAction extends BaseAction {

    /**
     * Holds the id returned by enqueue. The receiver compares each broadcast against it because
     * the same broadcast can arrive for other downloads.
     */
    long downloadId;
    DownloadManager downloadManager;
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields -1.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != id) {
                return;
            }
            try {
                if (downloadId == id)
                {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor cursor = downloadManager.query(query);

                    // The column reads are wrapped so a cursor failure is only logged. status then
                    // stays -1, matches neither switch case, and the finally block still
                    // unregisters and completes.
                    cursor.moveToFirst();
                    int status = -1;
                    String local_uri = null;
                    int reason = -1;
                    try {
                         status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                         local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                         reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                    }
                    catch (Throwable error)
                    {
                        Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Image download BroadcastReceiver cursor error: " + error.getMessage());
                    }
                    switch(status)
                    {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            sendEvent("downloaded");
                            // The viewer gets the content URI from getUriForDownloadedFile plus
                            // FLAG_GRANT_READ_URI_PERMISSION so it can read the file. The local
                            // URI is only checked for presence.
                            if(local_uri != null && !local_uri.isEmpty()) {
                                Intent imageIntent = new Intent();
                                imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageIntent.setAction(Intent.ACTION_VIEW);
                                imageIntent.setDataAndType(downloadManager.getUriForDownloadedFile(id), "image/*");
                                context.startActivity(imageIntent);
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            sendEvent("failed");
                            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Image download failed with reason: " + reason);
                            break;
                    }
                }
            } catch (Throwable error) {
                Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "Image download BroadcastReceiver error: " + error.getMessage());
            }
            finally {
                // Because this runs in finally, a matching broadcast is handled once whatever the
                // outcome. Broadcasts for other ids return before the try and leave the receiver
                // registered.
                context.unregisterReceiver(this);
                complete();
            }
        }
    };

    public ImageAction(ActionElement actionElement) {
        super(actionElement);
    }

    /**
     * Reduces the URI's last path segment to a bare file name used under Downloads. Example:
     * "a/b/pic.png" gives "pic.png". Null, empty, "." or ".." give null.
     */
    private static String downloadFileName(String segment) {
        if (segment == null) {
            return null;
        }
        String name = new File(segment).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }

    @Override
    public void execute(Context context) {

        // && binds tighter than ||, so there are two separate rejection cases. The first is
        // "passFileURL" present without "fallbackImageURL". The second is "passFileURL" absent
        // without "imageURL".
        if(action.getParams().containsKey("passFileURL") && !action.getParams().containsKey("fallbackImageURL") ||
                !action.getParams().containsKey("passFileURL") && !action.getParams().containsKey("imageURL"))
        {
            Logger.log(LoggingBehavior.ERRORS, "InteractiveAds", "imageURL missing");
            finishWithEvent("error");
            return;
        }

        // With "passFileURL" present the action runs as a pass-file fallback and downloads
        // "fallbackImageURL"; otherwise it downloads "imageURL".
        String urlString = action.getParams().containsKey("passFileURL") ? action.getParams().get("fallbackImageURL") : action.getParams().get("imageURL");

        Uri uri = Uri.parse(urlString);

        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            // The receiver is registered before enqueue, so a download that completes quickly is
            // not missed.
            context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(uri.getLastPathSegment()));

            request.setTitle(action.getParams().containsKey("imageTitle") ? action.getParams().get("imageTitle") : uri.getLastPathSegment());
            if (action.getParams().containsKey("imageDescription"))
                request.setDescription(action.getParams().get("imageDescription"));

            downloadId = downloadManager.enqueue(request);
            sendEvent("started");
        }
        catch (Exception ex)
        {
            // Any exception during registration or request setup is reported as a missing storage
            // permission and finishes with "error".
            Logger.log(LoggingBehavior.DEVELOPER_ERRORS, "InteractiveAds", "Missing permission: " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
            finishWithEvent("error");
        }
    }
}
