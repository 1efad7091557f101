/*
 * Process-wide static store of NetDisk files reported by download events; only entries with state
 * 110 and errorNo 0 are kept, and they stay until clear() is called. Duplicates are dropped only
 * as far as FileInfo's equals and hashCode treat them as equal.
 */
package newdim.com.dwgview.yunsdk;

import android.text.TextUtils;

import com.baidu.netdisk.open.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HandlerFileCache {

    private static Set<FileInfo> cache = new HashSet<>();

    public static final String SERVER_DIR = "serverDir";
    public static final String LOCAL_PATH = "localPath";

    public static void add(List<FileInfo> fileInfos) {
        for (FileInfo info : fileInfos) {
            if (info.state == 110 && info.errorNo == 0) {
                cache.add(info);
            }
        }
    }

    public static void clear() {
        cache.clear();
    }

    /**
     * Builds one map per cached file keyed by SERVER_DIR and LOCAL_PATH, skipping files whose
     * server path or parent directory is empty; localPath is not checked, and row order follows
     * HashSet iteration, not insertion.
     */
    public static List<HashMap<String, String>> getViewList() {
        List<HashMap<String, String>> result = new ArrayList<>();
        HashMap<String, String> row;

        for (FileInfo info : cache) {
            if (TextUtils.isEmpty(info.serverPath) || TextUtils.isEmpty(info.parentDirectory)) {
                continue;
            }

            row = new HashMap<>(2);
            row.put(SERVER_DIR, info.parentDirectory);
            row.put(LOCAL_PATH, info.localPath);
            result.add(row);
        }

        return result;
    }

}
