/*
 * Starts uploads to a network disk through NetDiskSDK and logs each callback as a Session row,
 * newest first. The upload button opens SelectFileActivity, and onActivityResult uploads the paths
 * it returns. The update button lists cached entries from HandlerFileCache in a dialog and uploads
 * the tapped one. Before either, initUserInfo sets mUserInfo from the account checkbox.
 * mResultCallBack receives every SDK result and appends to mSessions, which backs
 * mInfoListAdapter. A row's button re-queries that session's upload with the current mUserInfo.
 */
package newdim.com.dwgview.yunsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.sdk.ConflictStrategy;
import com.baidu.netdisk.sdk.NetDiskSDK;
import com.baidu.netdisk.sdk.ResultCallBack;
import com.baidu.netdisk.sdk.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import newdim.com.dwgview.R;
import newdim.com.dwgview.untils.NSLog;

/**
 * 上传操作
 */
public class UploadActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = "UploadActivity";
	private ListView mUploadInfoList;
	private TextView mLoading;
	private View mEmptyView;
	private CheckBox mIsHasAccount;
	private RadioButton mConflictStrategyOverlayFile, mConflictStrategyMakeCopy;
	private PopupWindow mSessionInfoPopupWindow;
	private InfoListAdapter mInfoListAdapter;
	/**
	 * Backs the list. Only mResultCallBack appends to it, and it re-sorts with Session.compareTo
	 * after each append.
	 */
	private List<Session> mSessions = new ArrayList<Session>();
	/**
	 * Null when the account checkbox was unticked, or before initUserInfo has run.
	 */
	private UserInfo mUserInfo;
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		findViewById(R.id.upload).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		findViewById(R.id.title_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mConflictStrategyOverlayFile = (RadioButton) findViewById(R.id.conflict_strategy_overlay_file);
		mConflictStrategyMakeCopy = (RadioButton) findViewById(R.id.conflict_strategy_make_copy);
		mIsHasAccount = (CheckBox) findViewById(R.id.is_has_account);
		mEmptyView = findViewById(R.id.top_background);
		mLoading = (TextView) findViewById(R.id.loading_text);
		// The field listeners passed here are already set, because field initializers run before
		// onCreate. The first listener takes the row's Session from the view tag and asks the SDK
		// for that session's upload status.
		mInfoListAdapter = new InfoListAdapter(this, mSessions, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = (Session) v.getTag();
				NetDiskSDK.getInstance().queryUpload(UploadActivity.this,
						session.mSessionId, mUserInfo, mResultCallBack);
				showLoading();
			}
		}, mInfoClickListener);
		mUploadInfoList = (ListView) findViewById(R.id.upload_info_list);
		mUploadInfoList.setAdapter(mInfoListAdapter);
		// The list starts empty, so the placeholder shows first.
		updataEmptyStatus();
	}

	private View.OnClickListener mInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only one popup is open at a time: a showing one is closed before the next is built.
			if (mSessionInfoPopupWindow != null && mSessionInfoPopupWindow.isShowing()) {
				mSessionInfoPopupWindow.dismiss();
			}
			// The text to show is carried in the clicked view's tag.
			String info = (String) v.getTag();
			TextView popView = new TextView(UploadActivity.this);
			popView.setMaxLines(30);
			popView.setBackgroundColor(getResources().getColor(R.color.popup_background));
			popView.setText(info);
			mSessionInfoPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mSessionInfoPopupWindow.showAsDropDown(v);
		}
	};


	private ResultCallBack mResultCallBack = new ResultCallBack() {

		@Override
		public void onStart(String action, String sessionId) {
			// Adds a row with an empty file list and error code 0.
			Session session = new Session();
			session.mSessionId = sessionId;
			session.mAction = action;
			session.mActionTime = System.currentTimeMillis();
			mSessions.add(session);
			Collections.sort(mSessions);
			mInfoListAdapter.notifyDataSetChanged();
			updataEmptyStatus();
			NSLog.i(TAG, "onStart " + action + "[" + sessionId + "]");
		}

		@Override
		public void onEvent(String sessionId, String action, List<FileInfo> fileInfo) {
			Session session = new Session();
			session.mSessionId = sessionId;
			session.mAction = action;
			session.mActionTime = System.currentTimeMillis();
			session.mFileInfos.addAll(fileInfo);

			// The file info also goes to HandlerFileCache, which feeds the update dialog's list.
			HandlerFileCache.add(fileInfo);

			mSessions.add(session);
			Collections.sort(mSessions);
			mInfoListAdapter.notifyDataSetChanged();
			updataEmptyStatus();

			NSLog.i(TAG, "onEvent " + action + "[" + sessionId + "]");
			NSLog.d(TAG, "onEvent " + fileInfo.toString());
		}

		@Override
		public void onError(String sessionId, int errorCode) {
			Toast.makeText(getApplicationContext(),
					"baidu:onError " + errorCode + "[" + sessionId + "]", Toast.LENGTH_LONG).show();
			NSLog.i(TAG, "onError " + errorCode + "[" + sessionId + "]");
			// The first session with this id is copied with the error code and a new time, so the
			// error becomes its own newest row and earlier rows stay. An unknown id gets only the
			// first toast.
			for (Session session : mSessions) {
				if (session.mSessionId.equals(sessionId)) {
					Session errorSession = new Session();
					errorSession.mSessionId = session.mSessionId;
					errorSession.mAction = session.mAction;
					errorSession.mFileInfos.addAll(session.mFileInfos);
					errorSession.mErrorCode = errorCode;
					errorSession.mActionTime = System.currentTimeMillis();
					mSessions.add(errorSession);
					Collections.sort(mSessions);
					mInfoListAdapter.notifyDataSetChanged();
					updataEmptyStatus();
					Toast.makeText(UploadActivity.this, "Error code :" + errorCode, Toast.LENGTH_SHORT).show();
					NSLog.i(TAG, session.toString());
					break;
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (mSessionInfoPopupWindow != null && mSessionInfoPopupWindow.isShowing()) {
			mSessionInfoPopupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	private void showUpdateDialog() {
		List<HashMap<String, String>> info = HandlerFileCache.getViewList();
		// On an empty list a toast shows, yet the dialog below is still built and shown.
		if (info == null || info.isEmpty()) {
			Toast.makeText(this, "列表为空！", Toast.LENGTH_SHORT).show();
		}
		SimpleAdapter adapter = new SimpleAdapter(this, info, R.layout.session_item,
				new String[]{"localPath", "serverDir"}, new int[]{R.id.local_path, R.id.server_dir});

		ListView listView = new ListView(this);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(R.color.background_page_color));
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The paths are read back from the row's text views, and this upload uses
				// OVERLAY_FILE whatever the radio buttons say.
				TextView localPathView = (TextView) view.findViewById(R.id.local_path);
				TextView serverDirView = (TextView) view.findViewById(R.id.server_dir);
				String localPath = (String) localPathView.getText();
				String serverDir = (String) serverDirView.getText();
				NetDiskSDK.getInstance().uploadFile(UploadActivity.this, localPath, serverDir,
						ConflictStrategy.OVERLAY_FILE, mUserInfo, mResultCallBack);
				showLoading();
			}
		});

		final LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.addView(listView);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择文件");
		builder.setView(linearLayout);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(false);//设置点击shape_dialog以外的区域shape_dialog不消失
		mAlertDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matching is on the result code only; RESULT_CODE is also the request code sent in
		// onClick. SelectFileActivity attaches an intent on both of its exits.
		if (resultCode == SelectFileActivity.RESULT_CODE) {
			// User info is read again on return, so the checkbox state at that moment applies.
			initUserInfo();
			ArrayList<String> filePathList = data.getStringArrayListExtra(SelectFileActivity.KEY_FILES);
			NSLog.i(TAG, "files " + filePathList);
			if (filePathList != null && !filePathList.isEmpty()) {
				// One path uses uploadFile with a null server directory, several go to
				// uploadFiles. Backing out of the picker returns none, and nothing is uploaded.
				if (filePathList.size() == 1) {
					NetDiskSDK.getInstance().uploadFile(this, filePathList.get(0),
							null, getConflictStrategy(), mUserInfo, mResultCallBack);
				} else {
					NetDiskSDK.getInstance().uploadFiles(this, filePathList,
							getConflictStrategy(), mUserInfo, mResultCallBack);
				}
				showLoading();
			}
		}
	}

	/**
	 * 设置userInfo
	 */
	private void initUserInfo() {
		if (mIsHasAccount.isChecked()) {
			mUserInfo = UserInfoTools.loadUserInfoFromSDCard(this);
		} else {
			mUserInfo = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.upload:
				Intent intent = new Intent(this, SelectFileActivity.class);
				startActivityForResult(intent, SelectFileActivity.RESULT_CODE);
				break;
			case R.id.update:
				initUserInfo();
				showUpdateDialog();
				break;
		}
		// This runs after any click, including the upload button, so the tip also shows while the
		// picker opens.
		showLoading();
	}

	private void updataEmptyStatus() {
		// The placeholder shows when there are no sessions. The list goes INVISIBLE, which keeps
		// its layout space.
		if (mInfoListAdapter == null || mInfoListAdapter.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
			mUploadInfoList.setVisibility(View.INVISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
			mUploadInfoList.setVisibility(View.VISIBLE);
		}
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		// Each call loads a fresh animation. When it ends the text goes GONE, so the tip lasts one
		// animation run rather than until the SDK answers.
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

	private ConflictStrategy getConflictStrategy() {
		// Overlay ticked gives OVERLAY_FILE. Otherwise, make-copy ticked gives MAKE_COPY, and
		// neither ticked falls back to OVERLAY_FILE.
		return mConflictStrategyOverlayFile.isChecked() ?
				ConflictStrategy.OVERLAY_FILE :
				mConflictStrategyMakeCopy.isChecked() ? ConflictStrategy.MAKE_COPY :
						ConflictStrategy.OVERLAY_FILE;
	}

	@Override
	protected void onDestroy() {
		// The SDK is released first, then any open dialog or popup is dismissed, so no window
		// outlives the activity.
		NetDiskSDK.getInstance().doDestroy(this);
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		if (mSessionInfoPopupWindow != null && mSessionInfoPopupWindow.isShowing()) {
			mSessionInfoPopupWindow.dismiss();
		}
		super.onDestroy();
	}
}
