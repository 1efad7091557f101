package com.baidu.netdisk.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BaiduYunCheckUtil {

    private static final String TAG = "BaiduYunCheckUtil";


    public static final boolean isNeedToDownloadBaiduYun(Context context) {
        if(context==null){
            throw new IllegalArgumentException("Context can not be null !");
        }
        PackageManager localPackageManager = context.getPackageManager();
        PackageInfo localPackageInfo = null;
        try {
            localPackageInfo = localPackageManager.getPackageInfo(
                    "com.baidu.netdisk", 1);
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装时保持为null
        }
        if (localPackageInfo != null) {
            int versionCode = localPackageInfo.versionCode;
            NetDiskLogger.info(TAG, "BaiduYun is installed.  versionCode is " + versionCode);
            return versionCode < 435;
        } else {
            NetDiskLogger.info(TAG, "BaiduYun is not install.");
            return true;
        }
    }
}
