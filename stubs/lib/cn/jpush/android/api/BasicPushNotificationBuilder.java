package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client's notification style: the icon, flags and defaults of a pushed
 * notification.
 */
public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    protected final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}
