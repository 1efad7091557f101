/*
 * Passes the launching intent to the NetDisk SDK's handleIntent on creation and logs the returned
 * file list when it is not null; it sets no layout and does not finish itself.
 */
package newdim.com.dwgview.yunsdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.sdk.NetDiskSDK;

import java.util.List;

import newdim.com.dwgview.untils.NSLog;

public class BaiduYunEntryActivity extends AppCompatActivity {

    private static final String TAG = "BaiduYunEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<FileInfo> fileInfos = NetDiskSDK.getInstance().handleIntent(getIntent());
        if (fileInfos != null) {
            NSLog.d(TAG, fileInfos.toString());
        }
    }
}
