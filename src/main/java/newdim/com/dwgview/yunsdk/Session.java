/*
 * Holds one network-disk callback record: session id, action, time, error code and files, ordered
 * newest first by mActionTime.
 */
package newdim.com.dwgview.yunsdk;

import com.baidu.netdisk.open.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调后信息
 */
public class Session implements Comparable<Session>{
	public String mSessionId;
	public String mAction;
	public long mActionTime;
	public int    mErrorCode;
    public List<FileInfo> mFileInfos = new ArrayList<FileInfo>();

	@Override
	public String toString() {
		return "Session{" +
				"\n\tmSessionId=" + mSessionId +
				"\n\tmAction=" + mAction +
				"\n\tmErrorCode=" + mErrorCode +
				"\n\tmFileInfos=" + mFileInfos +
				"\n}\n";
	}

	@Override
	public int compareTo(Session another) {//时间越大 idx越小
		int idx = 0;
		if (this.mActionTime < another.mActionTime){
			idx = 1;
		}else if (this.mActionTime > another.mActionTime){
			idx = -1;
		}else if (this.mActionTime == another.mActionTime){

		}
		return idx;
	}
}
