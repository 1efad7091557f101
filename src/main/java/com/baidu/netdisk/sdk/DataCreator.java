/*
 * Builds the encrypted request string a subclass sends. Subclasses fill fields through put inside
 * prepare, and buildRequestData then adds the stored binder id, the session id, SDK version 3, an
 * app-info object and, when given, user info. The whole parameter map is turned into JSON,
 * URI-encoded, RC4-encrypted and Base64-encoded without padding. params belongs to each instance
 * and keeps its entries between calls, so a repeated call overwrites the same keys.
 */
package com.baidu.netdisk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造待发送的数据
 */
abstract class DataCreator {

    private static final String TAG = "DataCreator";

	private Map<String, Object> params = new HashMap<String, Object>();

	private static final String sessionIdKey = "session_id";
	private static final String sdkVersionKey = "sdk_version";
    private static String binderIdKey = "binder_id";
	private static final String userInfoKey = "userinfo";
	private static String appInfoKey = "appinfo";
	private static String appIdKey = "app_id";
	private static String packageNameKey = "package_name";
	private static String signMd5Key = "sign_md5";
	private static final String versionNameKey = "version_name";
	private static final String versionKey = "version";
	static String fileCategoryKey = "file_category";
    static String querySessionIdKey = "query_session_id";

	/**
	 * Runs first in buildRequestData, so any value put here under a fixed key such as session_id
	 * is overwritten by the values added after it.
	 */
	protected abstract void prepare();
	
	protected final void put(final String key, final Object value) {
		params.put(key, value);
	}

	/**
	 * 枚举值转为名称列表，以便写入json
	 */
	static List<String> names(final List<? extends Enum<?>> values) {
		List<String> names = new ArrayList<String>();
		for (Enum<?> value : values) {
			names.add(value.name());
		}
		return names;
	}

	private String buildJson() {
		NetDiskLogger.debug(TAG, "start build json");
		JSONObject json = new JSONObject();
		// An empty map leaves the result as "{}".
		if (params != null && !params.isEmpty()) {
			json = new JSONObject(params);
		}
		String str = json.toString();
		NetDiskLogger.debug(TAG, "created json is " + str);
		// Uri.encode percent-escapes the JSON, so the string handed to RC4 is ASCII and each char
		// fits in one byte. SDKService.decodeParams reverses this step with Uri.decode.
		return Uri.encode(str);
	}
	
	final String buildRequestData(String sessionId, Context context, UserInfo userInfo) {
		prepare();
        // A missing binder id is still stored in params, with a null value.
        final SharedPreferences sp = context.getSharedPreferences("BAIDUSDK", Context.MODE_PRIVATE);
        final String binderId = sp.getString(binderIdKey, null);
        put(binderIdKey, binderId);
		put(sessionIdKey, sessionId);
		put(sdkVersionKey, 3);
		// 构造应用信息
		JSONObject appJson = new JSONObject();
		try {
			String id = SDKUtils.getAppId(context);
            NetDiskLogger.debug(TAG, "app id is " + id);
			appJson.put(appIdKey, id);
			String pkg = SDKUtils.getPackageName(context);
			appJson.put(packageNameKey, pkg);
			String ver = SDKUtils.getVersionName(context);
			if (!TextUtils.isEmpty(ver)) {
				appJson.put(versionNameKey, ver);
			}
			int appVer = SDKUtils.getVersionCode(context);
			if (appVer >= 0) {
				appJson.put(versionKey, appVer);
			}
			// A null signature throws a RuntimeException. That is not a JSONException, so it
			// escapes this catch and aborts buildRequestData.
			String sign = SDKUtils.getPackageSignMd5(context, pkg);
			if (sign == null) {
			    throw new RuntimeException("application check error !");
            } else {
                appJson.put(signMd5Key, sign);
            }
            NetDiskLogger.verbose(TAG, "app info is " + appJson.toString());
		} catch (JSONException e) {
            NetDiskLogger.error(TAG, e.getMessage(), e);
		}
		// appJson is added even after a JSONException, holding whichever keys were set before the
		// error.
		put(appInfoKey, appJson);
		// 构造用户信息
		if (userInfo != null) {
			try {
				// If toJSON throws, the error is only logged and no user info key is added.
				JSONObject userJson = userInfo.toJSON();
                NetDiskLogger.debug(TAG, "user info is " + userJson);
				put(userInfoKey, userJson);
			} catch (JSONException e) {
                NetDiskLogger.error(TAG, e.getMessage(), e);
			}
		}
		RC4 rc4 = new RC4();
		String json = buildJson();
		// rc4String XORs each char with the keystream from the native key, and encode turns the
		// resulting bytes into unpadded Base64.
		return Base64Codec.encode(rc4.rc4String(json));// json数据

	}
}
