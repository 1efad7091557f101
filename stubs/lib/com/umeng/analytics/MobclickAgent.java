package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (an analytics service, not rebuilt here): page starts and
 * ends are accepted and go nowhere.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
