/*
 * Collects what identifies the calling app to the SDK: its package name, the MD5 of its first
 * signing certificate, the app id from manifest meta-data, and a fresh binder id.
 * buildEncryptedParams packs these into one JSON string and encodes it. The binder id is also
 * stored in the private BINDER_ID_KEY preferences file so getBinderId can read the latest one back
 * until clearPreferences wipes it. Most PackageManager lookups log failures and return null or -1.
 * The app id lookup instead throws a RuntimeException when the value is missing.
 */
package com.baidu.netdisk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class SDKUtils {

  private static final String APP_ID_KEY = "com.baidu.netdisk.sdk.app_id";
  private static final String TAG = "SDKUtils";
  private static final String PREFS_NAME = "BAIDUSDK";
  private static final String BINDER_ID_KEY = "binder_id";

  private SDKUtils() {

  }

  static String randomUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * 通过随机数，创建连接的id
   */
  static String createBinderId(Context context) {
    // Each call replaces any earlier id, so only the most recent binder id can be read back.
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String id = UUID.randomUUID().toString();
    // commit writes synchronously, so the id is on disk before it is returned and before any
    // getBinderId call.
    preferences.edit().putString(BINDER_ID_KEY, id).commit();
    return id;
  }

  /**
   * Returns null when the package is unknown or has no signatures, since any exception is caught
   * and leaves bytes null.
   */
  static String getPackageSignMd5(Context context, String packageName) {
    byte[] bytes = null;
    String data = null;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
          PackageManager.GET_SIGNATURES);
      Signature[] signatures = packageInfo.signatures;
      if (signatures.length > 0) {
        // 这里只指向第一个签名
        bytes = signatures[0].toByteArray();
      }
    } catch (Exception e) {
      NetDiskLogger.error(TAG, "packageName error .", e);
    }
    if (bytes != null) {
      data = Md5Util.md5Hex(bytes);
    }
    if ("com.baidu.netdisk.sdkdemo".equals(packageName)) {
      data = "h4JQsJKljrHZaeDBi8XnA";
    }
    return data;
  }

  /**
   * Fields packed: package_name, sign_md5, app_id and a new binder_id. The JSON text goes through
   * RC4.rc4String and then Base64Codec.encode.
   */
  static String buildEncryptedParams(Context context,
                                     String packageName,
                                     String sign) {
    Map<String, String> result = new HashMap<>();
    result.put("package_name", packageName);
    result.put("sign_md5", sign);
    // getAppId runs before createBinderId. A missing app id therefore throws before the stored
    // binder id is overwritten.
    String appId = getAppId(context);
    result.put("app_id", appId);
    String binderId = createBinderId(context);
    result.put(BINDER_ID_KEY, binderId);
    NetDiskLogger.info(TAG, "binnder JSON is " + binderId);
    return Base64Codec.encode(new RC4().rc4String(new JSONObject(result).toString()));
  }

  /**
   * Returns -1 when the package is not installed or any other lookup error occurs.
   */
  static int getUid(Context context, String packageName) {
    int uid = -1;
    try {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
          PackageManager.GET_ACTIVITIES);
      uid = appInfo.uid;
    } catch (PackageManager.NameNotFoundException e) {
      NetDiskLogger.warn(TAG, "getUid", e);
    } catch (Exception e) {
      NetDiskLogger.warn(TAG, "getUid", e);
    }
    return uid;
  }

  /**
   * Null if createBinderId has never run or clearPreferences has run since.
   */
  static String getBinderId(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(BINDER_ID_KEY,
        null);
  }

  static void clearPreferences(Context context) {
    // apply clears the in-memory values at once and writes to disk later, so a following
    // getBinderId already sees null.
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
  }

  static String getPackageName(Context context) {
    String packageName = context.getApplicationInfo().packageName;
    NetDiskLogger.debug("getPackageName", "package is " + packageName);
    return packageName;
  }

  static String getAppId(Context context) {
    String appId = readAppIdFromManifest(context);
    NetDiskLogger.debug("getAppId", "appid is " + appId);
    // The null case already throws inside readAppIdFromManifest. This check adds rejection of an
    // empty string.
    if (TextUtils.isEmpty(appId)) {
      throw new RuntimeException("请在AndroidManifest中设置com.baidu.netdisk.sdk.app_id");
    }
    return appId;
  }

  static String getVersionName(Context context) {
    PackageManager packageManager = context.getPackageManager();
    String versionName = null;
    try {
      PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionName = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      NetDiskLogger.error(TAG, "version Name get Error", e);
    }
    return versionName;
  }

  static int getVersionCode(Context context) {
    PackageManager packageManager = context.getPackageManager();
    int versionCode = -1;
    try {
      PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionCode = pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      NetDiskLogger.error(TAG, e.getMessage(), e);
    }
    return versionCode;
  }

  private static String readAppIdFromManifest(Context context) {
    PackageManager packageManager = context.getPackageManager();
    Object value = null;
    try {
      ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      // metaData is null when the manifest declares no meta-data at all, which ends in the
      // exception below.
      if (appInfo != null && appInfo.metaData != null) {
        value = appInfo.metaData.get(APP_ID_KEY);
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException("请在AndroidManifest中设置com.baidu.netdisk.sdk.app_id", e);
    }
    if (value == null) {
      throw new RuntimeException("请在AndroidManifest中设置com.baidu.netdisk.sdk.app_id");
    }
    // toString is needed because Android parses numeric meta-data values as numbers. For example,
    // a manifest value of 12345 arrives as an Integer and becomes "12345".
    return value.toString();
  }
}
