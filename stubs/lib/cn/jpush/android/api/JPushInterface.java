package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the JPush client (its push service is a host these machines lack). It keeps the
 * alias and tags set for this device in the preferences "jpush", and the notification styles by
 * id, and pushes nothing.
 */
public class JPushInterface {

    private static final String PREFS = "jpush";
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).putInt("sequence", sequence).commit();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").putInt("sequence", sequence).commit();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).putInt("sequence", sequence).commit();
    }

    public static void cleanTags(Context context, int sequence) {
        prefs(context).edit().remove("tags").putInt("sequence", sequence).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
