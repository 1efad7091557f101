/*
 * Starts the WeChat payment held in WeChatBean as soon as it is created, then waits for the SDK to
 * deliver the outcome through onResp. The caller gets the result through setResult with the
 * RequestCode.WXPay code and two extras: "error" with a message and "result" with 1 for success, 0
 * for failure, or 2 when no answer came. The 2 case comes from onResume, which guards against the
 * user returning from WeChat without any response.
 */
package newdim.com.dwgview.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import newdim.com.dwgview.R;
import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.module.wxpay.WeChatBean;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;
    /**
     * Tells the resume that follows onCreate apart from later resumes, which happen after
     * returning from WeChat.
     */
    private boolean isFirstLoad = true;
    /**
     * Written by onResp on the main thread and read by the Timer's own thread, hence volatile.
     */
    private volatile boolean isEnd = false;
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);
        progress = (ProgressBar) findViewById(R.id.progress);
        api = WXAPIFactory.createWXAPI(this, WeChatBean.appId);
        api.handleIntent(getIntent(), this);
        api.registerApp(WeChatBean.appId);
        api.sendReq(WeChatBean.payReq);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches the one just handed to the SDK, which
        // dispatches the pay response to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * On any resume after the first, if no pay response has arrived yet, shows the spinner and
     * gives onResp 500 ms before finishing with result 2; the timer task checks isEnd again in
     * case the response came during that wait.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
        }
        else {
            if (!isEnd) {
                progress.setVisibility(View.VISIBLE);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!isEnd) {
                            Intent intent = new Intent();
                            intent.putExtra("error", "支付操作异常");
                            intent.putExtra("result", 2);
                            setResult(RequestCode.WXPay.getCode(), intent);
                            finish();
                        }
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 500);
            }

        }
    }


    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; ERR_OK maps to 1 and every other error code to 0, and a
        // null errStr is replaced by a fixed text.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int result;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = 1;//success
            }
            else {
                result = 0;//fail
            }
            // Set before finishing so a pending timer task from onResume finds isEnd true and does
            // nothing.
            isEnd = true;
            Intent intent = new Intent();
            intent.putExtra("error", (resp.errStr == null ? "取消支付" : resp.errStr) + "");
            intent.putExtra("result", result);
            setResult(RequestCode.WXPay.getCode(), intent);
            finish();
        }
    }
}
