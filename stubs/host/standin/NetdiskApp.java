package standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Parcel;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.ICallback;
import com.baidu.netdisk.open.INetdiskManager;
import com.baidu.netdisk.sdk.NetDiskSDK;
import com.baidu.netdisk.sdk.NetdiskCodec;
import com.baidu.netdisk.sdk.SDKService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the netdisk app (package com.baidu.netdisk), which these machines lack. install()
 * puts it in Robolectric's package manager (a version, a signature, a uid) and makes it the service
 * bound as com.baidu.netdisk.open.service.OpenService; its setCallback keeps the SDK's ICallback.
 * serve() takes the SDK's next request intent that Robolectric recorded, decodes its data with the
 * SDK's own codec, does the upload, download, preview, file list or query on the folder `cloud`,
 * which stands for the user's cloud space, and answers through that callback. handOver() hands
 * cloud files to the app through its SDKService, as the netdisk app does.
 */
public final class NetdiskApp extends INetdiskManager.Stub {

    public static final String PACKAGE = "com.baidu.netdisk";
    public static final int UID = 10435;
    public static final byte[] SIGNATURE = "netdisk stand-in certificate".getBytes();
    /** FileInfo's error number for a file that can't be read. */
    public static final int FILE_INVALID = -259;
    private static final String ACTION = "com.baidu.netdisk.action.";

    public final File cloud;
    /** The decoded data of each request served, in order. */
    public final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, List<FileInfo>> sessions = new HashMap<>();
    private ICallback callback;

    private NetdiskApp(File cloud) {
        this.cloud = cloud;
    }

    /** Installs the netdisk app with this version code. */
    public static NetdiskApp install(Application app, int versionCode) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.signatures = new Signature[]{new Signature(SIGNATURE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(info);
        NetdiskApp netdisk = new NetdiskApp(Files.createTempDirectory("cloud").toFile());
        ShadowApplication host = shadowOf(app);
        host.setComponentNameAndServiceForBindService(
                new ComponentName(PACKAGE, PACKAGE + ".open.service.OpenService"), netdisk);
        host.setUnbindServiceCallsOnServiceDisconnected(false);
        return netdisk;
    }

    @Override
    public void setCallback(ICallback callback, String data) {
        this.callback = callback;
    }

    /** Does the next request that the activity started and answers it; false when there is none. */
    public boolean serve(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || intent.getAction() == null || !intent.getAction().startsWith(ACTION)) {
            return false;
        }
        JSONObject data = NetdiskCodec.decode(intent.getStringExtra("com.baidu.netdisk.extra.DATA"));
        requests.add(data);
        synchronized (NetDiskSDK.getInstance()) {
            // An answer comes later than the SDK's startRequest, which records the session last.
        }
        String sessionId = data.getString("session_id");
        List<FileInfo> files;
        try {
            switch (intent.getAction().substring(ACTION.length())) {
                case "UPLOAD":
                    files = upload(data);
                    break;
                case "DOWNLOAD":
                    files = download(data);
                    break;
                case "PREVIEW":
                case "GET_DLINK":
                    files = inCategories(data).stream().map(f -> found(f, null)).collect(Collectors.toList());
                    if ("SINGLE".equals(data.optString("choose_type")) && !files.isEmpty()) {
                        files = files.subList(0, 1);
                    }
                    break;
                default:
                    files = sessions.getOrDefault(data.getString("query_session_id"), new ArrayList<>());
            }
        } catch (IOException e) {
            callback.onError(sessionId, FILE_INVALID);
            return true;
        }
        sessions.put(sessionId, files);
        // Across processes the list reaches the SDK's binder as a parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(files);
        parcel.setDataPosition(0);
        List<FileInfo> crossed = parcel.createTypedArrayList(FileInfo.CREATOR);
        parcel.recycle();
        callback.onResult(sessionId, intent.getAction(), crossed);
        return true;
    }

    private List<FileInfo> upload(JSONObject data) throws Exception {
        File dir = new File(cloud, data.optString("remote_path",
                "/apps/" + data.getJSONObject("appinfo").getString("package_name")));
        JSONArray paths = data.getJSONArray("files");
        List<FileInfo> files = new ArrayList<>();
        for (int i = 0; i < paths.length(); i++) {
            File local = new File(paths.getString(i));
            String name = local.getName();
            int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
            File target = new File(dir, name);
            for (int n = 1; target.exists() && "MAKE_COPY".equals(data.optString("conflict_strategy")); n++) {
                target = new File(dir, name.substring(0, dot) + "(" + n + ")" + name.substring(dot));
            }
            dir.mkdirs();
            Files.copy(local.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            files.add(found(target, local.getPath()));
        }
        return files;
    }

    private List<FileInfo> download(JSONObject data) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "netdisk");
        dir.mkdirs();
        List<FileInfo> files = new ArrayList<>();
        for (File f : inCategories(data)) {
            File local = new File(dir, f.getName());
            Files.copy(f.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            files.add(found(f, local.getPath()));
        }
        return files;
    }

    private List<File> inCategories(JSONObject data) throws Exception {
        String categories = data.getJSONArray("file_category").toString();
        try (Stream<Path> walk = Files.walk(cloud.toPath())) {
            return walk.map(Path::toFile).filter(f -> f.isFile()
                    && categories.contains('"' + category(f.getName()) + '"')).sorted().collect(Collectors.toList());
        }
    }

    private static String category(String name) {
        String ext = " " + name.substring(name.lastIndexOf('.') + 1).toLowerCase() + " ";
        return " jpg jpeg png gif bmp ".contains(ext) ? "IMAGE" : " mp4 avi mkv 3gp ".contains(ext) ? "VIDEO"
                : " mp3 wav aac amr ".contains(ext) ? "AUDIO" : "DOCUMENT";
    }

    private FileInfo found(File file, String localPath) {
        FileInfo info = new FileInfo(localPath, "/" + cloud.toPath().relativize(file.toPath()), 110, 0);
        info.dlink = file.toURI().toString();
        return info;
    }

    /** Hands cloud files to the app through its SDKService, calling as this uid with this signature. */
    public void handOver(int callingUid, byte[] signature, String... serverPaths) throws Exception {
        JSONArray files = new JSONArray();
        for (String path : serverPaths) {
            FileInfo info = found(new File(cloud, path), new File(cloud, path).getPath());
            files.put(new JSONObject().put("local_path", info.localPath).put("server_path", info.serverPath)
                    .put("state", info.state).put("dlink", info.dlink).put("error_no", info.errorNo));
        }
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signature)));
        JSONObject data = new JSONObject().put("appinfo", new JSONObject().put("sign_md5", md5))
                .put("session_id", UUID.randomUUID().toString()).put("action", ACTION + "GET_DLINK").put("files", files);
        SDKService service = Robolectric.buildService(SDKService.class).create().get();
        ShadowBinder.setCallingUid(callingUid);
        INetdiskManager.Stub.asInterface(service.onBind(new Intent())).setCallback(null, NetdiskCodec.encode(data));
    }
}
