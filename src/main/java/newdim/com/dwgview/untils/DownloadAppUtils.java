/*
 * Queues the update APK with the system DownloadManager into the app's external Downloads folder
 * under the given file name. It leaves the queued id and the file's absolute path in two static
 * fields, so that the completion handling can match the download's id and find the file. When any
 * step throws, the id goes back to -1.
 */
package newdim.com.dwgview.untils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Downloads the update APK through DownloadManager; UpdateAppReceiver installs it when done.
 */
public class DownloadAppUtils {

    /**
     * DownloadManager's id of the update download, -1 while there is none.
     */
    public static long downloadUpdateApkId = -1;
    /**
     * Absolute path of the APK's destination; it stays null until the first call, and a later call
     * overwrites it.
     */
    public static String downloadUpdateApkFilePath;

    public static void downloadForAutoInstall(Context context, String url, String fileName, String title) {
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            if (file.exists()) {
                // The previous file of that name is removed, so the download starts at a fresh
                // path.
                file.delete();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setMimeType("application/vnd.android.package-archive");
            // The notification is shown while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(file));
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Recorded before enqueue, so if enqueue throws, this holds the new path while the id
            // is reset to -1.
            downloadUpdateApkFilePath = file.getAbsolutePath();
            downloadUpdateApkId = manager.enqueue(request);
        } catch (Exception e) {
            downloadUpdateApkId = -1;
            NSLog.e("DownloadAppUtils", e.toString());
        }
    }
}
