package newdim.com.dwgview.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Texts in the device language. The Chinese text is the key; other languages get English, and a
 * text with no translation is shown as given.
 */
public class ShowLangText {

    private static final Map<String, String> english = new HashMap<>();

    static {
        english.put("确认退出应用吗?", "Quit the app?");
        english.put("温馨提示", "Notice");
        english.put("确定", "OK");
        english.put("取消", "Cancel");
        english.put("发现新版本,是否下载更新", "A new version is available. Download it now?");
        english.put("发现新版本,请下载更新", "A new version is available. Please download it.");
        english.put("按住  说话", "Hold to talk");
        english.put("松开  结束", "Release to send");
        english.put("松开手指，取消发送", "Release to cancel");
        english.put("手指上滑，取消发送", "Slide away to cancel");
        english.put("录音处理中...", "Processing...");
        english.put("录音时间过短", "Too short");
    }

    public static String getLangText(String text) {
        if (text == null || Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return text;
        }
        String translated = english.get(text);
        return translated == null ? text : translated;
    }
}
