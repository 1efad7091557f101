/*
 * Singleton entry point that turns each public request (list, upload, download, preview and their
 * progress queries) into a RequestParams and runs it on a single-thread executor. The worker first
 * checks that the netdisk app is usable, binds its OpenService once and waits on a latch until the
 * connection registers callbackStub, then startRequest launches the matching Activity with a fresh
 * session id and stores the caller's callback under that id. State shared between the executor
 * thread and the main-thread ServiceConnection callbacks includes netdiskManager,
 * serviceConnection, executor and resultCallbacks. doDestroy tears everything down only after the
 * last Activity that submitted work has been released.
 */
package com.baidu.netdisk.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.ICallback;
import com.baidu.netdisk.open.INetdiskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * SDK接口类
 * 
 * 
 */
public class NetDiskSDK {

	// 获取百度云的文件信息接口Action定义
	public static final String ACTION_GET_LIST = "com.baidu.netdisk.action.GET_DLINK";
	// 上传文件的接口Action定义
	public static final String ACTION_UPLOAD = "com.baidu.netdisk.action.UPLOAD";
	// 查询上传任务进度的接口Action定义
	public static final String ACTION_UPLOAD_QUERY = "com.baidu.netdisk.action.QUERY_UPLOAD";
	// 下载文件的接口Action定义
	public static final String ACTION_DOWNLOAD = "com.baidu.netdisk.action.DOWNLOAD";
	// 查询下载任务进度的接口Action定义
	public static final String ACTION_DOWNLOAD_QUERY = "com.baidu.netdisk.action.QUERY_DOWNLOAD";
	// 预览文件的接口Action定义
	public static final String ACTION_PREVIEW = "com.baidu.netdisk.action.PREVIEW";
	// 查询预览任务进度的接口Action定义
	public static final String ACTION_PREVIEW_QUERY = "com.baidu.netdisk.action.QUERY_PREVIEW";

	private static final String TAG = "NetDiskSDK";

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built object.
	 */
	private static volatile NetDiskSDK instance;

	// 传递文件的mimeType
	private static final String MIME_TYPE = "application/vnd.netdisk.file";
	// 传递数据的Key值
	private static final String EXTRA_DATA = "com.baidu.netdisk.extra.DATA";
	/**
	 * Intent extra key handleIntent reads the returned FileInfo list from.
	 */
	private static String EXTRA_FILE_LIST = "com.baidu.netdisk.extra.file_list";

	private static final String BAIDU_PACKAGE = "com.baidu.netdisk";
	private static final String OPEN_SERVICE_CLASS = "com.baidu.netdisk.open.service.OpenService";

	/**
	 * Non-null only after onServiceConnected got a manager; reset on disconnect, teardown or a
	 * failed setCallback, and RequestThread refuses to start a request while it is null.
	 */
	private INetdiskManager netdiskManager;
	/**
	 * Activities are keyed by their toString value; a Set, so repeated submits from one Activity
	 * count once for doDestroy.
	 */
	private Set<String> activities = new HashSet<String>();
	/**
	 * One Binder instance for the SDK's lifetime, handed to the service by setCallback so results
	 * can come back to this process.
	 */
	private final ICallback.Stub callbackStub = new SessionCallback(this);
	OpenServiceConnection serviceConnection;

