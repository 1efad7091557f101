package newdim.com.dwgview.data;

import java.text.DecimalFormat;

public class ConfigFileManager {

    /**
     * A size in bytes as text: "B" below 1 KB, then "KB", "MB" and "GB" with two decimals.
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
