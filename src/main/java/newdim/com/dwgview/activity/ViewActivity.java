/*
 * Hosts a WebView and connects it to native features. The page reaches the app through
 * PageInterface (text or voice input, WeChat pay, netdisk upload and download) and through its
 * file inputs. A file input opens UISelectPicPopupWindow, which calls back pickVideo, pickPhoto or
 * takePhoto here. Results arrive in onActivityResult: files go to the waiting input through
 * returnFile, and other results go to the page's appResult through returnToPage.
 */
package newdim.com.dwgview.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.File;

import newdim.com.dwgview.R;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.data.RequestCode;
import newdim.com.dwgview.module.wxpay.WeChatBean;
import newdim.com.dwgview.ui.UISelectPicPopupWindow;
import newdim.com.dwgview.ui.mp3ui.view.UIShowVoicePopupWindow;
import newdim.com.dwgview.wxapi.WXPayEntryActivity;
import newdim.com.dwgview.yunsdk.DownloadActivity;
import newdim.com.dwgview.yunsdk.UploadActivity;

import org.json.JSONObject;

/**
 * Shows the web page of the "url" extra and hosts it: the page calls the app through the
 * JavaScript object "app", and gets results through its function appResult(requestCode, result,
 * text).
 */
public class ViewActivity extends BaseActivity implements UISelectPicPopupWindow.Listener, UIShowVoicePopupWindow.Listener {

    private WebView webView;
    // The page's file input waiting for a file, and whether a picker was started for it.
    private ValueCallback<Uri[]> fileCallback;
    private boolean picking = false;
    /**
     * Where the camera writes its photo; onActivityResult needs it because no file path comes back
     * with the result.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        webView = (WebView) findViewById(R.id.webview);
        // Must stay enabled, since the page calls the app and appResult is called back through
        // JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Answers an earlier input that is still waiting with null, so no callback is left
                // unanswered when a new one replaces it.
                returnFile(null);
                fileCallback = callback;
                // Starts false for each chooser; only the three pick methods set it.
                picking = false;
                UISelectPicPopupWindow popup = new UISelectPicPopupWindow(ViewActivity.this, ViewActivity.this);
                // Closed without a pick: the input gets nothing.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!picking) {
                            returnFile(null);
                        }
                    }
                });
                popup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                // Returning true tells the WebView that the app will answer the callback itself.
                return true;
            }
        });
        // Exposes PageInterface's @JavascriptInterface methods to the page as window.app.
        webView.addJavascriptInterface(new PageInterface(), "app");
        webView.loadUrl(getIntent().getStringExtra("url"));

        if (DataInfo.isNeedUpdateVersion) {
            CheckAppUpdate();
        }
        SetUserMobileInfo();
    }

    @Override
    public void pickVideo() {
        picking = true;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), RequestCode.PickVideo.getCode());
    }

    @Override
    public void pickPhoto() {
        picking = true;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RequestCode.PickPhoto.getCode());
    }

    @Override
    public void takePhoto() {
        picking = true;
        // The millisecond name makes each capture a new file in the app's external pictures
        // directory.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from the FileProvider with this authority.
        // getUriForFile throws if no provider is declared under that authority.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".appupadateprovider", photoFile));
        // Lets the camera app write to that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, RequestCode.TakePhoto.getCode());
    }

    @Override
    public void popReturnAppInput(int type, String msg) {
        // Text or voice input reaches the page under RequestCode.OK's code, with type passed as
        // the result argument.
        returnToPage(RequestCode.OK.getCode(), type, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.WXPay.getCode()) {
            // A null intent is reported as result 0 with a cancelled-payment text. Otherwise the
            // pay screen's result and error extras are used, and result defaults to 0.
            if (data == null) {
                returnToPage(requestCode, 0, "取消支付");
            } else {
                returnToPage(requestCode, data.getIntExtra("result", 0), data.getStringExtra("error"));
            }
        } else if (requestCode == RequestCode.TakePhoto.getCode()) {
            if (resultCode == RESULT_OK) {
                updatePhotoMedia(photoFile, this);
                // The input gets a file URI of the captured file, not the content URI given to the
                // camera.
                returnFile(Uri.fromFile(photoFile));
            } else {
                returnFile(null);
            }
        } else if (requestCode == RequestCode.PickPhoto.getCode() || requestCode == RequestCode.PickVideo.getCode()) {
            // A cancelled pick or missing data answers the input with null, which releases it.
            returnFile(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    /**
     * Sends uri to the waiting input as a one-element array, or null for nothing chosen. It then
     * clears fileCallback so that a later call does nothing.
     */
    private void returnFile(Uri uri) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            fileCallback = null;
        }
    }

    private void returnToPage(int requestCode, int result, String text) {
        // JSONObject.quote turns text into a quoted, escaped string literal, so quotes or newlines
        // in it cannot break the call. For example, 3, 1 and ok give appResult(3,1,"ok").
        webView.evaluateJavascript("appResult(" + requestCode + "," + result + "," + JSONObject.quote(text) + ")", null);
    }

    /**
     * The page's calls, made on the WebView's own thread.
     */
    private class PageInterface {

        /**
         * Text (type 1) or voice (type 2) input; the result comes back with request code 0.
         */
        @JavascriptInterface
        public void showInput(final int type, final String text) {
            // Views may only be touched on the UI thread, so the popup is built and shown there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new UIShowVoicePopupWindow(ViewActivity.this, type, text, ViewActivity.this)
                            .showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                }
            });
        }

        /**
         * WeChat pay of the order that the server prepared; the result comes back with
         * RequestCode.WXPay: 1 paid, 0 failed or cancelled, 2 no answer.
         */
        @JavascriptInterface
        public void wxPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign) {
            final PayReq req = new PayReq();
            req.appId = WeChatBean.appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The request is stored in the static WeChatBean.payReq instead of being put
                    // in the intent.
                    WeChatBean.payReq = req;
                    // Started for a result, so onActivityResult receives the outcome under
                    // RequestCode.WXPay.
                    startActivityForResult(new Intent(ViewActivity.this, WXPayEntryActivity.class), RequestCode.WXPay.getCode());
                }
            });
        }

        @JavascriptInterface
        public void netdiskUpload() {
            // Started without a result, so nothing from this screen is reported back to the page.
            startActivity(new Intent(ViewActivity.this, UploadActivity.class));
        }

        @JavascriptInterface
        public void netdiskDownload() {
            startActivity(new Intent(ViewActivity.this, DownloadActivity.class));
        }
    }
}
