/*
 * While it exists, listens for local broadcasts with MESSAGE_RECEIVED_ACTION and shows each
 * message in one text view, with its extras when present, replacing the previous text. The static
 * isForeground is true only between onResume and onPause, so other code can tell whether this
 * screen is visible. The receiver is registered in onCreate and unregistered in onDestroy,
 * matching the activity's lifetime.
 */
package newdim.com.dwgview.module.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import newdim.com.dwgview.R;

/**
 * Shows the custom push messages that JPushReceiver relays while this screen is in front.
 */
public class NoticeActivity extends AppCompatActivity {

    /**
     * Senders must use exactly this action string, or the receiver never sees their broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    public static boolean isForeground = false;

    private TextView msgText;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing message shows as "message : null", because concatenating a null string
            // gives "null".
            StringBuilder text = new StringBuilder("message : " + intent.getStringExtra("message") + "\n");
            if (!ExampleUtil.isEmpty(intent.getStringExtra("extras"))) {
                text.append("extras : ").append(intent.getStringExtra("extras")).append("\n");
            }
            msgText.setText(text.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        msgText = (TextView) findViewById(R.id.msg_rec);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
