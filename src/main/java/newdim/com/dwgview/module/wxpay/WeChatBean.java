/*
 * Static, process-wide WeChat pay state: app id, sign string, a pending PayReq and a result flag.
 */
package newdim.com.dwgview.module.wxpay;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WeChatBean {
	
	public static String appId = "YOUR_WECHAT_APP_ID";
	
	public static PayReq payReq;

	public static boolean wxpayResult = false;

	public static String sign = "YOUR_WECHAT_SIGN";
	
}
