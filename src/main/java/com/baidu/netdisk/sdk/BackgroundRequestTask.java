/*
 * Turns a request's JSON into a session id, an action and a list of FileInfo. It then posts an
 * OnResultRunnable on the SDK's handler, so the callback's onEvent receives them on the handler's
 * thread.
 */
package com.baidu.netdisk.sdk;

import android.content.Context;

import com.baidu.netdisk.open.FileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 百度网盘主动调起时，在后台线程读出会话、动作和文件，再在主线程交给回调
 */
final class BackgroundRequestTask implements Runnable {

    private static final String TAG = "BackgroundRequestTask";

    private final NetDiskSDK sdk;
    private final JSONObject requestParams;
    private final ResultCallBack callback;

    BackgroundRequestTask(NetDiskSDK sdk, Context context, JSONObject requestParams, ResultCallBack callback) {
        this.sdk = sdk;
        this.requestParams = requestParams;
        this.callback = callback;
    }

    @Override
    public void run() {
        // optString returns "" for a missing key, so a request without session_id or action still
        // reaches the callback with empty strings.
        String sessionId = requestParams.optString("session_id");
        String action = requestParams.optString("action");
        List<FileInfo> files = new ArrayList<FileInfo>();
        // A missing or non-array "files" gives null, and the loop condition then leaves the list
        // empty.
        JSONArray array = requestParams.optJSONArray("files");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // local_path, server_path and dlink default to null when absent, and state and
            // error_no default to 0.
            FileInfo info = new FileInfo(item.optString("local_path", null), item.optString("server_path", null),
                    item.optInt("state"), item.optInt("error_no"));
            info.dlink = item.optString("dlink", null);
            files.add(info);
        }
        NetDiskLogger.debug(TAG, "session " + sessionId + " action " + action + " files " + files);
        sdk.handler.post(new OnResultRunnable(null, callback, sessionId, action, files));
    }
}
