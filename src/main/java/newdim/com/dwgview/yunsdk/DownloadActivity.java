/*
 * Screen where the user picks file categories and, optionally, a stored account, then starts a
 * preview or a batch download through NetDiskSDK. Every SDK callback appends a Session to
 * mSessions, sorts it with Session's own ordering and refreshes the list. The list is the same
 * instance held by InfoListAdapter. Row buttons either query a session again or show its text in a
 * popup. Finished files from download events are passed to HandlerFileCache.
 */
package newdim.com.dwgview.yunsdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.sdk.FileCategory;
import com.baidu.netdisk.sdk.NetDiskSDK;
import com.baidu.netdisk.sdk.ResultCallBack;
import com.baidu.netdisk.sdk.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newdim.com.dwgview.R;
import newdim.com.dwgview.untils.NSLog;

public class DownloadActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DownloadActivity";

    /**
     * Reassigned on every start click and reused by row query clicks, so a query uses the account
     * chosen at the last start click, or null if no start click has happened yet.
     */
    private UserInfo mUserInfo;

    /**
     * Passed by reference to the adapter; entries are only appended, never removed, so each change
     * must be followed by notifyDataSetChanged.
     */
    private List<Session> mSessions = new ArrayList<>();

    private CheckBox mCategoryImage;
    private CheckBox mCategoryVideo;
    private CheckBox mCategoryAudio;
    private CheckBox mCategoryDoc;
    private CheckBox mIsHasAccount;
    private View mEmptyView;
    private TextView mLoading;

    private ListView mDownloadInfoList;
    private InfoListAdapter mDownloadListAdapter;
    private PopupWindow mSessionInfoPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        mCategoryImage = (CheckBox) findViewById(R.id.category_image);
        mCategoryVideo = (CheckBox) findViewById(R.id.category_video);
        mCategoryAudio = (CheckBox) findViewById(R.id.category_audio);
        mCategoryDoc = (CheckBox) findViewById(R.id.category_doc);
        mIsHasAccount = (CheckBox) findViewById(R.id.is_has_account);

        mEmptyView = findViewById(R.id.top_background);
        mLoading = (TextView) findViewById(R.id.loading_text);

        findViewById(R.id.title_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.single_downlod).setOnClickListener(this);

        findViewById(R.id.multi_download).setOnClickListener(this);

        mDownloadInfoList = (ListView) findViewById(R.id.download_info_list);
        // The Session comes from the query button's tag set by the adapter; an action equal to
        // ACTION_PREVIEW is re-queried as a preview, and every other action as a download.
        mDownloadListAdapter = new InfoListAdapter(this, mSessions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = (Session) view.getTag();
                if (NetDiskSDK.ACTION_PREVIEW.equals(session.mAction)) {
                    NetDiskSDK.getInstance().queryPreview(DownloadActivity.this, session.mSessionId, mUserInfo, mResultCallBack);
                } else {
                    NetDiskSDK.getInstance().queryDownload(DownloadActivity.this, session.mSessionId, mUserInfo, mResultCallBack);
                }
                showLoading();
            }
        }, mInfoClickListener);
        mDownloadInfoList.setAdapter(mDownloadListAdapter);

        updataEmptyStatus();
    }

    /**
     * A first back press closes an open info popup instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if(mSessionInfoPopupWindow != null && mSessionInfoPopupWindow.isShowing()){
            mSessionInfoPopupWindow.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the list with INVISIBLE rather than GONE so its space in the layout is kept while the
     * background shows.
     */
    private void updataEmptyStatus() {
        if (mDownloadListAdapter == null || mDownloadListAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mDownloadInfoList.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.INVISIBLE);
            mDownloadInfoList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tip is hidden when its animation ends, not when the SDK call finishes, so it is only a
     * short notice that a request was sent.
     */
    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_tips);
        mLoading.setAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoading.setVisibility(View.GONE);
            }
        });
        anim.startNow();
    }

    /**
     * The account checkbox is read on every click, so toggling it affects only later requests.
     */
    @Override
    public void onClick(View view) {
        if (mIsHasAccount.isChecked()) {
            mUserInfo = UserInfoTools.loadUserInfoFromSDCard(this);
        } else {
            mUserInfo = null;
        }

        List<FileCategory> categoryTypes = getFileCategory();

        // getFileCategory returns an empty list when no box is checked; returning here with a
        // toast keeps the SDK from being called with no categories.
        if (categoryTypes == null || categoryTypes.isEmpty()) {
            Toast.makeText(this, "下载必须选择文件类型，如若不选，则会抛出异常！", Toast.LENGTH_LONG).show();
            return;
        }

        switch (view.getId()) {
            case R.id.single_downlod:
                NetDiskSDK.getInstance().previewFile(this, categoryTypes, mUserInfo, mResultCallBack);
                break;

            case R.id.multi_download:
                NetDiskSDK.getInstance().downloadFiles(this, categoryTypes, mUserInfo, mResultCallBack);
                break;
        }
        showLoading();
    }

    /**
     * Every callback adds a new row rather than updating an existing one, so one session id can
     * appear in several rows, each stamped with the time its callback ran.
     */
    private ResultCallBack mResultCallBack = new ResultCallBack() {

        @Override
        public void onStart(String type, String sessionId) {
            Session session = new Session();

            session.mSessionId = sessionId;
            session.mAction = type;
            session.mActionTime = System.currentTimeMillis();

            mSessions.add(session);
            Collections.sort(mSessions);
            mDownloadListAdapter.notifyDataSetChanged();

            updataEmptyStatus();
        }

        @Override
        public void onEvent(String sessionId, String type, List<FileInfo> fileInfos) {
            Session session = new Session();

            session.mSessionId = sessionId;
            session.mAction = type;
            session.mActionTime = System.currentTimeMillis();
            session.mFileInfos.addAll(fileInfos);

            // Only entries that pass HandlerFileCache's state and error filter are kept there; all
            // of them still appear in this session row.
            HandlerFileCache.add(fileInfos);

            mSessions.add(session);
            Collections.sort(mSessions);
            mDownloadListAdapter.notifyDataSetChanged();

            updataEmptyStatus();
        }

        // Copies the first session with a matching id into a new row carrying the error code; if
        // no row matches, nothing is added and no toast appears.
        @Override
        public void onError(String sessionId, int errorCode) {
            for (Session session : mSessions) {
                if (session.mSessionId.equals(sessionId)) {
                    Session item = new Session();
                    item.mSessionId = session.mSessionId;
                    item.mAction = session.mAction;
                    item.mFileInfos.addAll(session.mFileInfos);
                    item.mErrorCode = errorCode;
                    item.mActionTime = System.currentTimeMillis();
                    mSessions.add(item);
                    Collections.sort(mSessions);
                    mDownloadListAdapter.notifyDataSetChanged();

                    updataEmptyStatus();

                    Toast.makeText(DownloadActivity.this, "Error code :" + errorCode, Toast.LENGTH_SHORT).show();
                    NSLog.i(TAG, item.toString());
                    return;
                }
            }
        }
    };


    /**
     * Adds categories in the fixed order image, video, audio, document; with image and document
     * checked the result is [IMAGE, DOCUMENT]. Never returns null.
     */
    private List<FileCategory> getFileCategory() {
        List<FileCategory> result = new ArrayList<>();
        if (mCategoryImage.isChecked()) {
            result.add(FileCategory.IMAGE);
        }
        if (mCategoryVideo.isChecked()) {
            result.add(FileCategory.VIDEO);
        }
        if (mCategoryAudio.isChecked()) {
            result.add(FileCategory.AUDIO);
        }
        if (mCategoryDoc.isChecked()) {
            result.add(FileCategory.DOCUMENT);
        }
        return result;
    }

    /**
     * The tag holds the session's toString text set by the adapter; any popup already showing is
     * closed first, so at most one is visible, drawn full width below the clicked button.
     */
    private View.OnClickListener mInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mSessionInfoPopupWindow != null && mSessionInfoPopupWindow.isShowing()) {
                mSessionInfoPopupWindow.dismiss();
            }

            String infoText = (String) view.getTag();

            TextView infoView = new TextView(DownloadActivity.this);
            infoView.setMaxLines(30);
            infoView.setBackgroundColor(getResources().getColor(R.color.popup_background));
            infoView.setText(infoText);

            mSessionInfoPopupWindow = new PopupWindow(infoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSessionInfoPopupWindow.showAsDropDown(view);
        }
    };

    /**
     * Lets the SDK release what it holds for this activity, and closes the popup before super so
     * no window is left showing for a destroyed activity.
     */
    @Override
    protected void onDestroy() {

        NetDiskSDK.getInstance().doDestroy(this);

        if (mSessionInfoPopupWindow != null && mSessionInfoPopupWindow.isShowing()) {
            mSessionInfoPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