	// 按SessionId保存的回调
	Map<String, ResultCallBack> resultCallbacks = null;
	// 保存新建的SessionId
	Set<String> sessionIds = Collections.synchronizedSet(new HashSet<String>());
	Handler handler;
	/**
	 * A single worker runs requests one at a time in submission order; doDestroy nulls it and
	 * submitTask builds a new one on the next request.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private NetDiskSDK() {
		// A concurrent map because startRequest writes it on the executor thread while doDestroy
		// and the connection callbacks clear it from the main thread.
		resultCallbacks = new ConcurrentHashMap<String, ResultCallBack>();
	}

	/**
	 * Builds the request payload with a new random session id, then launches the Activity for
	 * params.action. The callback is stored only when the launch succeeds; when no Activity
	 * handles the action the callback is told on the UI thread instead. A finishing Activity gets
	 * no launch and no callback, though its id is still added to sessionIds.
	 */
	private synchronized void startRequest(Activity activity, RequestParams params, ResultCallBack callback) {
		String sessionId = UUID.randomUUID().toString();
		String data = params.request.buildRequestData(sessionId, activity, params.userInfo);
		Intent intent = new Intent(params.action);
		// Only list and upload requests are built with typed=true and so carry the netdisk MIME
		// type.
		if (params.typed) {
			intent.setType(MIME_TYPE);
		}
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_DATA, data);
		if (activity != null && !activity.isFinishing()) {
			try {
				activity.startActivity(intent);
				if (callback != null) {
					resultCallbacks.put(sessionId, callback);
					activity.runOnUiThread(new RequestStartedTask(this, callback, params, sessionId));
				}
			} catch (ActivityNotFoundException e) {
				if (callback != null) {
					activity.runOnUiThread(new ActivityNotFoundTask(this, callback, sessionId));
				}
			}
		}
		if (sessionIds != null) {
			sessionIds.add(sessionId);
		}
	}


	/**
	 * Records the Activity for doDestroy's reference count and recreates the executor if a
	 * previous teardown removed it.
	 */
	private void submitTask(Activity activity, RequestThread task) {
		handler = new Handler(activity.getMainLooper());
		if (activities != null) {
			activities.add(activity.toString());
		}
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(task);
	}

	/**
	 * 返回NetdistSDK对象
	 */
	public static NetDiskSDK getInstance() {
		// Double-checked locking: the lock is taken only while the instance is still null.
		if (instance == null) {
			synchronized (NetDiskSDK.class) {
				if (instance == null) {
					instance = new NetDiskSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * Uses its own new thread for each call rather than the shared executor, so these requests do
	 * not queue behind Activity requests.
	 */
	final void fetchInBackground(final Context context, final JSONObject requestParams, final ResultCallBack callback) {
		handler = new Handler(context.getMainLooper());
		new Thread(new BackgroundRequestTask(this, context, requestParams, callback)).start();
	}

	/**
	 * 释放SDK资源的接口
	 * 
	 * 在Activity的onDestroy中调用
	 */
	public void doDestroy(Activity activity) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		NetDiskLogger.info(TAG, activities.toString());
		if (activities == null || !activities.remove(activity.toString()) || !activities.isEmpty()) {
			return;
		}
		if (serviceConnection != null) {
			activity.getApplication().unbindService(serviceConnection);
		}
		if (executor != null) {
			executor.shutdown();
		}
		executor = null;
		resultCallbacks.clear();
		SDKUtils.clearPreferences(activity);
		netdiskManager = null;
		serviceConnection = null;
	}

	/**
	 * 批量下载
	 * 
	 * @param categories
	 *            下载的文件
	 * @param info
	 *            用户信息
	 */
	public final void downloadFiles(Activity activity, List<FileCategory> categories, UserInfo info, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(categories==null||categories.isEmpty()){
			throw new IllegalArgumentException("request types can not be null !");
		}
		RequestParams params = new RequestParams(ACTION_DOWNLOAD, new DownloadDataCreator(categories), info, false);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 获取列表
	 * 
	 * @param quantity
	 *            列举个数
	 * @param fidList
	 *            列表
	 * @param choose
	 *            选择模式
	 */
	public final void getFileList(Activity activity, List<FileCategory> categories, ChooseType choose, LinkQuantity quantity, UserInfo info, List<String> fidList,
			ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(categories==null||categories.isEmpty()){
			throw new IllegalArgumentException("request types can not be null !");
		}
		RequestParams params = new RequestParams(ACTION_GET_LIST, new FileListDataCreator(fidList, categories, choose, quantity), info, true);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 获取列表
	 * 
	 * @param fidList
	 *            列表
	 * @param choose
	 *            选择模式
	 */
	public final void getFileList(Activity activity, List<FileCategory> categories, ChooseType choose, UserInfo info, List<String> fidList,
			ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(categories==null||categories.isEmpty()){
			throw new IllegalArgumentException("request types can not be null !");
		}
		// Same as the overload above with LinkQuantity.ONE as the link quantity.
		RequestParams params = new RequestParams(ACTION_GET_LIST, new FileListDataCreator(fidList, categories, choose, LinkQuantity.ONE), info, true);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 获取列表
	 * 
	 * @param fidList
	 *            列表
	 */
	public final void getFileList(Activity activity, List<FileCategory> categories, UserInfo info, List<String> fidList, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(categories==null||categories.isEmpty()){
			throw new IllegalArgumentException("request types can not be null !");
		}
		// Passes null for both choose and quantity.
		RequestParams params = new RequestParams(ACTION_GET_LIST, new FileListDataCreator(fidList, categories, null, null), info, true);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 解析文件列表
	 * 
	 * @param intent
	 *            百度云返回的Intent数据
	 */
	public final List<FileInfo> handleIntent(Intent intent) {
		List<FileInfo> list = null;
		try {
			if (intent != null) {
				list = intent.getParcelableArrayListExtra(EXTRA_FILE_LIST);
			}
		} catch (Exception e) {
			NetDiskLogger.warn(TAG, "handleIntent", e);
		}
		return list;
	}

	/**
	 * 预览文件
	 * 
	 * @param categories
	 *            预览的文件
	 */
	public final void previewFile(Activity activity, List<FileCategory> categories, UserInfo info, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(categories==null||categories.isEmpty()){
			throw new IllegalArgumentException("request types can not be null !");
		}
		RequestParams params = new RequestParams(ACTION_PREVIEW, new PreviewDataCreator(categories), info, false);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 查询下载进度
	 * 
	 * @param sessionId
	 */
	public final void queryDownload(Activity activity, String sessionId, UserInfo info, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(TextUtils.isEmpty(sessionId)){
			throw new IllegalArgumentException("query SessionId can not be empty !");
		}
		RequestParams params = new RequestParams(ACTION_DOWNLOAD_QUERY, new DownloadDataCreator(sessionId), info, false);
		submitTask(activity, new RequestThread(callback, activity, params));

	}

	/**
	 * 查询预览进度
	 * 
	 * @param sessionId
	 */
	public final void queryPreview(Activity activity, String sessionId, UserInfo info, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(TextUtils.isEmpty(sessionId)){
			throw new IllegalArgumentException("query SessionId can not be empty !");
		}
		RequestParams params = new RequestParams(ACTION_PREVIEW_QUERY, new PreviewDataCreator(sessionId), info, false);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 查询上传进度
	 * 
	 * @param sessionId
	 */
	public final void queryUpload(Activity activity, String sessionId, UserInfo info, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(TextUtils.isEmpty(sessionId)){
			throw new IllegalArgumentException("query SessionId can not be empty !");
		}
		RequestParams params = new RequestParams(ACTION_UPLOAD_QUERY, new UploadDataCreator(sessionId), info, false);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 上传文件
	 * 
	 * @param strategy
	 *            目标目录存在条件是否覆盖的策略
	 * @param remotePath
	 *            目标目录
	 * @param localPath
	 *            本地文件
	 */
	public final void uploadFile(Activity activity, String localPath, String remotePath, ConflictStrategy strategy, UserInfo info, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(strategy==null){
			throw new IllegalArgumentException("conflict Strategy can not be null !");
		}
		if(TextUtils.isEmpty(localPath)){
			throw new IllegalArgumentException("file path can not be null !");
		}
		List<String> files = new ArrayList<String>();
		files.add(localPath);
		RequestParams params = new RequestParams(ACTION_UPLOAD, new UploadDataCreator(remotePath, strategy, files), info, true);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * 批量上传
	 * 
	 * @param strategy
	 *            目标目录存在条件是否覆盖的策略
	 * @param files
	 *            本地文件
	 */
	public final void uploadFiles(Activity activity, List<String> files, ConflictStrategy strategy, UserInfo info, ResultCallBack callback) {
		if(activity==null){
			throw new IllegalArgumentException("Activity can not be null !");
		}
		if(strategy==null){
			throw new IllegalArgumentException("conflict Strategy can not be null !");
		}
		if(files==null||files.isEmpty()){
			throw new IllegalArgumentException("file path can not be null !");
		}
		// Batch uploads pass null as the remote path to the creator.
		RequestParams params = new RequestParams(ACTION_UPLOAD, new UploadDataCreator(null, strategy, files), info, true);
		submitTask(activity, new RequestThread(callback, activity, params));
	}

	/**
	 * Bundle consumed by startRequest: the Intent action, the creator that builds the payload
	 * string, user info, and whether to set the MIME type.
	 */
	final class RequestParams {
	
		String action;
	
		private DataCreator request;
		private UserInfo userInfo;
		private boolean typed;

		private NetDiskSDK sdk;
	
		private RequestParams(String action, DataCreator request, UserInfo userInfo, boolean typed) {
			this.action = action;
			this.request = request;
			this.userInfo = userInfo;
			this.typed = typed;
		}
	
	}

	/**
	 * Although it extends Thread, it is only handed to the executor, so run executes on the
	 * executor's single worker thread.
	 */
	final class RequestThread extends Thread {
	
		private RequestParams request;
		private Activity activity;
		ResultCallBack callback;
	
		private NetDiskSDK sdk;

		private RequestThread(ResultCallBack callback, Activity activity, RequestParams request) {
			super();
			this.sdk = NetDiskSDK.this;
			this.callback = callback;
			this.activity = activity;
			this.request = request;
		}
	
		@Override
		public final void run() {
			// Installation is checked before any bind attempt, so a missing or too-old app never
			// triggers bindService.
			if (BaiduYunCheckUtil.isNeedToDownloadBaiduYun(activity)) {
				if (callback != null) {
					activity.runOnUiThread(new InstallRequiredTask(this));
				}
				return;
			}
			// Binds only when no connection exists yet. The latch is released by
			// onServiceConnected, or at once when bindService returns false, so await cannot wait
			// for a callback that will never come.
			if (sdk.serviceConnection == null) {
				Intent intent = new Intent().setClassName(BAIDU_PACKAGE, OPEN_SERVICE_CLASS);
				CountDownLatch latch = new CountDownLatch(1);
	
				// Stored before binding so the connection callbacks and later requests see the
				// same object.
				sdk.serviceConnection = sdk.new OpenServiceConnection(activity.getApplication(), latch);
				NetDiskLogger.error(TAG, "bindService " + sdk.serviceConnection.toString());
				if (!activity.getApplication().bindService(intent, sdk.serviceConnection, Context.BIND_AUTO_CREATE)) {
					latch.countDown();
				}
				try {
					// 等待服务连接完成
					latch.await();
				} catch (InterruptedException e) {
					NetDiskLogger.error(TAG, e.getMessage(), e);
				}
			}
			// 没有连上服务或注册回调失败时，请求的结果无法返回
			if (sdk.netdiskManager == null) {
				if (callback != null) {
					activity.runOnUiThread(new InstallRequiredTask(this));
				}
				return;
			}
			NetDiskLogger.info(TAG, "连接成功！");
			sdk.startRequest(activity, this.request, this.callback);
		}
	
	}

	/**
	 * The latch is null when the connection is recreated in onServiceDisconnected, since no
	 * request thread is waiting for it then.
	 */
	final class OpenServiceConnection implements ServiceConnection {
		private Context context;
		private CountDownLatch latch;
		private NetDiskSDK sdk = NetDiskSDK.this;
		
		OpenServiceConnection(Context context,CountDownLatch latch) {
			this.context = context;
			this.latch = latch;
		}
	
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			NetDiskLogger.info(TAG, "onServiceConnected:" + name + "," + service);
			// Wraps the service binder; the callback is registered only when this yields a
			// manager.
			sdk.netdiskManager = INetdiskManager.Stub.asInterface(service);
			if (sdk.netdiskManager != null) {
				final String packageName = SDKUtils.getPackageName(context);
				final String signMd5 = SDKUtils.getPackageSignMd5(context,packageName);
				// The four binding fields (package_name, sign_md5, app_id, binder_id) go into
				// JSON, then through RC4().rc4String and Base64Codec.encode before being sent with
				// the callback.
				Map<String, Object> binderParams = new HashMap<String, Object>();
				binderParams.put("package_name", packageName);
				binderParams.put("sign_md5", signMd5);
				binderParams.put("app_id", SDKUtils.getAppId(context));
				final String binderId = SDKUtils.getBinderId(context);
				binderParams.put("binder_id", binderId);
				final String binderJson = new JSONObject(binderParams).toString();
				NetDiskLogger.info("SDKUtils", "binnder JSON is " + binderId);
				// 加密后的绑定信息
				final String binderData = Base64Codec.encode(new RC4().rc4String(binderJson));
				// With empty binder data setCallback is skipped, but netdiskManager stays set, so
				// waiting requests still go ahead.
				if(!TextUtils.isEmpty(binderData)){
					try {
						sdk.netdiskManager.setCallback(sdk.callbackStub, binderData);
					} catch (RemoteException e) {
						NetDiskLogger.error(TAG, "", e);
						// Same teardown as doDestroy except the activities set is kept; nulling
						// netdiskManager here makes the waiting RequestThread give up after the
						// latch is released.
						context.unbindService(sdk.serviceConnection);
						sdk.executor.shutdown();
						sdk.executor = null;
						sdk.resultCallbacks.clear();
						SDKUtils.clearPreferences(context);
						sdk.netdiskManager = null;
						sdk.serviceConnection = null;
					}
					NetDiskLogger.verbose(TAG, "连接完成！" + OpenServiceConnection.this.toString());
				}
			}
			// Counted down last so the waiting request thread reads the final netdiskManager
			// value, whether set or cleared.
			if (latch != null) {
				latch.countDown();
			}
		}
	
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			NetDiskLogger.info(TAG, "onServiceDisconnected:" + name);
			context.unbindService(this);
			sdk.netdiskManager = null;
			SDKUtils.clearPreferences(context);
			sdk.serviceConnection = null;
			if (BaiduYunCheckUtil.isNeedToDownloadBaiduYun(context)) {
				return;
			}
			SDKUtils.getBinderId(context);
			sdk.serviceConnection = sdk.new OpenServiceConnection(context, null);
			Intent intent = new Intent()
					.setClassName(BAIDU_PACKAGE, OPEN_SERVICE_CLASS);
			NetDiskLogger.error(TAG, "onServiceDisconnected " + sdk.serviceConnection.toString());
			context.bindService(intent, sdk.serviceConnection, Context.BIND_AUTO_CREATE);
		}

	
	}
}
