/*
 * Queues a remote image or PDF with the system DownloadManager into a timestamped file under
 * Download/KNOW on external storage, with a notification and a Downloads UI entry. Each call
 * registers a receiver on the given context that checks each completion broadcast against the id
 * returned by enqueue, then unregisters itself and shows a toast. A missing DownloadManager
 * service produces an error toast and stops before any file work. The image method wraps enqueue
 * and registration in a try block, while the PDF method lets those exceptions reach the caller.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.renrirel.knownuggetssdk.AppResources;

import java.io.File;

public class DownloadManagerWrapper {

    public static void downloadImage(final Context context, final String remoteFilePath) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (manager == null) {
            Toast.makeText(context, context.getString(AppResources.string.couldnot_initiate_download), Toast.LENGTH_LONG).show();
            return;
        }

        // For example "/Download/KNOW/image" followed by the current millisecond count and ".jpg";
        // the timestamp keeps successive downloads from sharing a name.
        String savedPath = "/" + Environment.DIRECTORY_DOWNLOADS + "/KNOW/" + "image" + System.currentTimeMillis() + ".jpg";

        Uri downloadUri = Uri.parse(remoteFilePath);
        File rootPath = Environment.getExternalStorageDirectory();

        File localFile = new File(rootPath + savedPath);
        // Any file already at this exact path is removed before the request targets it.
        if (localFile.exists()) {
            localFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Either Wi-Fi or mobile data may carry the transfer, roaming included.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);

        // VISIBILITY_VISIBLE shows the notification while the download is running.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(context.getString(AppResources.string.app_name));
        request.setDescription(context.getString(AppResources.string.downloading_image));
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(localFile));

        try {

            // The returned id is the only link between this request and its completion broadcast.
            final long downloadId = manager.enqueue(request);

            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    // The receiver is one-shot. It ignores completion broadcasts for other
                    // downloads, and unregisters and toasts when this download's id arrives.
                    long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (downloadId == referenceId) {
                        ctxt.unregisterReceiver(this);
                        Toast.makeText(ctxt, "Downloaded", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Registered as exported, since the completion broadcast is sent by the download
            // provider, which is a separate app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }

        } catch (Exception e) {
            // If enqueue or registration throws, the trace is printed and no toast appears; a
            // failed enqueue also means no receiver gets registered.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as downloadImage with a pdf file name and description, but without a try block
     * around enqueue and registration.
     */
    public static void downloadPdf(final Context context, final String remoteFilePath) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (manager == null) {
            Toast.makeText(context, context.getString(AppResources.string.couldnot_initiate_download), Toast.LENGTH_LONG).show();
            return;
        }

        String savedPath = "/" + Environment.DIRECTORY_DOWNLOADS + "/KNOW/" + "pdf" + System.currentTimeMillis() + ".pdf";

        Uri downloadUri = Uri.parse(remoteFilePath);
        File rootPath = Environment.getExternalStorageDirectory();

        File localFile = new File(rootPath + savedPath);
        if (localFile.exists()) {
            localFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(context.getString(AppResources.string.app_name));
        request.setDescription(context.getString(AppResources.string.downloading_pdf));
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(localFile));

        final long downloadId = manager.enqueue(request);
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // A broadcast for any other download leaves the receiver registered, waiting for
                // this download's id.
                if (downloadId == referenceId) {
                    ctxt.unregisterReceiver(this);
                    Toast.makeText(ctxt, "Downloaded", Toast.LENGTH_SHORT).show();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

    }
}
