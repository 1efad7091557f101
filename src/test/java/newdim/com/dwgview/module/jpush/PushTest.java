/*
 * Sends JPush-style broadcasts into the Robolectric app and checks what the app's receiver, the
 * notice screen and NetOutActivity's alias and tag calls do with them. push builds the intent from
 * the cn.jpush.android prefixes, broadcasts it and idles the main looper so the receiver has run
 * before the asserts. logged searches Robolectric's log under the JIGUANG-Example tag. Alias and
 * tag results are read back from the "jpush" shared preferences, and the user comes from a userID
 * cookie set for the API host; tearDown removes all cookies so one test's user does not leak into
 * the next.
 */
package newdim.com.dwgview.module.jpush;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import newdim.com.dwgview.R;
import newdim.com.dwgview.activity.NetOutActivity;
import newdim.com.dwgview.activity.ViewActivity;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void push(String action, String key, String value) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android." + key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String text) {
        // A match is any message under the tag that contains the text, so a longer log line still
        // counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JIGUANG-Example")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationIdIsLogged() {
        push("REGISTRATION", "REGISTRATION_ID", "reg-1234");
        assertTrue(logged("接收Registration Id : reg-1234"));
    }

    @Test
    public void customMessageReachesTheNoticeScreenOnlyWhileInFront() {
        ActivityController<NoticeActivity> notice = Robolectric.buildActivity(NoticeActivity.class).setup();
        TextView text = notice.get().findViewById(R.id.msg_rec);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "drawing approved")
                .putExtra("cn.jpush.android.EXTRA", "{\"drawingID\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen shows the message and the extras, each on its own line ending in a newline.
        assertEquals("message : drawing approved\nextras : {\"drawingID\":\"7\"}\n", text.getText().toString());

        // Once paused, the screen is no longer in front, so a new message must not reach its text.
        notice.pause();
        push("MESSAGE_RECEIVED", "MESSAGE", "while away");
        assertFalse(text.getText().toString().contains("while away"));
        notice.destroy();
    }

    @Test
    public void openedNotificationOpensItsPage() {
        // Extras with a sourceURL start ViewActivity with that URL under "url" and
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
        // context that is not an activity.
        push("NOTIFICATION_OPENED", "EXTRA", "{\"sourceURL\":\"https://drawings.example/notice.html\"}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://drawings.example/notice.html", opened.getStringExtra("url"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Extras without sourceURL start nothing. Extras that aren't JSON also start nothing and
        // log "Unhandled err", and no exception reaches the test.
        push("NOTIFICATION_OPENED", "EXTRA", "{\"title\":\"no page\"}");
        assertNull(shadowOf(app).getNextStartedActivity());

        push("NOTIFICATION_OPENED", "EXTRA", "not json");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("Unhandled err"));
    }

    @Test
    public void aliasAndTagsFollowTheLoggedInUser() {
        NetOutActivity activity = Robolectric.buildActivity(NetOutActivity.class).setup().get();
        SharedPreferences jpush = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);

        // With no userID cookie yet, setting the alias stores nothing.
        activity.setJpushAlias();
        assertFalse(jpush.contains("alias"));

        CookieManager.getInstance().setCookie(ConfigInfo.URL_HEAD_BASE, "userID=u_42");
        // Each set call advances TagAliasOperatorHelper.sequence, so one alias call plus one tags
        // call store the starting value plus 2, e.g. 5 becomes 7.
        int sequence = TagAliasOperatorHelper.sequence;
        activity.setJpushAlias();
        activity.setJpushTags();
        // The alias and the single tag are both the cookie's userID.
        assertEquals("u_42", jpush.getString("alias", null));
        assertEquals(Collections.singleton("u_42"), jpush.getStringSet("tags", null));
        assertEquals(sequence + 2, jpush.getInt("sequence", 0));

        // Clearing removes both keys rather than leaving empty values.
        activity.clearJpushAlias();
        activity.clearJpushTag();
        assertFalse(jpush.contains("alias"));
        assertFalse(jpush.contains("tags"));
    }

    @Test
    public void invalidAliasOrTagIsDropped() {
        NetOutActivity activity = Robolectric.buildActivity(NetOutActivity.class).setup().get();
        SharedPreferences jpush = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        CookieManager.getInstance().setCookie(ConfigInfo.URL_HEAD_BASE, "userID=u-42");
        // DataInfo still reads the hyphenated id from the cookie, yet neither alias nor tags gets
        // stored, so the id is rejected before saving.
        assertEquals("u-42", DataInfo.getInstance().getData("userID"));
        activity.setJpushAlias();
        activity.setJpushTags();
        assertFalse(jpush.contains("alias"));
        assertFalse(jpush.contains("tags"));
    }
}
