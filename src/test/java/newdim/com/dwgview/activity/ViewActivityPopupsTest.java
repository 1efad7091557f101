/*
 * Robolectric tests of the popups that ViewActivity opens for its page. showInput calls the
 * page-facing object registered as "app" in the WebView, and the popup's result returns as the
 * script appResult(0, result, text): 1 with the typed text, the voice's length in milliseconds
 * with the file path, or -1 with "" when the popup is closed. Voice runs through a long press that
 * opens DialogManager's dialog; releasing too soon, sliding off or a recorder that cannot start
 * sends nothing. The file chooser's popup picks a picture from the album or the camera and gives
 * the page's ValueCallback the URIs, or null when closed.
 */
package newdim.com.dwgview.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import newdim.com.dwgview.Hosts;
import newdim.com.dwgview.R;
import newdim.com.dwgview.common.ShowLangText;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.RequestCode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The popups that the page opens: text/voice input with its result back to the page, and the
 * picture source of the page's file input.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityPopupsTest {

    private ViewActivity activity;
    private WebView webView;
    private PopupWindow popup;

    @Before
    public void setUp() throws Exception {
        // FileProvider's cached roots would point at an earlier test's folders, and the camera's
        // output URI is built from them.
        Hosts.forgetFileProviderRoots();
        // A device's mounted storage, where ConfigInfo puts the voice folder when it first loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataInfo.isNeedUpdateVersion = false;
        // Built without an intent, so no url extra is given.
        activity = Robolectric.buildActivity(ViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    private View showInput(int type, String text) throws Exception {
        Object app = shadowOf(webView).getJavascriptInterface("app");
        // The object is called by reflection, with the same int and String arguments the page
        // would pass.
        app.getClass().getMethod("showInput", int.class, String.class).invoke(app, type, text);
        return shownPopup();
    }

    private View shownPopup() {
        // Work posted by showInput or the chooser runs when the looper idles, after which the
        // popup is showing.
        shadowOf(Looper.getMainLooper()).idle();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void textIsSentByButtonOrKeyboardAndClosingGivesMinusOne() throws Exception {
        EditText text = showInput(1, "hello").findViewById(R.id.ev_my_text);
        assertEquals("hello", text.getText().toString());
        text.setText("by button");
        popup.getContentView().findViewById(R.id.iv_text_right).performClick();
        // The text is JSON-quoted into the script, and sending closes the popup.
        assertEquals("appResult(0,1,\"by button\")", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(popup.isShowing());

        // The keyboard's done action sends like the button does.
        showInput(1, "by done").<EditText>findViewById(R.id.ev_my_text).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("appResult(0,1,\"by done\")", shadowOf(webView).getLastEvaluatedJavascript());

        showInput(1, "by enter").findViewById(R.id.ev_my_text)
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("appResult(0,1,\"by enter\")", shadowOf(webView).getLastEvaluatedJavascript());
        assertFalse(popup.isShowing());

        // Closing without sending gives -1 and an empty string.
        showInput(1, "closed").findViewById(R.id.ll_dismiss).performClick();
        assertEquals("appResult(0,-1,\"\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** Presses the voice button long enough for a long press; the recording dialog opens. */
    private TextView longPress(View button) {
        // After the press, the looper clock is moved past the long-press timeout, so the button's
        // long-press handler runs and opens the recording dialog.
        button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView label = dialog.findViewById(R.id.recorder_dialogtext);
        // The label starts in the recording state.
        assertEquals(ShowLangText.getLangText("手指上滑，取消发送"), label.getText().toString());
        return label;
    }

    private static MotionEvent touch(int action, float x) {
        // Down time 0, the current event time, y fixed at 10 and no meta state; only x and the
        // action vary.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
    }

    @Test
    public void recordedVoiceReachesThePage() throws Exception {
        View button = showInput(2, "").findViewById(R.id.tv_my_voice);
        TextView label = longPress(button);
        // A real wait lets the recorder run for 1.5 s before the level is read.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView level = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice);
        // 5000 is updateVoiceLevel(50) scaled by 100.
        assertEquals(5000, level.getDrawable().getLevel());

        button.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        // Releasing inside the button shows the processing state, and nothing reaches the page
        // until the looper has run for a second.
        assertEquals(ShowLangText.getLangText("录音处理中..."), label.getText().toString());
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Recorded on the device's storage, to the file that reaches the page.
        String path = ConfigInfo.saveVoice + "test.mp3";
        // The recording lands under the JVM's temp folder, where Robolectric keeps the device's
        // storage.
        assertTrue(path.startsWith(new File(System.getProperty("java.io.tmpdir")).getPath()));
        // Its length in milliseconds, apart from the text's result 1.
        String sent = shadowOf(webView).getLastEvaluatedJavascript();
        // The result must be at least 100 with no leading zero, so it cannot be the text's 1; the
        // path is JSON-quoted exactly.
        assertTrue(sent, sent.matches("appResult\\(0,[1-9][0-9]{2,}," + Pattern.quote(JSONObject.quote(path)) + "\\)"));
        // The file holds more than 44100 bytes of recording.
        assertTrue(new File(path).length() > 44100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(popup.isShowing());
    }

    @Test
    public void tooShortOrSlidOffVoiceSendsNothing() throws Exception {
        View popupView = showInput(2, "");
        // Type 2 is voice only: the keyboard switch does nothing.
        popupView.findViewById(R.id.iv_voice_left).performClick();
        assertEquals(View.GONE, popupView.findViewById(R.id.ll_text).getVisibility());
        View button = popupView.findViewById(R.id.tv_my_voice);

        TextView label = longPress(button);
        // Releasing right after the long press gives the too-short state, and the dialog closes
        // within a second of looper time.
        button.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        assertEquals(ShowLangText.getLangText("录音时间过短"), label.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        label = longPress(button);
        Thread.sleep(1000);
        // Moving to x -20, outside the button, switches to the cancel state.
        button.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -20));
        assertEquals(ShowLangText.getLangText("松开手指，取消发送"), label.getText().toString());
        // Releasing there closes the dialog at once; the popup stays open and nothing is sent.
        button.onTouchEvent(touch(MotionEvent.ACTION_UP, -20));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(popup.isShowing());

        // A recorder that can't start, here for want of its folder, records nothing.
        new File(ConfigInfo.saveVoice, "test.mp3").delete();
        assertTrue(new File(ConfigInfo.saveVoice).delete());
        button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        Thread.sleep(1000);
        button.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A full press of about a second still sends nothing when the recorder has no folder.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void pickedPictureReachesTheFileInput() {
        List<Uri[]> input = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // input::add serves as the page's ValueCallback, so each delivery, null included, becomes
        // one list entry.
        chrome.onShowFileChooser(webView, input::add, null);
        shownPopup().findViewById(R.id.btn_image).performClick();
        assertFalse(popup.isShowing());
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestCode.PickPhoto.getCode(), album.requestCode);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Nothing is delivered before the album answers.
        assertTrue(input.isEmpty());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, input.get(0));

        // The camera's picture goes to the media scanner too.
        chrome.onShowFileChooser(webView, input::add, null);
        shownPopup().findViewById(R.id.btn_photo).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestCode.TakePhoto.getCode(), camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera returns no data; the picture is read from the output URI it was given.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The page receives the URI sent to the media scanner, which names the same file as the
        // camera's output.
        assertArrayEquals(new Uri[]{scan.getData()}, input.get(1));
        assertEquals(output.getLastPathSegment(), scan.getData().getLastPathSegment());

        chrome.onShowFileChooser(webView, input::add, null);
        shownPopup().findViewById(R.id.ll_dismiss).performClick();
        // Closing the chooser's popup delivers null to the callback.
        assertNull(input.get(2));
    }
}
