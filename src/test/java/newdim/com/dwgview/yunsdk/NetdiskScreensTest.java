/*
 * Exercises the netdisk screens (the file picker, the upload and download screens) and
 * UserInfoTools against a NetdiskApp installed into the Robolectric app before each test. Files
 * are written either to the emulated external storage or to the netdisk's cloud folder. Most flows
 * go through answer: a user step makes the screen add an onStart row, the netdisk serves the
 * pending request, and the newest row is the Session holding its action, files and error code.
 * setUp also clears HandlerFileCache so cached uploads from one test don't show in another. The
 * remaining helpers build rows through each list's adapter and read and write UTF-8 files.
 */
package newdim.com.dwgview.yunsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.sdk.NetDiskSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import newdim.com.dwgview.Hosts;
import newdim.com.dwgview.R;
import standin.NetdiskApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetdiskScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's external storage root; the picker lists it and uploads read from it.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private NetdiskApp netdisk;

    @Before
    public void setUp() throws Exception {
        // The host that installed this app gave it a signature, which the SDK's requests carry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("dwgview certificate".getBytes())};
        netdisk = NetdiskApp.install(app, 435);
        HandlerFileCache.clear();
    }

    @Test
    public void filePickerBrowsesFiltersAndReturnsTheCheckedFile() throws Exception {
        write(new File(root, "plans/floor.dwg"), "dwg");
        write(new File(root, "plans/notes.txt"), "txt");
        write(new File(root, "site.dwg"), "dwg");
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class,
                new Intent().putExtra("ext", "dwg")).setup().get();
        ListView list = picker.findViewById(R.id.select_file_list);
        // With ext set to dwg, the root lists the plans folder, then site.dwg.
        assertEquals("[plans, site.dwg]", names(list));
        list.performItemClick(row(list, 0), 0, 0);
        // Inside plans only floor.dwg shows; the extension filter hides notes.txt.
        assertEquals("[floor.dwg]", names(list));
        // Back inside a folder goes up one level instead of closing the picker.
        picker.onBackPressed();
        assertEquals("[plans, site.dwg]", names(list));
        assertFalse(picker.isFinishing());

        // After reopening plans, select with nothing checked only shows a toast and keeps the
        // picker open.
        list.performItemClick(row(list, 0), 0, 0);
        picker.findViewById(R.id.do_select).performClick();
        assertEquals("请选择文件！", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        ((SelectFileActivity.ViewHolder) row(list, 0).getTag()).mCheckBox.performClick();
        // With the first row's box checked, select finishes the picker with RESULT_CODE and a
        // one-item list holding the file's full path under KEY_FILES.
        picker.findViewById(R.id.do_select).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(SelectFileActivity.RESULT_CODE, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(new File(root, "plans/floor.dwg").getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(SelectFileActivity.KEY_FILES));

        // A folder that can't be listed, such as storage that is gone, shows no rows.
        Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        // Reverse order deletes each file before its folder, so the whole tree, root included, is
        // gone before the new picker opens.
        list = Robolectric.buildActivity(SelectFileActivity.class).setup().get().findViewById(R.id.select_file_list);
        assertEquals(0, list.getCount());
    }

    @Test
    public void backingOutOfThePickerUploadsNothing() {
        ActivityController<UploadActivity> controller = Robolectric.buildActivity(UploadActivity.class).setup();
        UploadActivity screen = controller.get();
        screen.findViewById(R.id.upload).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, opened).setup().get();
        // At the top level, back finishes the picker instead of going up.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled pick starts no activity and binds no service, so no upload begins.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        controller.destroy();
    }

    @Test
    public void uploadKeepsOrOverlaysQueriesAndReuploadsFromTheCache() throws Exception {
        File plan = write(new File(root, "plan.dwg"), "v1");
        // Where the netdisk keeps plan.dwg once uploaded, under the app's folder in the cloud.
        File inCloud = new File(netdisk.cloud, "apps/newdim.com.dwgview/plan.dwg");
        ActivityController<UploadActivity> controller = Robolectric.buildActivity(UploadActivity.class).setup();
        UploadActivity screen = controller.get();
        ListView rows = screen.findViewById(R.id.upload_info_list);

        // With the default strategy the file goes to its plain name; the serverPath and the cloud
        // copy's content confirm it.
        Session first = answer(screen, rows, () -> pick(screen, plan));
        assertEquals(NetDiskSDK.ACTION_UPLOAD, first.mAction);
        assertEquals("/apps/newdim.com.dwgview/plan.dwg", first.mFileInfos.get(0).serverPath);
        assertEquals("v1", read(inCloud));
        // With make-copy checked, uploading the same file again gets the (1) suffix instead of
        // replacing it.
        screen.findViewById(R.id.conflict_strategy_make_copy).performClick();
        Session copy = answer(screen, rows, () -> pick(screen, plan));
        assertEquals("/apps/newdim.com.dwgview/plan(1).dwg", copy.mFileInfos.get(0).serverPath);
        // Newest rows come first and each step adds an onStart row and an answer row, so the
        // copy's answer sits at 0 and the first upload's answer at 2.
        assertEquals(Arrays.asList(copy, first), Arrays.asList(rows.getItemAtPosition(0), rows.getItemAtPosition(2)));

        // The query button on the first upload's row asks about that upload and carries the same
        // file list.
        Session query = answer(screen, rows, () -> button(rows, first, R.id.query).performClick());
        assertEquals(NetDiskSDK.ACTION_UPLOAD_QUERY, query.mAction);
        assertEquals(first.mFileInfos, query.mFileInfos);

        // Re-uploading a cached file overlays it, whichever strategy is checked.
        write(plan, "v2");
        // The first cached entry goes up as one file, and the cloud copy now reads v2.
        assertEquals(1, answer(screen, rows, () -> reupload(screen)).mFileInfos.size());
        assertEquals("v2", read(inCloud));
        assertTrue(plan.delete());
        // With the local file deleted, the re-upload's answer carries FILE_INVALID and the screen
        // shows it in a toast.
        Session failed = answer(screen, rows, () -> reupload(screen));
        assertEquals(NetdiskApp.FILE_INVALID, failed.mErrorCode);
        assertEquals("Error code :" + NetdiskApp.FILE_INVALID, ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void previewAndDownloadTheCheckedCategoriesThenQueryThem() throws Exception {
        write(new File(netdisk.cloud, "photos/site.jpg"), "jpeg");
        write(new File(netdisk.cloud, "plans/floor.dwg"), "dwg");
        write(new File(netdisk.cloud, "music/song.mp3"), "mp3");
        // A valid userInfo.json in the app's own external files folder supplies the uid checked in
        // the first request below.
        write(new File(app.getExternalFilesDir(null), "userInfo.json"), "{\"uid\":\"42\",\"username\":\"lin\"}");
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity screen = controller.get();
        ListView rows = screen.findViewById(R.id.download_info_list);

        // Download with no category checked only shows a warning toast.
        screen.findViewById(R.id.multi_download).performClick();
        assertEquals("下载必须选择文件类型，如若不选，则会抛出异常！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.category_image).performClick();
        screen.findViewById(R.id.category_doc).performClick();
        screen.findViewById(R.id.is_has_account).performClick();
        // Image and document are checked, music is not, so song.mp3 stays out and the preview
        // holds two files, image first.
        Session preview = answer(screen, rows, () -> screen.findViewById(R.id.single_downlod).performClick());
        assertEquals(NetDiskSDK.ACTION_PREVIEW, preview.mAction);
        assertEquals("/photos/site.jpg", preview.mFileInfos.get(0).serverPath);
        assertEquals("/plans/floor.dwg", preview.mFileInfos.get(1).serverPath);
        assertEquals(2, preview.mFileInfos.size());
        // With is_has_account checked, the first request the netdisk saw carries the uid from
        // userInfo.json.
        assertEquals("42", netdisk.requests.get(0).getJSONObject("userinfo").getString("uid"));

        Session download = answer(screen, rows, () -> screen.findViewById(R.id.multi_download).performClick());
        assertEquals(NetDiskSDK.ACTION_DOWNLOAD, download.mAction);
        // The download writes each file to a local path; the second holds floor.dwg's cloud
        // content.
        assertEquals("dwg", read(new File(download.mFileInfos.get(1).localPath)));

        // Query on a row sends the query action that matches that row's action: preview gives
        // preview-query, and download gives download-query with the same files.
        Session previewed = answer(screen, rows, () -> button(rows, preview, R.id.query).performClick());
        assertEquals(NetDiskSDK.ACTION_PREVIEW_QUERY, previewed.mAction);
        Session progress = answer(screen, rows, () -> button(rows, download, R.id.query).performClick());
        assertEquals(NetDiskSDK.ACTION_DOWNLOAD_QUERY, progress.mAction);
        assertEquals(download.mFileInfos, progress.mFileInfos);

        // The info button pops up a window that shows the row's Session as text.
        button(rows, progress, R.id.info_desc).performClick();
        TextView info = (TextView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(progress.toString(), info.getText().toString());
        controller.destroy();
    }

    @Test
    public void userInfoIsNullWithoutAValidFileInTheAppsFolder() throws Exception {
        // A missing file and a file that isn't JSON give null, and so does a valid file written
        // only to the shared root, which is not read.
        assertNull(UserInfoTools.loadUserInfoFromSDCard(app));
        write(new File(app.getExternalFilesDir(null), "userInfo.json"), "not json");
        assertNull(UserInfoTools.loadUserInfoFromSDCard(app));
        // Any app may write the card's shared root.
        write(new File(root, "userInfo.json"), "{\"uid\":\"42\"}");
        assertNull(UserInfoTools.loadUserInfoFromSDCard(app));
    }

    /** Does the user's step, waits for its onStart row, has the netdisk answer a second later, returns the answer's row. */
    private Session answer(Activity screen, ListView rows, Runnable step) throws Exception {
        // The count taken before the step is the baseline: one more row means onStart arrived, two
        // more means the answer did.
        int count = rows.getCount();
        step.run();
        Hosts.waitFor("onStart", () -> rows.getCount() == count + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The assert requires serve to return true for the pending request.
        assertTrue(netdisk.serve(screen));
        Hosts.waitFor("the answer", () -> rows.getCount() == count + 2);
        // Newest row first, so position 0 is the answer just added.
        return (Session) rows.getItemAtPosition(0);
    }

    private static void pick(UploadActivity screen, File file) {
        screen.findViewById(R.id.upload).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // Skips the picker screen by handing the upload screen a picker result that holds only
        // this path.
        shadowOf(screen).receiveResult(picker, SelectFileActivity.RESULT_CODE, new Intent().putStringArrayListExtra(
                SelectFileActivity.KEY_FILES, new ArrayList<>(Collections.singletonList(file.getPath()))));
    }

    private static void reupload(UploadActivity screen) {
        screen.findViewById(R.id.update).performClick();
        // The update dialog's custom view holds the cached-file list as its first child; clicking
        // its first row re-uploads that file.
        LinearLayout view = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ListView cached = (ListView) view.getChildAt(0);
        cached.performItemClick(row(cached, 0), 0, 0);
    }

    private static View button(ListView rows, Session session, int id) {
        int position = 0;
        // Finds the row holding this exact Session object, compared by identity, not equals.
        while (rows.getItemAtPosition(position) != session) {
            position++;
        }
        return row(rows, position).findViewById(id);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so its tag and listeners are
        // the ones the adapter sets for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((File) list.getItemAtPosition(i)).getName());
        }
        return names.toString();
    }

    private static File write(File file, String text) throws IOException {
        // Creates missing parent folders first, then writes the text as UTF-8, replacing any
        // existing content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
