/*
 * Plain holder of account fields; toJSON copies all seven into one JSON object under snake_case
 * keys.
 */
package com.baidu.netdisk.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度账号信息，随请求传给百度网盘
 */
public class UserInfo {

    public String mUid;
    public String mBduss;
    public String mDisplayName;
    public String mAvatarUrl;
    public String mUsername;
    public String mPtoken;
    public String mStoken;

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so unset fields are absent from the
        // result instead of being null.
        json.put("uid", mUid);
        json.put("bduss", mBduss);
        json.put("display_name", mDisplayName);
        json.put("avatar_url", mAvatarUrl);
        json.put("username", mUsername);
        json.put("ptoken", mPtoken);
        json.put("stoken", mStoken);
        return json;
    }
}
