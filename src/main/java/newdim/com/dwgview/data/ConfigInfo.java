/*
 * Holds the app's server endpoints, each the base address plus a path, and its local folders, each
 * the storage root plus a DWGView subfolder.
 */
package newdim.com.dwgview.data;

import android.os.Environment;

public class ConfigInfo {

    //head_url
    public static final String URL_HEAD_BASE = "https://drawings.example/";
    public static final String URL_Home_Page = URL_HEAD_BASE + "index.html";

    public static final String URL_SetUserMobileInfo = URL_HEAD_BASE + "api/common/SetUserMobileInfo";
    public static final String URL_ErrorLog = URL_HEAD_BASE + "api/common/ErrorLog";
    public static final String URL_GetVersionInfo = URL_HEAD_BASE + "api/common/GetVersionInfo";
    public static final String URL_GetPageInfo = URL_HEAD_BASE + "api/common/GetPageInfo";
    public static final String URL_UploadImage = URL_HEAD_BASE + "api/common/UploadFile";

    /**
     * Must stay above the folder paths because static fields initialize in source order; placed
     * below them it would still be null and the paths would start with "null". The paths are built
     * once, so reassigning baseDir later does not change them.
     */
    public static String baseDir = getBaseDir();
    public static final String downLoadPath = baseDir + "//DWGView//download//";
    public static final String savePdf = baseDir + "//DWGView//pdf//";
    public static final String saveImage = baseDir + "//DWGView//image//";
    public static final String saveVoice = baseDir + "//DWGView//voice//";

    private static String getBaseDir(){
        String baseDir = "";
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        // When external storage is not mounted the root stays empty, so the folders start with
        // "//DWGView".
        if (sdCardExist){
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return baseDir;
    }
}
