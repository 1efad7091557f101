/*
 * Screen shown when checkNet finds no network. Its retry button checks connectivity again and,
 * once online, calls goHomeActivity to fetch the page info and open ViewActivity.
 */
package newdim.com.dwgview.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import newdim.com.dwgview.R;
import newdim.com.dwgview.untils.Utils;

public class NetOutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_out);

        RelativeLayout onlineerrorbtnretry = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        onlineerrorbtnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While still offline, a tap does nothing.
                boolean NetState = Utils.isNetworkAvaiable(mContext);
                if (NetState) {
                    goHomeActivity();
                }
            }
        });
    }
}
