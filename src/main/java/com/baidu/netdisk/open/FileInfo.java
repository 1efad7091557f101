/*
 * Holds one file entry passed between this app and the netdisk app: local path, server path,
 * derived parent directory, request state, download link and error number. It travels through
 * Binder calls and Intents as a Parcelable, so writeToParcel and CREATOR must keep the same field
 * order. parentDirectory is never put in the parcel; it is rebuilt from serverPath on each side by
 * getParentPath. equals and hashCode compare all six fields, and toString shows state and errorNo
 * with their labels.
 */
package com.baidu.netdisk.open;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * 请求百度网盘返回的结构
 */
public class FileInfo implements Parcelable {

	private static final String TAG = "FileInfo";
	/**
	 * 客户端管理的地址
	 */
	public String localPath;	
	/**
	 * 百度网盘的放入地址，类似/apps/BaiduPan/源文件
	 */
	public String serverPath;
	
	/**
	 * 所属目录
	 */
	public String parentDirectory;	
	/**
	 * 请求状态
	 */
	public int state;
	/**
	 * 下载地址
	 */
	public String dlink;
	/**
	 * 文件相关错误号
	 * <pre>
	* -257=云端文件不存在
	* -258=SD卡空间不足
	* -259=文件资源非法
	* </pre>
	 */
	public int errorNo;
	
	/**
	 * Used by CREATOR, which fills every field itself after building the empty object.
	 */
	public FileInfo() { }
	
	/**
	 * parentDirectory is derived only when serverPath is non-empty, so null or "" leaves it null;
	 * dlink is not set here and stays null.
	 */
	public FileInfo(String localPath, String serverPath, int state, int errorNo) {
		this.localPath = localPath;
		this.serverPath = serverPath;
		if (!TextUtils.isEmpty(serverPath)) {
			this.parentDirectory = getParentPath(serverPath);
		}
		this.state = state;
		this.errorNo = errorNo;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them (localPath, serverPath, state,
	 * dlink, errorNo); reordering either side would shift every later value.
	 */
	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel source) {
			FileInfo info = new FileInfo();
			info.localPath = source.readString();
			info.serverPath = source.readString();
			// parentDirectory is not in the parcel, so it is recomputed from serverPath the same
			// way the four-argument constructor does it.
			if (!TextUtils.isEmpty(info.serverPath)) {
				info.parentDirectory = getParentPath(info.serverPath);
			}
			info.state = source.readInt();
			info.dlink = source.readString();
			info.errorNo = source.readInt();
			return info;
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Receives errorNo despite the parameter name; the three documented codes get their label, and
	 * any other value falls back to its plain decimal form, e.g. -1 gives "-1".
	 */
	private String changeErrorNoToString(int state){
		String value = state + "";
		switch (state) {
		case -257:
			value = "(-257)云端文件不存在";
			break;
		case -258:
			value = "(-258)SD卡空间不足";
			break;
		case -259:
			value = "(-259)文件资源非法";
			break;
		}
		return value;
	}
	
	/**
	 * Seven known state codes get a label with the number in brackets; any other value, e.g. 7, is
	 * shown as just "7".
	 */
	private String changeStateToString(int state){
		String value = state + "";
		switch (state) {
		case 100:
			value = "准备中(100)";
			break;
		case 104:
			value = "运行中(104)";
			break;
		case 105:
			value = "暂停(105)";
			break;
		case 106:
			value = "失败(106)";
			break;
		case 110:
			value = "完成(110)";
			break;
		case 10:
			value = "任务被删除(10)";
			break;
		case 11:
			value = "等待WIFI网络(11)";
			break;
		}
		return value;
	}
	
	/**
	 * Returns the text from just after the first ':' (or from the start) up to and including the
	 * last separator, trimmed, or null when the input is empty or has no separator. Example:
	 * "/apps/a/b.txt" has no ':' and its last '/' is at 7, giving "/apps/a/"; "x:/dir/f" has ':'
	 * at 1 and '/' at 6, giving "/dir/".
	 */
	static String getParentPath(String filePath) {
		String directory = null;
		if (!TextUtils.isEmpty(filePath)) {
			int start = filePath.indexOf(":");
			int end = filePath.lastIndexOf(File.separator);
			if (end != -1 && start != -1) {
				directory = filePath.substring(start + 1, end + 1);
				directory = directory.trim();
			} else {
				// Without a ':' the slice starts at index 0; without any separator nothing is
				// assigned and null is returned.
				if (end >= 0) {
					directory = filePath.substring(0, end + 1);
					directory = directory.trim();
				}
			}
		}
		return directory;
	}
	
	/**
	 * Combines the same six fields equals compares, with 31 as the multiplier and 0 for null
	 * strings, so equal objects give equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = localPath != null ? localPath.hashCode() : 0;
		result = 31 * result + (serverPath != null ? serverPath.hashCode() : 0);
		result = 31 * result + (parentDirectory != null ? parentDirectory.hashCode() : 0);
		result = 31 * result + state;
		result = 31 * result + (dlink != null ? dlink.hashCode() : 0);
		result = 31 * result + errorNo;
		return result;
	}
	
	/**
	 * Exact class match is required, so a subclass instance never equals a FileInfo; null strings
	 * equal only null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FileInfo fileInfo = (FileInfo) o;

		if (state != fileInfo.state) return false;
		if (errorNo != fileInfo.errorNo) return false;
		if (localPath != null ? !localPath.equals(fileInfo.localPath) : fileInfo.localPath != null) return false;
		if (serverPath != null ? !serverPath.equals(fileInfo.serverPath) : fileInfo.serverPath != null) return false;
		if (parentDirectory != null ? !parentDirectory.equals(fileInfo.parentDirectory) : fileInfo.parentDirectory != null) return false;
		return !(dlink != null ? !dlink.equals(fileInfo.dlink) : fileInfo.dlink != null);

	}

	/**
	 * Multi-line text for logs; state and errorNo go through the label helpers, while null paths
	 * print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FileInfo{\n");
		builder.append("\t\tlocalPath=").append(localPath).append("\n");
		builder.append("\t\tserverPath=").append(serverPath).append("\n");
		builder.append("\t\tparentDirectory=").append(parentDirectory).append("\n");
		builder.append("\t\tstate=").append(changeStateToString(state)).append("\n");
		builder.append("\t\tdlink=").append(dlink).append("\n");
		builder.append("\t\terrorNo=").append(changeErrorNoToString(errorNo)).append("\t\n");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * parentDirectory is deliberately left out; CREATOR recomputes it from serverPath, so both
	 * sides must keep this order of five values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localPath);
		dest.writeString(serverPath);
		dest.writeInt(state);
		dest.writeString(dlink);
		dest.writeInt(errorNo);
	}
}
