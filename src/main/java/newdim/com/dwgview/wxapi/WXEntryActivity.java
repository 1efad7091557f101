/*
 * Activity that adds no behaviour of its own and relies entirely on the Umeng WeChat callback base
 * class.
 */
package newdim.com.dwgview.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
