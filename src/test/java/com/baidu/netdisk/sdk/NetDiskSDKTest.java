/*
 * Robolectric tests of NetDiskSDK against a netdisk app that NetdiskApp installs into the package
 * manager with a given version and a cloud folder of files. Each test sends one or more requests
 * from the UploadActivity built in setUp and waits with Hosts.waitFor, which idles the main looper
 * until the callback has logged enough events. Results, starts and errors all end in the shared
 * events list as strings, in arrival order, and returned files gather in files. The SDK is a
 * singleton shared by all tests; tearDown destroys the screen, which releases its binding between
 * tests.
 */
package com.baidu.netdisk.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.baidu.netdisk.open.FileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import newdim.com.dwgview.Hosts;
import newdim.com.dwgview.yunsdk.BaiduYunEntryActivity;
import newdim.com.dwgview.yunsdk.UploadActivity;
import standin.NetdiskApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetDiskSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered log of callbacks as "start <action>", "event <action>" or "error <code>"; tests wait
     * on its size to know that a callback has arrived.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Collects the FileInfo lists from every onEvent call of the test.
     */
    private final List<FileInfo> files = new ArrayList<>();
    private final ResultCallBack callback = new ResultCallBack() {
        @Override
        public void onStart(String action, String sessionId) {
            events.add("start " + action);
        }

        @Override
        public void onEvent(String sessionId, String action, List<FileInfo> fileInfos) {
            files.addAll(fileInfos);
            events.add("event " + action);
        }

        @Override
        public void onError(String sessionId, int errorCode) {
            events.add("error " + errorCode);
        }
    };
    /**
     * The UploadActivity passed as the context of every request; setUp creates it and tearDown
     * destroys it.
     */
    private ActivityController<UploadActivity> screen;

    @Before
    public void setUp() {
        // The host that installed this app gave it a signature, which the SDK's requests carry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("dwgview certificate".getBytes())};
        // setup() runs the activity through create, start and resume, so requests start from a
        // resumed screen.
        screen = Robolectric.buildActivity(UploadActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The screen's onDestroy releases the SDK's binding, so the next test binds its own netdisk.
        screen.destroy();
    }

    @Test
    public void fileListGivesTheChosenCategoriesWithTheirDlinks() throws Exception {
        // Version 435 is one the SDK accepts; missingOrOldNetdiskGivesOnErrorWithoutBinding shows
        // 434 refused.
        NetdiskApp netdisk = NetdiskApp.install(app, 435);
        write(new File(netdisk.cloud, "photos/site.jpg"), "jpeg");
        write(new File(netdisk.cloud, "plans/floor.dwg"), "dwg");
        // Only FileCategory.IMAGE is asked for, so of the two files in the cloud folder only the
        // jpg should come back.
        NetDiskSDK.getInstance().getFileList(screen.get(), Collections.singletonList(FileCategory.IMAGE),
                ChooseType.MULTIPLE, LinkQuantity.ALL, null, null, callback);
        // onStart arrives before the netdisk answers; the answer only comes once serve runs on the
        // next line.
        Hosts.waitFor("onStart", () -> events.size() == 1);
        // serve must report true for this screen's request; the wait below then sees onEvent.
        assertTrue(netdisk.serve(screen.get()));
        Hosts.waitFor("onEvent", () -> events.size() == 2);
        assertEquals(Arrays.asList("start " + NetDiskSDK.ACTION_GET_LIST, "event " + NetDiskSDK.ACTION_GET_LIST), events);
        assertEquals(1, files.size());
        // serverPath is the file's path under the cloud folder with a leading slash.
        assertEquals("/photos/site.jpg", files.get(0).serverPath);
        // dlink is a file URI; reading it gives the file's own bytes, "jpeg".
        assertEquals("jpeg", new String(Files.readAllBytes(Paths.get(URI.create(files.get(0).dlink))), "UTF-8"));
    }

    @Test
    public void handOverIsTakenOnlyFromTheInstalledNetdisk() throws Exception {
        NetdiskApp netdisk = NetdiskApp.install(app, 435);
        write(new File(netdisk.cloud, "plans/floor.dwg"), "dwg");
        // A UID other than the netdisk's, with the right signature.
        netdisk.handOver(NetdiskApp.UID + 1, NetdiskApp.SIGNATURE, "/plans/floor.dwg");
        // The netdisk's UID with a signature other than NetdiskApp.SIGNATURE.
        netdisk.handOver(NetdiskApp.UID, "forged".getBytes(), "/plans/floor.dwg");
        netdisk.handOver(NetdiskApp.UID, NetdiskApp.SIGNATURE, "/plans/floor.dwg");
        Intent[] opened = new Intent[1];
        // getNextStartedActivity pops the first started intent; it must be the entry screen.
        Hosts.waitFor("the entry screen", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BaiduYunEntryActivity.class.getName(), opened[0].getComponent().getClassName());
        BaiduYunEntryActivity entry = Robolectric.buildActivity(BaiduYunEntryActivity.class, opened[0]).setup().get();
        // handleIntent turns the entry screen's intent into the handed-over FileInfo list.
        List<FileInfo> handed = NetDiskSDK.getInstance().handleIntent(entry.getIntent());
        assertEquals("/plans/floor.dwg", handed.get(0).serverPath);
        // The dlink is the file URI of the file in the cloud folder.
        assertEquals(new File(netdisk.cloud, "plans/floor.dwg").toURI().toString(), handed.get(0).dlink);
        // After a real wait and a looper idle, no second screen follows, so only one of the three
        // hand-overs opened the entry screen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingOrOldNetdiskGivesOnErrorWithoutBinding() throws Exception {
        // A request without a callback is dropped as well, and the next request still runs.
        NetDiskSDK.getInstance().queryUpload(screen.get(), "session", null, null);
        // No netdisk is installed yet, which gives error -1.
        NetDiskSDK.getInstance().queryUpload(screen.get(), "session", null, callback);
        Hosts.waitFor("onError", () -> events.size() == 1);
        // Version 434 is too old and also gives -1.
        NetdiskApp.install(app, 434);
        NetDiskSDK.getInstance().queryUpload(screen.get(), "session", null, callback);
        Hosts.waitFor("onError", () -> events.size() == 2);
        assertEquals(Arrays.asList("error -1", "error -1"), events);
        // Neither failure left a service connection bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Once a current version is installed, the same screen reaches it.
        NetdiskApp.install(app, 435);
        NetDiskSDK.getInstance().queryUpload(screen.get(), "session", null, callback);
        Hosts.waitFor("onStart", () -> events.size() == 3);
        assertEquals("start " + NetDiskSDK.ACTION_UPLOAD_QUERY, events.get(2));
    }

    @Test
    public void noActivityForTheActionGivesOnError() throws Exception {
        NetdiskApp.install(app, 435);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no installed
        // activity resolves a started intent; the SDK turns that into error -2.
        shadowOf(app).checkActivities(true);
        NetDiskSDK.getInstance().queryUpload(screen.get(), "session", null, callback);
        Hosts.waitFor("onError", () -> !events.isEmpty());
        assertEquals(Collections.singletonList("error -2"), events);
    }

    @Test
    public void netdiskServiceWithoutABinderGivesOnError() throws Exception {
        NetdiskApp.install(app, 435);
        // The netdisk's OpenService binds with a null binder, which the SDK reports as error -1.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(NetdiskApp.PACKAGE, NetdiskApp.PACKAGE + ".open.service.OpenService"), null);
        NetDiskSDK.getInstance().queryUpload(screen.get(), "session", null, callback);
        Hosts.waitFor("onError", () -> !events.isEmpty());
        assertEquals(Collections.singletonList("error -1"), events);
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders first; Files.write then creates or overwrites the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
