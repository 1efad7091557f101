/*
 * A bound Android service that hands out a binder and reacts to callbacks from it. decodeParams
 * reverses the request encoding in this order: Base64 decode, RC4, UTF-8 string, URI decode, then
 * JSON parse. Both caller checks accept a caller only if the binder calling uid equals the uid of
 * one fixed package and the supplied signature MD5 matches that package's local signature MD5.
 * onEvent launches the host app's entry activity with the received file list and then stops the
 * service.
 */
package com.baidu.netdisk.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.INetdiskManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端获取客户端的连接
 */
public class SDKService extends Service implements ResultCallBack {

    private static final String TAG = "SDKService";

    /**
     * Built with this service as its callback target, and the same instance is returned for every
     * bind.
     */
    private final INetdiskManager.Stub binder = new ServiceBinder(this);

    /**
     * Returns null for null input or any failure in decoding or parsing, and each failure is
     * logged.
     */
    static JSONObject decodeParams(final String msg) {
        JSONObject data = null;
        if (msg != null) {
            try {
                data = new JSONObject(Uri.decode(new String(new RC4().rc4Bytes(Base64Codec
                        .decode(msg)), "UTF-8")));
                NetDiskLogger.debug(TAG, "parseData:" + data);
            } catch (JSONException e) {
                NetDiskLogger.error(TAG, e.getMessage(), e);
            } catch (Exception e) {
                NetDiskLogger.error(TAG, e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * 判断调用者签名
     */
    boolean isCallerValid(final JSONObject params) {
        boolean valid = false;
        if (params == null) {
            NetDiskLogger.debug(TAG, "params is null");
        } else {
            JSONObject appInfo = params.optJSONObject("appinfo");
            if (appInfo == null) {
                NetDiskLogger.debug(TAG, "appinfo is null");
            } else {
                String signMD5 = appInfo.optString("sign_md5");
                if (TextUtils.isEmpty(signMD5)) {
                    NetDiskLogger.debug(TAG, "signMD5 is null");
                } else {
                    // Binder.getCallingUid identifies the remote caller only while an incoming
                    // binder call is being handled.
                    int uid = SDKUtils.getUid(getApplicationContext(), "com.baidu.netdisk");
                    NetDiskLogger.debug(TAG, "uid:" + uid);
                    if (uid != Binder.getCallingUid()) {
                        NetDiskLogger.debug(TAG, "应用包名对应的callingUid与传入的uid不符");
                    } else {
                        String localSignMD5 = SDKUtils.getPackageSignMd5(getApplicationContext(),
                                "com.baidu.netdisk");
                        NetDiskLogger.debug(TAG, localSignMD5);
                        // signMD5 is non-empty here, so a null local signature simply fails the
                        // match.
                        valid = signMD5.equals(localSignMD5);
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Applies the same uid and signature test as isCallerValid, but takes the signature directly.
     * sign must be non-null once the uid matches, because equals is called on it.
     */
    private boolean checkCallerSignature(final String sign) {
        int uid = SDKUtils.getUid(getApplicationContext(), "com.baidu.netdisk");
        NetDiskLogger.debug(TAG, "uid:" + uid);
        boolean valid = false;
        if (uid != Binder.getCallingUid()) {
            NetDiskLogger.debug(TAG, "应用包名对应的callingUid与传入的uid不符");
        } else {
            final String localSignMD5 = SDKUtils.getPackageSignMd5(getApplicationContext(),
                    "com.baidu.netdisk");
            NetDiskLogger.debug(TAG, localSignMD5);
            valid = sign.equals(localSignMD5);
        }
        return valid;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        NetDiskLogger.debug(TAG, "onBind:mBinder=" + binder + ",intent=" + intent);
        return binder;
    }

    @Override
    public void onError(final String sessionID, final int errorCode) {
        NetDiskLogger.debug(TAG, "errorCode : " + errorCode + " | session id :" + sessionID);
    }

    private static final String ENTRY_ACTIVITY_SUFFIX = ".yunsdk.BaiduYunEntryActivity";

    @Override
    public void onEvent(final String sessionID, final String action, final List<FileInfo>
            fileInfos) {
        Context context = getApplicationContext();
        if (context != null) {
            // The activity class name is the host package name plus a fixed suffix. If that class
            // is missing, the error is logged and nothing starts.
            String activityClass = context.getPackageName() + ENTRY_ACTIVITY_SUFFIX;
            try {
                Intent startIntent = new Intent(context, Class.forName(activityClass));
                // 从非Activity上下文启动需要新的任务栈
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The cast requires fileInfos to be an ArrayList, because any other List type
                // throws a ClassCastException that this catch does not handle.
                startIntent.putParcelableArrayListExtra("com.baidu.netdisk.extra.file_list",
                        (ArrayList<? extends Parcelable>) fileInfos);
                getApplicationContext().startActivity(startIntent);
            } catch (ClassNotFoundException e) {
                NetDiskLogger.error(TAG, "调起Activity不存在", e);
            }
            // stopSelf runs even when the activity class is missing, but not when there is no
            // application context.
            stopSelf();
        }
    }

    @Override
    public void onStart(final String action, final String sessionID) {
        // Only logs the action and session, with no state change.
        NetDiskLogger.debug(TAG, "action : " + action + " | session id :" + sessionID);
    }
}
