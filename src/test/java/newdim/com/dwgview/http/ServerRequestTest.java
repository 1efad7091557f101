/*
 * Runs the app's Volley requests and its error log against a local WebServer, then checks what the
 * server received and what the shared keepAnswer callback recorded. setUp starts the server and a
 * fresh request queue before each test. tearDown stops both and turns NSLog's static switch back
 * on, because one test turns it off. Tests wait with Hosts.waitFor until the server or the answer
 * shows a value before asserting.
 */
package newdim.com.dwgview.http;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import newdim.com.dwgview.Hosts;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.http.unit.DeviceUtility;
import newdim.com.dwgview.untils.NSLog;
import standin.WebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    private WebServer server;
    private RequestQueue queue;
    /**
     * One-element array so the anonymous callback can store the outcome; it stays null until a
     * response arrives, which is the condition the waits poll for.
     */
    private final String[] answer = new String[1];

    /**
     * Shared by every request here: success keeps the body, and failure stores the marker "failed"
     * that the last test checks for.
     */
    private final NSVolleyResponseContent keepAnswer = new NSVolleyResponseContent() {
        @Override
        public void responseSuccess(String result) {
            answer[0] = result;
        }

        @Override
        public void responseFail() {
            answer[0] = "failed";
        }
    };

    @Before
    public void setUp() throws Exception {
        server = WebServer.start();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop();
        NSLog.LOG_SWITCH = true;
    }

    @Test
    public void errorReportReachesTheErrorLogServer() throws Exception {
        NSLog.my_error("打开图纸失败 drawing 7");
        Hosts.waitFor("the error report", () -> server.errorMessages.contains("打开图纸失败 drawing 7"));

        // A null message and a message sent with the switch off must both send nothing, so the
        // count stays at 1; the sleep gives a stray report time to arrive.
        NSLog.my_error(null);
        NSLog.LOG_SWITCH = false;
        NSLog.my_error("not sent");
        Thread.sleep(300);
        assertEquals(1, server.errorMessages.size());
    }

    @Test
    public void signedGetIsAccepted() throws Exception {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("type", "1");
        // ConcurrentHashMap doesn't fix the order of its entries, so the pattern accepts both
        // orders. Spaces become %20, not +, and &, = and the Chinese character are percent-encoded
        // as UTF-8.
        assertEquals(ConfigInfo.URL_GetPageInfo + "?type=1", NSVolleyGet.createHttpGetUrl(ConfigInfo.URL_GetPageInfo, params));
        params.put("data", "a b&c=图");
        assertTrue(NSVolleyGet.createHttpGetUrl(ConfigInfo.URL_GetPageInfo, params)
                .matches(".*\\?(type=1&data=a%20b%26c%3D%E5%9B%BE|data=a%20b%26c%3D%E5%9B%BE&type=1)"));

        queue.add(new NSVolleyGet(ConfigInfo.URL_GetPageInfo, params, keepAnswer));
        Hosts.waitFor("the answer", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"sourceURL\":\"https://drawings.example/home.html\""));
        // The request carries DeviceUtility's user agent and asks for gzip; an empty refused list
        // means the server turned nothing away.
        assertEquals(new DeviceUtility().getCurrentUserAgent(), server.lastHeaders.get("user-agent").get(0));
        assertEquals("gzip", server.lastHeaders.get("Accept-Encoding").get(0));
        assertTrue(server.refused.isEmpty());
    }

    @Test
    public void signedPostSendsItsParamsAsTheForm() throws Exception {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("userID", "7");
        params.put("mobileInfo", "Pixel 9");
        queue.add(new NSVolleyPost(ConfigInfo.URL_SetUserMobileInfo, params, keepAnswer));
        Hosts.waitFor("the answer", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"code\":\"1\""));
        // The POST params reach the server as form fields, recorded as its first device report.
        Map<String, String> report = server.deviceReports.get(0);
        assertEquals("7", report.get("userID"));
        assertEquals("Pixel 9", report.get("mobileInfo"));
        assertTrue(server.refused.isEmpty());
    }

    @Test
    public void failedRequestReachesResponseFail() throws Exception {
        // A path the server doesn't serve makes the request fail, so the callback's responseFail
        // runs.
        queue.add(new NSVolleyGet(ConfigInfo.URL_HEAD_BASE + "api/common/NoSuchApi", null, keepAnswer));
        Hosts.waitFor("the failure", () -> answer[0] != null);
        assertEquals("failed", answer[0]);
    }
}
