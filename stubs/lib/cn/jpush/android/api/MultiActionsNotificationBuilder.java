package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JPush client's notification style with action buttons: each action keeps its
 * icon, text and extra.
 */
public class MultiActionsNotificationBuilder extends BasicPushNotificationBuilder {

    private final List<Object[]> actions = new ArrayList<>();

    public MultiActionsNotificationBuilder(Context context) {
        super(context);
    }

    public void addJPushAction(int drawable, String text, String extra) {
        actions.add(new Object[]{drawable, text, extra});
    }
}
