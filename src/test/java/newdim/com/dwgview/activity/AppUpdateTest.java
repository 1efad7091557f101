/*
 * Robolectric tests of ViewActivity's update check and its download. checkUpdate sets the version
 * and update fields of the web server's release, opens a page and waits until the version request
 * has left the activity's Volley queue, then returns the latest dialog. confirm presses the
 * dialog's button and checks the DownloadManager request that DownloadAppUtils queued. complete
 * sends the download-complete broadcast, which the app's receiver handles.
 * DataInfo.isNeedUpdateVersion and DownloadAppUtils' two fields are static, so they are set before
 * each test and reset after it.
 */
package newdim.com.dwgview.activity;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;

import newdim.com.dwgview.Hosts;
import newdim.com.dwgview.common.ShowLangText;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.ui.UIAlertDialog;
import newdim.com.dwgview.untils.DownloadAppUtils;
import standin.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ViewActivity's update check against the web server's stand-in, the download through
 * DownloadManager as Robolectric gives it, and UpdateAppReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private WebServer server;
    private ViewActivity view;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the storage roots it read first, and the installer URI in the first
        // test must be built from this test's folders.
        Hosts.forgetFileProviderRoots();
        server = WebServer.start();
        // Each test starts with the flag true; confirm shows that confirming the dialog turns it
        // false.
        DataInfo.isNeedUpdateVersion = true;
    }

    @After
    public void restore() {
        server.stop();
        DataInfo.isNeedUpdateVersion = true;
        // The id and path would otherwise carry into the next test.
        DownloadAppUtils.downloadUpdateApkId = -1;
        DownloadAppUtils.downloadUpdateApkFilePath = null;
    }

    /** Opens a page with the server's release at version and update; the dialog shown, if any. */
    private UIAlertDialog checkUpdate(String version, String update) throws Exception {
        // Version "V1.0" opens no dialog, while "v1.1" and "v2.0" do; update "1" gives the forced
        // dialog without cancel and "2" the optional one.
        server.release.put("version", version);
        server.release.put("update", update);
        view = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("url", "https://drawings.example/home.html")).setup().get();
        // The answer has been handled once the activity's queue no longer holds the request.
        Hosts.waitFor("the version answer", () -> {
            boolean[] pending = {false};
            // The filter only notes that a request is still queued and returns false, so nothing
            // is cancelled; once no request is seen, the answer has been handled.
            view.requestQueue.cancelAll(request -> {
                pending[0] = true;
                return false;
            });
            return !pending[0];
        });
        // Null when no dialog was shown, as in sameVersionAsksNothing.
        return (UIAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the dialog; DownloadManager's request for the APK. */
    private ShadowDownloadManager.ShadowRequest confirm(UIAlertDialog dialog) {
        dialog.btn_confirm.performClick();
        assertFalse(DataInfo.isNeedUpdateVersion);
        assertTrue(view.uiProgressDialog.isShowing());
        // The request is found by the id that DownloadAppUtils stored when it was queued.
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(DownloadAppUtils.downloadUpdateApkId);
        assertEquals(server.release.get("downloadURL"), shadowOf(request).getUri().toString());
        // The destination is the path DownloadAppUtils recorded, so the receiver and the request
        // agree on the file.
        assertEquals(DownloadAppUtils.downloadUpdateApkFilePath, shadowOf(request).getDestination().getPath());
        return shadowOf(request);
    }

    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast is delivered on the main looper, so the receiver has run once the looper
        // is idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newVersionDownloadsAndOpensInstaller() throws Exception {
        UIAlertDialog dialog = checkUpdate("v2.0", "2");
        assertEquals(ShowLangText.getLangText("发现新版本,是否下载更新"), dialog.tv_content.getText().toString());
        assertEquals(ShowLangText.getLangText("取消"), dialog.btn_cancel.getText().toString());
        assertEquals(ShowLangText.getLangText("确定"), dialog.btn_confirm.getText().toString());
        // The optional update's dialog can be dismissed.
        assertTrue(shadowOf(dialog).isCancelable());

        // The status is set before the completion broadcast, so the receiver reads a successful
        // download.
        confirm(dialog).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // DownloadAppUtils puts the file, named DWGView.apk here, in the external files Download
        // folder.
        assertTrue(DownloadAppUtils.downloadUpdateApkFilePath.endsWith("/Download/DWGView.apk"));
        complete(DownloadAppUtils.downloadUpdateApkId);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed out as a content URI of the app's FileProvider, with its files root
        // mapped to the external files folder.
        assertEquals("content://newdim.com.dwgview.appupadateprovider/files/Download/DWGView.apk", install.getData().toString());
        // The installer gets read permission on the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // After opening the installer, the app kills its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        assertNull(checkUpdate("V1.0", "1"));
        assertTrue(DataInfo.isNeedUpdateVersion);
    }

    @Test
    public void forcedUpdateWhoseDownloadFails() throws Exception {
        UIAlertDialog dialog = checkUpdate("v1.1", "1");
        assertEquals(ShowLangText.getLangText("发现新版本,请下载更新"), dialog.tv_content.getText().toString());
        // The forced update hides cancel and cannot be dismissed.
        assertEquals(View.GONE, dialog.btn_cancel.getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        confirm(dialog).setStatus(DownloadManager.STATUS_FAILED);
        complete(DownloadAppUtils.downloadUpdateApkId);
        // A failed download is removed from DownloadManager, and no installer opens.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void receiverIgnoresUntrackedAndRemovesClickedDownloads() {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        long first = manager.enqueue(new DownloadManager.Request(Uri.parse("https://drawings.example/a.apk")));
        long second = manager.enqueue(new DownloadManager.Request(Uri.parse("https://drawings.example/b.apk")));
        shadowOf(shadowOf(manager).getRequest(first)).setStatus(DownloadManager.STATUS_FAILED);
        // No update download is tracked, so the completion below matches nothing.
        DownloadAppUtils.downloadUpdateApkId = -1;
        complete(first);
        // The failed but untracked download is left in place.
        assertEquals(2, shadowOf(manager).getRequestCount());

        // A notification click removes every listed download, tracked or not.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{first, second}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).getRequestCount());
    }
}
