/*
 * Receives push-service broadcasts and acts on two of them: a custom message is rebroadcast inside
 * the app while NoticeActivity is in the foreground, and an opened notification whose extra JSON
 * has a sourceURL launches ViewActivity on that address. Other actions are only logged.
 * GetPageInfo asks the server for a page address through a one-off Volley queue and opens it,
 * falling back to the home page when the reply reports an error or lacks a usable address.
 */
package newdim.com.dwgview.module.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import newdim.com.dwgview.activity.ViewActivity;
import newdim.com.dwgview.http.NSVolleyGet;
import newdim.com.dwgview.http.NSVolleyResponseContent;
import newdim.com.dwgview.untils.NSLog;

import org.json.JSONException;
import org.json.JSONObject;

import static newdim.com.dwgview.data.ConfigInfo.URL_GetPageInfo;
import static newdim.com.dwgview.data.ConfigInfo.URL_Home_Page;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every branch runs inside this try, so a null extras bundle, a missing key or bad JSON is
        // logged by the catch below instead of crashing the receiver; printBundle already throws
        // on a null bundle before any branch is chosen.
        try {
            Bundle bundle = intent.getExtras();
            JLogger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                JLogger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                JLogger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                JLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                JLogger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                JLogger.d(TAG, "[MyReceiver] 用户点击打开了通知");
                // The extra is read as a JSON object; when it has no sourceURL the url stays empty
                // and nothing is opened.
                JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                String url = json.has("sourceURL")?json.getString("sourceURL"):"";
                if(!url.isEmpty()){
                    Intent i = new Intent(context, ViewActivity.class);
                    i.putExtra("url",  url);
                    // NEW_TASK is required because the activity is started from a receiver's
                    // context rather than from an activity; CLEAR_TOP closes any activities above
                    // an existing ViewActivity instance in that task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                JLogger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                JLogger.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);

            } else {
                JLogger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            JLogger.d(TAG, "[MyReceiver] Unhandled err - " + e.toString());
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Notification id and connection flag are read with their typed getters; the EXTRA string
        // is expanded to one line per JSON key, for example {"sourceURL":"p"} gives
        // "key:cn.jpush.android.EXTRA, value: [sourceURL - p]". An empty EXTRA adds nothing, and
        // unparsable JSON is logged and left out.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    JLogger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    JLogger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    // broadcast the custom message locally while NoticeActivity is in the foreground
    private void processCustomMessage(Context context, Bundle bundle) {
        // Nothing is sent unless NoticeActivity.isForeground is true, so messages arriving
        // otherwise go no further than the log line in onReceive.
        if (NoticeActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Extras are attached only when they parse to a non-empty JSON object; a parse failure
            // is ignored and the broadcast still goes out with the message alone.
            if (!ExampleUtil.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            // LocalBroadcastManager delivers only to receivers registered within this app's
            // process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }


    /**
     * Puts from=2 with the given type and data into a ConcurrentHashMap, which throws
     * NullPointerException if either argument is null.
     */
    protected void GetPageInfo(final Context context, String type, String data) {

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("from", "2");
        params.put("type", type);
        params.put("data", data);

        NSVolleyGet request = new NSVolleyGet(URL_GetPageInfo, params, new NSVolleyResponseContent() {
            @Override
            public void responseSuccess(String result) {
                try{
                    JSONObject jobj = new JSONObject(result);
                    // A status object whose code is not the string "1" is logged and thrown into
                    // the catch, which opens the home page; a reply with no status at all is
                    // treated as success.
                    if(jobj.has("status") && !jobj.getJSONObject("status").getString("code").equals("1")){
                        NSLog.my_error("URL_GetPageInfo error：" + jobj.getJSONObject("status").getString("msg"));
                        throw new Exception("GetPageInfo error:");
                    }
                    // Outcomes: data with a non-empty sourceURL opens that address, data without
                    // one throws to the home-page fallback, and a reply with no data key opens
                    // nothing. Unparsable JSON also reaches the fallback.
                    if(jobj.has("data")){
                        JSONObject jdate = jobj.getJSONObject("data");
                        if(jdate.has("sourceURL")){
                            String sourceURL = jdate.has("sourceURL") ? jdate.getString("sourceURL") : "";
                            if(!sourceURL.isEmpty()){
                                Intent intent = new Intent(context, ViewActivity.class);
                                intent.putExtra("url",  sourceURL);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        throw new Exception("GetPageInfo error:");
                    }
                }catch (Exception e){
                    Intent i = new Intent(context, ViewActivity.class);
                    i.putExtra("url", URL_Home_Page);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }

            }

            // A network or server failure is only logged; unlike a bad reply, it opens no page.
            @Override
            public void responseFail() {
                NSLog.my_error("URL_GetPageInfo error：访问服务器接口失败");

            }
        });

        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The queue serves this one request; its threads stop once it is done
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> finished) {
                requestQueue.stop();
            }
        });
        // Added after the finished listener is registered, so the listener is in place before the
        // request can complete.
        requestQueue.add(request);

    }

}
