/*
 * Hands one URL to the system DownloadManager. The constructor only stores the context and URL,
 * and startDownload then builds and enqueues a request that saves the file in the public Downloads
 * directory. The request allows Wi-Fi or mobile data but not roaming, and shows a notification
 * during and after the download.
 */
package com.galrenor.menatracks.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadTask {

    Context context;
    String url = "";
    DownloadManager  downloadManager ;

    public DownloadTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * The manager is fetched here, so the field stays null until the first call. For a URL ending
     * in "/files/report.pdf", both title and file name are "report.pdf"; a URL without '/' is used
     * whole, since lastIndexOf gives -1 and substring starts at 0.
     */
    public void startDownload() {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String pictureFolder = Environment.DIRECTORY_PICTURES+"/MenaTracks/";
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file name is the last path segment of the URL
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI| DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(url.substring(url.lastIndexOf('/') + 1))
                .setDescription("").setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                , url.substring(url.lastIndexOf('/') + 1));
        // Keeps the notification visible while running and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);

    }
}
