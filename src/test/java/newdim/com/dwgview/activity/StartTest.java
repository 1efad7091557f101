/*
 * Robolectric tests of the app's start screens against the web server. MainActivity asks the
 * server for the page of type 1 and opens ViewActivity with it as the url extra, or with
 * ConfigInfo.URL_Home_Page when the answer is missing or empty. Without a network it opens
 * NetOutActivity, whose retry button goes on only once the network is back. Further tests cover
 * ViewActivity's device report, which needs a userID cookie, and the exit dialog of two quick back
 * presses. DataInfo.isNeedUpdateVersion is static: it is false during each test and reset to true
 * afterwards.
 */
package newdim.com.dwgview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import newdim.com.dwgview.Hosts;
import newdim.com.dwgview.R;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import standin.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private WebServer server;

    @Before
    public void setUp() throws Exception {
        server = WebServer.start();
        DataInfo.isNeedUpdateVersion = false;
    }

    @After
    public void tearDown() {
        server.stop();
        DataInfo.isNeedUpdateVersion = true;
    }

    /**
     * Idles the main looper until the activity has started another one and returns that intent,
     * failing after Hosts.waitFor's 10 s.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        Hosts.waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void launcherOpensTheHomePageThatTheServerNames() throws Exception {
        server.pages.put("1", "https://drawings.example/drawings/home.html");
        // Thread snapshot taken before the launcher exists, so only the threads it creates are
        // kept below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity launcher = controller.get();
        Set<Thread> requestThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Keeps only new Volley dispatcher threads, the ones serving the launcher's request queue.
        requestThreads.removeIf(t -> before.contains(t) || !(t instanceof NetworkDispatcher || t instanceof CacheDispatcher));

        Intent opened = nextStarted(launcher);
        assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://drawings.example/drawings/home.html", opened.getStringExtra("url"));
        // The launcher finishes itself once it has opened the page.
        assertTrue(launcher.isFinishing());
        // The launcher's request threads end with it.
        assertFalse(requestThreads.isEmpty());
        controller.destroy();
        // Destroying the launcher must stop its dispatchers; the wait fails if any stays alive.
        Hosts.waitFor("the request threads to end", () -> requestThreads.stream().noneMatch(Thread::isAlive));

        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, opened).setup().get();
        WebView webView = view.findViewById(R.id.webview);
        // ViewActivity loads the url extra in its WebView.
        assertEquals("https://drawings.example/drawings/home.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void badOrEmptyAnswerFallsBackToTheHomePage() throws Exception {
        // No page of type 1 makes the server answer with an error, so the fallback page opens and
        // the error is reported back with the message below.
        server.pages.remove("1");
        Intent opened = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(ConfigInfo.URL_Home_Page, opened.getStringExtra("url"));
        Hosts.waitFor("the error report", () -> server.errorMessages.contains("URL_GetPageInfo error：no page of type 1"));

        // An empty url is treated like a missing one.
        server.pages.put("1", "");
        opened = nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(ConfigInfo.URL_Home_Page, opened.getStringExtra("url"));
    }

    @Test
    public void withoutNetworkTheRetryScreenGoesHomeOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later in the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a network the retry screen is started before setup returns, so no wait is
        // needed.
        Intent netOut = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NetOutActivity.class.getName(), netOut.getComponent().getClassName());

        NetOutActivity retry = Robolectric.buildActivity(NetOutActivity.class, netOut).setup().get();
        retry.findViewById(R.id.online_error_btn_retry).performClick();
        // A real wait and a looper idle give any request time to finish; still offline, no screen
        // opens.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(retry).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.findViewById(R.id.online_error_btn_retry).performClick();
        // With the network restored, the same button opens ViewActivity and the retry screen
        // finishes.
        assertEquals(ViewActivity.class.getName(), nextStarted(retry).getComponent().getClassName());
        assertTrue(retry.isFinishing());
    }

    @Test
    public void viewActivityReportsTheDeviceOfALoggedInUserOnly() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putExtra("url", ConfigInfo.URL_Home_Page);
        Robolectric.buildActivity(ViewActivity.class, intent).setup();
        // Without a userID cookie, nothing is reported even after the wait.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.deviceReports.isEmpty());

        // The cookie on URL_HEAD_BASE marks a logged-in user, whose userID goes into the report.
        CookieManager.getInstance().setCookie(ConfigInfo.URL_HEAD_BASE, "userID=42");
        try {
            Robolectric.buildActivity(ViewActivity.class, intent).setup();
            Hosts.waitFor("the device report", () -> !server.deviceReports.isEmpty());
        } finally {
            // Cookies are cleared so later tests see no logged-in user.
            CookieManager.getInstance().removeAllCookies(null);
        }
        Map<String, String> report = server.deviceReports.get(0);
        assertEquals("42", report.get("userID"));
        assertEquals(DataInfo.getInstance().getPhoneSign(), report.get("uuID"));
        assertEquals(android.os.Build.MODEL, report.get("mobileInfo"));
        assertEquals(android.os.Build.VERSION.RELEASE, report.get("osversion"));
        // The reported system is "Android", and "from" is "2".
        assertEquals("Android", report.get("os"));
        assertEquals("2", report.get("from"));
    }

    @Test
    public void twoBackPressesWithin800msAskBeforeLeaving() throws InterruptedException {
        NetOutActivity activity = Robolectric.buildActivity(NetOutActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // 900 ms is longer than the 800 ms window, so the second press only starts a new count and
        // no dialog opens.
        Thread.sleep(900);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(ShadowDialog.getLatestDialog());

        // The third press comes within 800 ms of the second; it runs under simplified Chinese so
        // the dialog's text matches the literal below, and the default goes back to US afterwards.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } finally {
            Locale.setDefault(Locale.US);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确认退出应用吗?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // Cancel closes the dialog and leaves the activity running.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
