package newdim.com.dwgview.data;

import android.os.Build;
import android.webkit.CookieManager;

import newdim.com.dwgview.common.MD5Utility;

/**
 * What the web app stored for the app (its cookies on URL_HEAD_BASE) and the device's details.
 */
public class DataInfo {

    /**
     * True until the user answers the update dialog once.
     */
    public static boolean isNeedUpdateVersion = true;

    private static DataInfo instance;

    public static synchronized DataInfo getInstance() {
        if (instance == null) {
            instance = new DataInfo();
        }
        return instance;
    }

    /**
     * The web app's cookie named key, "" when there is none.
     */
    public String getData(String key) {
        String cookies = CookieManager.getInstance().getCookie(ConfigInfo.URL_HEAD_BASE);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0 && cookie.substring(0, eq).trim().equals(key)) {
                    return cookie.substring(eq + 1).trim();
                }
            }
        }
        return "";
    }

    /**
     * A sign of this device that stays the same across starts: the MD5 of its build details.
     */
    public String getPhoneSign() {
        return MD5Utility.enc32(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT);
    }

    public String getSystemModel() {
        return Build.MODEL;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
