/*
 * Decides whether the netdisk package must be installed or upgraded before the SDK can be used: it
 * returns true when the package is absent or its versionCode is below 435.
 */
package com.baidu.netdisk.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BaiduYunCheckUtil {

    private static final String TAG = "BaiduYunCheckUtil";


    public static final boolean isNeedToDownloadBaiduYun(Context context) {
        if(context==null){
            // A null context is rejected up front rather than failing inside getPackageManager.
            throw new IllegalArgumentException("Context can not be null !");
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    "com.baidu.netdisk", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装时保持为null
        }
        if (packageInfo != null) {
            int versionCode = packageInfo.versionCode;
            NetDiskLogger.info(TAG, "BaiduYun is installed.  versionCode is " + versionCode);
            // Example: versionCode 434 gives true, 435 gives false.
            return versionCode < 435;
        } else {
            NetDiskLogger.info(TAG, "BaiduYun is not install.");
            return true;
        }
    }
}
