package newdim.com.dwgview.module.jpush;

import java.util.regex.Pattern;

public class ExampleUtil {

    /**
     * Letters, digits, Chinese characters, "_" and the signs !@#$&*+=.| are allowed in a push tag
     * or alias.
     */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
