/*
 * Turns Build.MANUFACTURER into the name of that maker's Android system for a few known makers.
 * Any other maker, or none, gives "Android".
 */
package newdim.com.dwgview.untils;

import android.os.Build;

public class OSUtils {

    /**
     * The name of the phone maker's Android system, "Android" for any other.
     */
    public static String getRomType() {
        // Lower-cased, so the checks below ignore case; a null maker becomes "", matches no branch
        // and gives "Android".
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        // Substring checks in a fixed order: the first maker name found decides, and "honor"
        // shares the branch that "huawei" takes.
        if (maker.contains("xiaomi")) {
            return "MIUI";
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            return "EMUI";
        } else if (maker.contains("meizu")) {
            return "Flyme";
        } else if (maker.contains("oppo")) {
            return "ColorOS";
        } else if (maker.contains("vivo")) {
            return "FuntouchOS";
        }
        return "Android";
    }
}
