/*
 * Loads a saved sign-in session from a JSON file in the app's external files folder and builds a
 * UserInfo from it. It returns null when the file is absent, cannot be read, or does not parse as
 * JSON.
 */
package newdim.com.dwgview.yunsdk;

import android.content.Context;
import android.util.Log;

import com.baidu.netdisk.sdk.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTools {
    private static final String USER_INFO_FILE_NAME = "userInfo.json";
    private static final String TAG = "UserInfoTools";

    public static UserInfo loadUserInfoFromSDCard(Context context) {
        UserInfo userInfo = null;

        // The app's own folder on the card, not the shared root that any app may write
        File file = new File(context.getExternalFilesDir(null), USER_INFO_FILE_NAME);
        // A missing file means no stored session, so the caller gets null rather than an empty
        // UserInfo.
        if (file.exists() == false) {
            return null;
        }

        InputStream in = null;
        String info = null;
        try {
            in = new FileInputStream(file);
            // For a local file, available() reports the bytes left to read, so the buffer is sized
            // to the whole file.
            int length = in.available();

            byte[] buffer = new byte[length];
            in.read(buffer);

            // 定义结果
            info = EncodingUtils.getString(buffer, "UTF-8");

            // 关闭
            in.close();
        } catch (FileNotFoundException e1) {
            Log.e(TAG, e1.getMessage(), e1);
            return null;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            // The finally block runs on every path, including the early null returns. A failure to
            // close is only logged as a warning.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }

        // The JSON holds session tokens, so its content is not logged
        Log.i(TAG, "json is loaded");
        try {
            JSONObject jsonObject = new JSONObject(info);
            userInfo = new UserInfo();
            // optString yields an empty string for an absent key, so a file with only "uid" still
            // produces a UserInfo whose other fields are empty.
            userInfo.mUid = jsonObject.optString("uid");
            userInfo.mBduss = jsonObject.optString("bduss");
            userInfo.mDisplayName = jsonObject.optString("display_name");
            userInfo.mAvatarUrl = jsonObject.optString("avatar_url");
            userInfo.mUsername = jsonObject.optString("username");
            userInfo.mPtoken = jsonObject.optString("ptoken");
            userInfo.mStoken = jsonObject.optString("stoken");
            Log.i(TAG, "object is parsed");
        } catch (JSONException e) {
            userInfo = null;
        }

        return userInfo;
    }
}
