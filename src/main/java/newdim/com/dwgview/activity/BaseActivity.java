/*
 * Base activity that the app's screens extend to share portrait orientation, a Volley request
 * queue, one progress dialog, network checks, navigation helpers, server calls and JPush alias/tag
 * helpers. onCreate fills mActivity, mContext and uiProgressDialog, then creates requestQueue, so
 * a subclass can use them right after calling super.onCreate. GetPageInfo, SetUserMobileInfo and
 * CheckAppUpdate each build an NSVolleyGet and queue it through executeVolleyRequest. Page info
 * sends the user to ViewActivity with the returned URL, or with the home page URL on error. A
 * double back press asks whether to quit, and onDestroy dismisses the dialog, clears mActivity and
 * stops the queue.
 */
package newdim.com.dwgview.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.MultiActionsNotificationBuilder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.ShowLangText;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.data.DataInfo;
import newdim.com.dwgview.http.NSVolleyGet;
import newdim.com.dwgview.http.NSVolleyResponseContent;
import newdim.com.dwgview.module.jpush.ExampleUtil;
import newdim.com.dwgview.module.jpush.TagAliasOperatorHelper;
import newdim.com.dwgview.ui.UIAlertDialog;
import newdim.com.dwgview.ui.UIProgressDialog;
import newdim.com.dwgview.untils.DownloadAppUtils;
import newdim.com.dwgview.untils.NSLog;
import newdim.com.dwgview.untils.OSUtils;
import newdim.com.dwgview.untils.Utils;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    protected DisplayMetrics dm = new DisplayMetrics();
    /**
     * Set to this in InitePage and cleared in onDestroy; the progress dialog helpers check it for
     * null before showing.
     */
    protected Activity mActivity;
    /**
     * Application context, used for network checks, analytics and the push notification builders.
     */
    protected Context mContext;
    protected UIProgressDialog uiProgressDialog;

    /**
     * True between onResume and onPause; showUIProgressDialog reads it so no dialog is shown on a
     * paused activity.
     */
    private boolean isActive = true;
    /**
     * Time of the last back press that was recorded; starting at 0 makes the first press only
     * record the time.
     */
    private long mTouchTime = 0;
    /**
     * Two back presses less than 800 ms apart open the exit dialog.
     */
    private static final long BACK_WAIT_TIME = 800;

    /**
     * Created in IniteNetWork and stopped in onDestroy; executeVolleyRequest needs it to be
     * non-null.
     */
    protected RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // InitePage must run first because it sets the fields the later steps and subclasses rely
        // on.
        InitePage();
        IniteNetWork();
        IniteConfig();
    }

    protected void IniteAppVersionInfo() {

    }

    protected void goHomeActivity() {

        // When offline, checkNet has already opened NetOutActivity, so nothing else happens here;
        // online, page type "1" is requested and its response opens ViewActivity.
        if (checkNet()) {
            GetPageInfo("1","");
        }
    }

    /**
     * The current activity is finished even when offline, so NetOutActivity, started by checkNet,
     * takes its place; any exception is shown as a toast.
     */
    protected void goToActivity(Class<?> cls) {
        try {
            if (checkNet()) {
                Intent intent = new Intent(getApplicationContext(), cls);
                startActivity(intent);
            }
            finish();
        } catch (Exception e) {
            showToastTips(e.toString());
        }
    }

    /**
     * Same flow for a prepared intent; a failure inside finish is ignored.
     */
    protected void goToActivity(Intent _intent) {

        if (checkNet()) {
            startActivity(_intent);
        }

        try {
            finish();
        } catch (Exception e) {

        }

    }

    /**
     * Returns true when the network is available; otherwise it starts NetOutActivity as a side
     * effect and returns false, so callers need no offline message of their own.
     */
    protected boolean checkNet() {

        boolean flag = true;
        if (!Utils.isNetworkAvaiable(mContext)) {
            Intent intent = new Intent(getApplicationContext(), NetOutActivity.class);
            startActivity(intent);
            flag = false;
        }
        return flag;
    }

    //设置全屏状态
    protected void SetFullScreen() {
        // Lollipop and later lay content behind a transparent status bar, KitKat uses the
        // translucent status flag, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = mActivity.getWindow();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

            } else {
                Window window = mActivity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }


    //设置状态栏颜色
    protected void setStatusBarColor(String color) {

        // The color goes through Color.parseColor, e.g. "#FF0000"; an unparseable string throws,
        // is caught and printed, and the bar keeps its color; this has no effect below Lollipop.
        try {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.parseColor(color));
        }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示状态栏
     */
    public void BaseShowBattery(){

        // Clears the window fullscreen flag as well as the system UI flag, so it also undoes a
        // fullscreen window flag set elsewhere.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(option);
    }

    /**
     * 隐藏状态栏
     */
    public void BaseHideBattery(){
        // Changes only the system UI visibility flag and leaves the window flags alone;
        // BaseShowBattery reverses it.
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
    }

    private void InitePage() {
        mActivity = this;
        mContext = getApplicationContext();

        // The dialog is bound to this activity and starts with the default loading message.
        uiProgressDialog = new UIProgressDialog(mActivity);
        uiProgressDialog.setMessage("正在加载...");
    }

    private void IniteConfig() {
    }

    /**
     * 提供默认的空实现，需要刷新数据的子类实现此方法即可
     */
    public void loadData() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity inactive before the analytics session pause, which pairs with the
        // call in onResume.
        isActive = false;
        MobclickAgent.onPause(mContext);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        MobclickAgent.onResume(mContext);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog before the window goes away avoids a leaked window, and nulling it
        // makes the later show and dismiss helpers skip it.
        if (uiProgressDialog != null) {
            uiProgressDialog.dismiss();
            uiProgressDialog = null;
        }

        if (mActivity != null) {
            mActivity = null;
        }

        // Stops the queue's dispatch threads so this activity's queued requests are not processed
        // after it is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on a touch down that reaches the activity, meaning a touch no view
        // consumed, such as a tap on empty space.
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;

        // Example: with mTouchTime 0, a press at 10000 ms records 10000; a press at 10500 gives
        // 500 < 800 and opens the dialog; mTouchTime stays 10000, so a press at 11000 gives 1000
        // and is recorded again. The back key is always consumed, so back never closes the
        // activity by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (System.currentTimeMillis() - mTouchTime >= BACK_WAIT_TIME) {
                mTouchTime = System.currentTimeMillis();
            } else {
                showAlertDialog();
            }
            flag = true;

        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    public boolean activityIsActive() {
        return isActive;
    }

    //当前activity分发的触摸事件监听器集合
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners see every touch before normal dispatch; their return values are ignored, so
        // they cannot consume the event.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 向该activity注册Touch监听器
     */
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        // No duplicate check is made, so registering a listener twice makes it run twice per
        // event; the list keeps the listener until it is unregistered.
        onTouchListeners.add(myOnTouchListener);
    }

    /**
     * 注销
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }

    /**
     * 触摸事件监听器
     */
    public interface MyOnTouchListener {
        /**
         * The returned value is ignored by dispatchTouchEvent.
         */
        public boolean onTouch(MotionEvent ev);
    }

    public void showToastTips(String tips) {
        Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_LONG).show();
    }

    public void IniteNetWork() {
        // The queue is tied to this activity and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
    }


    /**
     * 关闭屏幕上的输入法
     */
    public void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view in mActivity has focus.
        View focusView = mActivity.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The request is queued before the dialog appears; nothing here dismisses the dialog, so the
     * request's callbacks must call dismissUIProgressDialog.
     */
    protected void executeVolleyRequest(Request request, boolean showLoadingDailog) {
        requestQueue.add(request);
        if (showLoadingDailog)
            showUIProgressDialog();
    }

    /**
     * 获取url地址
     */
    protected void GetPageInfo(final String type,final String data) {

        // Offline, this does nothing, unlike checkNet, which opens the offline screen.
        if(Utils.isNetworkAvaiable(mContext)) {
            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
            // Every request in this class sends "from" = "2".
            params.put("from", "2");
            params.put("type",type);
            params.put("data",data);
            NSVolleyGet request = new NSVolleyGet(ConfigInfo.URL_GetPageInfo, params, new NSVolleyResponseContent() {
                @Override
                public void responseSuccess(String _result) {

                    try {

                        JSONObject result = new JSONObject(_result);

                        // A status code other than "1" is thrown to the catch block below, which
                        // falls back to the home page; a response with no status is treated as
                        // success.
                        if (result.has("status")) {
                            String code = result.getJSONObject("status").getString("code");
                            if (!code.equals("1")) {
                                String msg = result.getJSONObject("status").getString("msg");
                                NSLog.my_error("URL_GetPageInfo error：" + msg);
                                throw new Exception("GetPageInfo error:");
                            }
                        }

                        // With no data object, no navigation happens; an empty or missing
                        // sourceURL throws and takes the fallback path.
                        if (result.has("data")) {
                            JSONObject jdate = result.getJSONObject("data");

                            String sourceURL = "";
                            if (jdate.has("sourceURL"))
                                sourceURL = jdate.getString("sourceURL");

                            if (!sourceURL.isEmpty()) {
                                Intent intent = new Intent(mActivity, ViewActivity.class);
                                intent.putExtra("url", sourceURL);
                                goToActivity(intent);
                            }else
                                throw new Exception("GetPageInfo error:");

                        }

                    } catch (Exception e) {

                        // Any failure, including unparseable JSON, shows a toast and opens
                        // ViewActivity with the home page URL, finishing this activity through
                        // goToActivity.
                        showToastTips(e.toString());
                        Intent intent = new Intent(mActivity, ViewActivity.class);
                        intent.putExtra("url", ConfigInfo.URL_Home_Page);
                        goToActivity(intent);
                    }
                }

                @Override
                public void responseFail() {
                    // A transport failure is only logged, so the user stays on the current screen.
                    NSLog.my_error("URL_GetPageInfo error：访问服务器接口失败");
                }
            });
            executeVolleyRequest(request, false);
        }
    }

    /**
     * 设置用户手机信息
     */
    protected void SetUserMobileInfo(){

        String userID = DataInfo.getInstance().getData("userID");
        // The request is sent only when online and a stored userID exists; the device model, ROM
        // type and OS version go with it.
        if(Utils.isNetworkAvaiable(mContext) && !userID.isEmpty()) {

            ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
            params.put("userID", userID);
            params.put("uuID", DataInfo.getInstance().getPhoneSign());
            params.put("mobileInfo", DataInfo.getInstance().getSystemModel());
            params.put("os", OSUtils.getRomType());
            params.put("osversion", DataInfo.getInstance().getSystemVersion());
            params.put("from", "2");
            NSVolleyGet request = new NSVolleyGet(ConfigInfo.URL_SetUserMobileInfo, params, new NSVolleyResponseContent() {
                @Override
                public void responseSuccess(String _result) {

                    // The response is only checked for an error status, which is logged; a success
                    // needs no further action.
                    try {

                        JSONObject result = new JSONObject(_result);

                        if (result.has("status")) {
                            String code = result.getJSONObject("status").getString("code");
                            if (!code.equals("1")) {
                                String msg = result.getJSONObject("status").getString("msg");
                                NSLog.my_error("SetUserMobileInfo error：" + msg);
                                throw new Exception("SetUserMobileInfo error:");
                            }
                        }

                    } catch (Exception e) {

                    }
                }

                @Override
                public void responseFail() {
                    NSLog.my_error("SetUserMobileInfo error：访问服务器接口失败");
                }
            });
            executeVolleyRequest(request, false);
        }

    }

    /**
     * 检查App版本更新
     */
    protected void CheckAppUpdate(){

        // No network check is made here; the request is queued regardless, and a failed request is
        // ignored.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("from", "2");
        NSVolleyGet request = new NSVolleyGet(ConfigInfo.URL_GetVersionInfo, params, new NSVolleyResponseContent() {
            @Override
            public void responseSuccess(String _result) {

                try {

                    JSONObject result = new JSONObject(_result);

                    if (result.has("status") && !result.getJSONObject("status").getString("code").equals("1")) {
                        String msg = result.getJSONObject("status").getString("msg");
                        NSLog.my_error("GetVersionInfo error：" + msg);

                    }else if (result.has("data")) {
                        JSONObject jdate = result.getJSONObject("data");

                        if (jdate.has("version")) {
                            String version = jdate.getString("version");

                            // Both strings are lowercased and every "v" is removed; e.g. local
                            // "1.2.0" and server "V1.2.1" become "1.2.0" and "1.2.1", which differ
                            // and prompt an update. Any difference counts, including a server
                            // version lower than the local one.
                            String localVersion = Utils.getVersionName(mContext).toLowerCase().replace("v","");
                            version = version.toLowerCase().replace("v","");
                            if(!localVersion.equals(version)) {

                                String downloadURL = "";
                                if (jdate.has("downloadURL"))
                                    downloadURL = jdate.getString("downloadURL");

                                // An absent "update" field defaults to "2", the optional prompt;
                                // "1" makes the update mandatory in UpdataAPK.
                                String update = "2";
                                if (jdate.has("update"))
                                    update = jdate.getString("update");

                                // Without a download URL no prompt is shown, even if the versions
                                // differ.
                                if (!downloadURL.isEmpty()) {
                                    UpdataAPK(downloadURL, update);
                                }
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void responseFail() {

            }
        });
        executeVolleyRequest(request, false);

    }

    /**
     * 通知系统更新媒体库
     */
    protected void updatePhotoMedia(File file, Context context) {
        // Asks the media scanner to index the file so it appears in media apps.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * 显示进度对话框
     */
    public void showUIProgressDialog() {
        // Shows only while resumed and not destroyed; the message is reset because UpdataAPK
        // replaces it with the download text.
        if (isActive && null != mActivity && null != uiProgressDialog) {
            uiProgressDialog.setMessage("正在加载...");
            uiProgressDialog.show();
        }
    }

    /**
     * 显示进度对话框
     */
    public void showUIProgressDialog2() {
        // Same checks as showUIProgressDialog, but shows the dialog with an empty message.
        if (isActive && null != mActivity && null != uiProgressDialog) {
            uiProgressDialog.setMessage("");
            uiProgressDialog.show();
        }
    }

    /**
     * 隐藏进度对话框
     */
    public void dismissUIProgressDialog() {
        // Does nothing when the dialog is already hidden or has been released in onDestroy.
        if (null != uiProgressDialog && uiProgressDialog.isShowing()) {
            uiProgressDialog.dismiss();
        }
    }

    /**
     * 显示提示框
     */
    private void showAlertDialog() {
        // Confirm finishes the activity and ends the whole process with System.exit(0); cancel
        // only closes the dialog.
        UIAlertDialog dialog = new UIAlertDialog(mActivity, new UIAlertDialog.ConformListener() {
            @Override
            public void confirm() {
                finish();
                System.exit(0);
            }

            @Override
            public void cancel() {

            }
        });
        dialog.setContent(ShowLangText.getLangText("确认退出应用吗?"));
        dialog.setTitle(ShowLangText.getLangText("温馨提示"));
        dialog.setRightButtonText("确定");
        dialog.setLeftButtonText("取消");
        dialog.show();
    }

    /**
     * 弹出对话框下载更新
     */
    private void UpdataAPK(final String app_url, final String update) {

        // Both buttons clear DataInfo.isNeedUpdateVersion; confirm also starts the APK download as
        // "DWGView.apk" and shows the dialog with the download message.
        UIAlertDialog dialog = new UIAlertDialog(mActivity, new UIAlertDialog.ConformListener() {
            @Override
            public void confirm() {
                DataInfo.isNeedUpdateVersion = false;
                DownloadAppUtils.downloadForAutoInstall(mContext, app_url, "DWGView.apk", "update");
                if (uiProgressDialog != null) {
                    uiProgressDialog.setMessage("正在下载...");
                    uiProgressDialog.show();
                }
            }

            @Override
            public void cancel() {
                DataInfo.isNeedUpdateVersion = false;
            }
        });
        dialog.setContent(ShowLangText.getLangText("发现新版本,是否下载更新"));
        dialog.setTitle(ShowLangText.getLangText("温馨提示"));
        // With "1" only the confirm button remains and the back key cannot dismiss the dialog;
        // otherwise both buttons show and back dismisses it. Outside touches never dismiss it.
        if (update.equals("1")) {
            dialog.setContent(ShowLangText.getLangText("发现新版本,请下载更新"));
            dialog.setLeftButtonHide();
            dialog.setCancelable(false);
        } else {
            dialog.setRightButtonText("确定");
            dialog.setLeftButtonText("取消");
            dialog.setCancelable(true);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns null for an empty alias or one that fails ExampleUtil's format check.
     */
    private String getInPutAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return null;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            return null;
        }

        return alias;
    }

    private Set<String> getInPutTags(String tag) {
        // Splits on commas; a single invalid item makes the whole result null, and the
        // LinkedHashSet keeps the order and drops repeats, e.g. "a,b,a" gives {a, b}.
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                return null;
            }
            tagSet.add(sTagItme);
        }
        if (tagSet.isEmpty()) {
            return null;
        }
        return tagSet;
    }

    /**
     * 设置极光推送Alias
     */
    public void setJpushAlias(){
        String alias = DataInfo.getInstance().getData("userID");
        // The stored userID is the alias; if it fails validation, a null alias is passed on.
        if(null != alias && !alias.isEmpty()) {

            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            tagAliasBean.alias = getInPutAlias(alias);
            // The shared sequence is incremented before each action, so each request passed to
            // handleAction gets a new number.
            TagAliasOperatorHelper.sequence++;
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    /**
     * 设置极光推送Tags
     */
    public void setJpushTags(){
        String tags = DataInfo.getInstance().getData("userID");
        // The stored userID string is also the tag source, split on commas by getInPutTags.
        if(null != tags && !tags.isEmpty()) {

            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            tagAliasBean.tags = getInPutTags(tags);
            TagAliasOperatorHelper.sequence++;
            tagAliasBean.isAliasAction = false;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    /**
     * 清除极光推送Alias
     */
    public void clearJpushAlias(){
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        // A delete needs no alias value, only the action and the alias flag.
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * 清除极光推送Tag
     */
    public void clearJpushTag(){
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        // ACTION_CLEAN targets every tag rather than the particular tags given.
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_CLEAN;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    private void setStyleBasic() {
        // Registers builder id 1, which shows the launcher icon, clears the notification when
        // tapped and plays the default sound.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(mContext);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    private void setAddActionsStyle() {
        // Registers builder id 10, which has three action buttons, each carrying its own extra
        // key.
        MultiActionsNotificationBuilder builder = new MultiActionsNotificationBuilder(mContext);
        builder.addJPushAction(R.drawable.jpush_ic_richpush_actionbar_back, "first", "my_extra1");
        builder.addJPushAction(R.drawable.jpush_ic_richpush_actionbar_back, "second", "my_extra2");
        builder.addJPushAction(R.drawable.jpush_ic_richpush_actionbar_back, "third", "my_extra3");
        JPushInterface.setPushNotificationBuilder(10, builder);
    }
}
