package newdim.com.dwgview.module.jpush;

import android.content.Context;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets or clears the push alias and tags of this device. Each call carries its own sequence
 * number.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "JIGUANG-TagAliasHelper";

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_CLEAN = 4;

    public static int sequence = 1;

    private static TagAliasOperatorHelper instance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * ACTION_SET sets the alias or the tags, ACTION_DELETE deletes the alias, ACTION_CLEAN cleans
     * the tags. A set without an alias or tags (they were invalid) is dropped.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (context == null || tagAliasBean == null) {
            JLogger.w(TAG, "handleAction without context or bean");
            return;
        }
        switch (tagAliasBean.action) {
            case ACTION_SET:
                if (tagAliasBean.isAliasAction && !ExampleUtil.isEmpty(tagAliasBean.alias)) {
                    JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
                } else if (!tagAliasBean.isAliasAction && tagAliasBean.tags != null && !tagAliasBean.tags.isEmpty()) {
                    JPushInterface.setTags(context, sequence, tagAliasBean.tags);
                } else {
                    JLogger.w(TAG, "no valid alias or tags to set, sequence " + sequence);
                }
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(context, sequence);
                break;
            case ACTION_CLEAN:
                JPushInterface.cleanTags(context, sequence);
                break;
            default:
                JLogger.w(TAG, "unsupported action " + tagAliasBean.action);
                break;
        }
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public Set<String> tags;
        public boolean isAliasAction;
    }
}
