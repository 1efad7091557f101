package newdim.com.dwgview.http.unit;

import android.os.Build;

import newdim.com.dwgview.BuildConfig;

public class DeviceUtility {

    /**
     * The app's user agent: app name and version, Android version and device model.
     */
    public String getCurrentUserAgent() {
        return "DWGView/" + BuildConfig.VERSION_NAME + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
