/*
 * Drives a WeChat payment across the app's screens. pay() opens pay.html in ViewActivity, calls
 * the page's wxPay bridge method with fixed order fields, then checks the PayReq stored in
 * WeChatBean and the WXPayEntryActivity started for RequestCode.WXPay. Each test gives that screen
 * an answer, or none. pageResult hands its result back to ViewActivity and returns the last
 * JavaScript the WebView ran. save and restore keep the static update flag and PayReq around each
 * test, with the flag forced off while ViewActivity is built.
 */
package newdim.com.dwgview.wxapi;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import newdim.com.dwgview.Hosts;
import newdim.com.dwgview.R;
import newdim.com.dwgview.activity.ViewActivity;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.module.wxpay.WeChatBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's pay call through ViewActivity to WXPayEntryActivity and back to the
 * page. WeChat is not on these machines: the test gives WXPayEntryActivity WeChat's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    private boolean needUpdate;
    private PayReq payReq;
    private ViewActivity view;
    private Intent payIntent;

    @Before
    public void save() {
        needUpdate = DataInfo.isNeedUpdateVersion;
        payReq = WeChatBean.payReq;
        DataInfo.isNeedUpdateVersion = false;
    }

    @After
    public void restore() {
        DataInfo.isNeedUpdateVersion = needUpdate;
        WeChatBean.payReq = payReq;
    }

    /** The page's pay call; WXPayEntryActivity started as ViewActivity asked. */
    private ActivityController<WXPayEntryActivity> pay() throws Exception {
        view = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("url", "https://drawings.example/pay.html")).setup().get();
        // The bridge object is registered under "app" and is only known here as Object, so the
        // method is found by reflection; setAccessible lets the call through even when its class
        // is not public.
        Object app = shadowOf((WebView) view.findViewById(R.id.webview)).getJavascriptInterface("app");
        Method wxPay = app.getClass().getMethod("wxPay", String.class, String.class, String.class, String.class, String.class, String.class);
        wxPay.setAccessible(true);
        wxPay.invoke(app, "1900000109", "wx201410272009395522657a690389285100", "5K8264ILTKCH16CQ", "1412000000", "Sign=WXPay", "C380BEC2BFD727A4B6845133519F3AD6");
        // Idling runs the work the bridge posted to the main thread, so the stored request and the
        // started screen can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        // appId comes from WeChatBean itself, not from the page's arguments.
        assertEquals(WeChatBean.appId, WeChatBean.payReq.appId);
        assertEquals("1900000109", WeChatBean.payReq.partnerId);
        assertEquals("wx201410272009395522657a690389285100", WeChatBean.payReq.prepayId);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", WeChatBean.payReq.sign);
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(RequestCode.WXPay.getCode(), started.requestCode);
        assertEquals(WXPayEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        // Kept so pageResult answers this same request.
        payIntent = started.intent;
        return Robolectric.buildActivity(WXPayEntryActivity.class, payIntent).setup();
    }

    /** What the page gets once WXPayEntryActivity has finished. */
    private String pageResult(WXPayEntryActivity payActivity) {
        assertTrue(payActivity.isFinishing());
        // Delivers the pay screen's result code and intent to ViewActivity as the reply to
        // payIntent, which Android would do once that screen finishes.
        shadowOf(view).receiveResult(payIntent, shadowOf(payActivity).getResultCode(), shadowOf(payActivity).getResultIntent());
        return shadowOf((WebView) view.findViewById(R.id.webview)).getLastEvaluatedJavascript();
    }

    @Test
    public void paid() throws Exception {
        WXPayEntryActivity payActivity = pay().get();
        // WeChat's answer to a paid order: errCode 0 and no errStr, which the code reports as "取消支付".
        payActivity.onResp(new PayResp());
        assertEquals("appResult(130,1,\"取消支付\")", pageResult(payActivity));
    }

    @Test
    public void notPaidAndOtherAnswersIgnored() throws Exception {
        WXPayEntryActivity payActivity = pay().get();
        // An answer that isn't a PayResp is ignored, so the screen stays open and still waits.
        payActivity.onResp(new SendAuth.Resp());
        assertFalse(payActivity.isFinishing());

        PayResp resp = new PayResp();
        resp.errCode = -1;
        resp.errStr = "签名错误";
        payActivity.onResp(resp);
        // A failing answer reaches the page with 0 as its second argument and WeChat's errStr as
        // the message.
        assertEquals("appResult(130,0,\"签名错误\")", pageResult(payActivity));
    }

    @Test
    public void noAnswer() throws Exception {
        ActivityController<WXPayEntryActivity> controller = pay();
        // Back from WeChat with no answer: the 500 ms timer reports it.
        controller.pause().resume();
        // The timer finishes the screen later, so the test waits before reading the result; the
        // page then gets 2 with a fixed message.
        Hosts.waitFor("the pay timer", controller.get()::isFinishing);
        assertEquals("appResult(130,2,\"支付操作异常\")", pageResult(controller.get()));
    }
}
