/*
 * Handles DownloadManager broadcasts for the update download whose id and file path are kept in
 * DownloadAppUtils. On completion it looks up that download's row: a failed download is removed,
 * while a successful one is opened with the package installer and the current process is then
 * killed. Clicking the download notification removes the clicked downloads. Any exception is
 * printed and swallowed, and the cursor is closed in finally.
 */
package newdim.com.dwgview.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import newdim.com.dwgview.untils.DownloadAppUtils;

public class UpdateAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Cursor c = null;
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Only a non-negative stored id is looked up; otherwise the completion broadcast
                // does nothing.
                if (DownloadAppUtils.downloadUpdateApkId >= 0) {
                    long downloadId = DownloadAppUtils.downloadUpdateApkId;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    c = manager.query(query);
                    // If the query returns no row, nothing happens.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_FAILED) {
                            manager.remove(downloadId);

                        } else if (status == DownloadManager.STATUS_SUCCESSFUL && DownloadAppUtils.downloadUpdateApkFilePath != null){
                            File file=new File(DownloadAppUtils.downloadUpdateApkFilePath);
                            Uri apkUri;
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is required because the activity is started from a
                            // receiver's Context, not from an Activity.
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String packageName=context.getPackageName();
                                apkUri = FileProvider.getUriForFile(context,packageName+".appupadateprovider",file);
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                apkUri = Uri.fromFile(file);
                            }
                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            context.startActivity(install);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                    }
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                // DownloadManager.remove cancels these downloads and deletes their files.
                manager.remove(ids);

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // c stays null when no query ran, for example on a notification click.
            if (c != null) {
                c.close();
            }
        }
    }
}
