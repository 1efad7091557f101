/*
 * Receives operation results from the remote service over AIDL. Each event is matched against the
 * SDK's known sessionIds. The ResultCallBack registered for that session is then posted to the
 * SDK's handler, so user code runs on the handler's thread rather than a binder thread. Events are
 * dropped silently when the session is unknown, has no callback, or the handler is null.
 */
package com.baidu.netdisk.sdk;

import android.os.RemoteException;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.ICallback;

import java.util.List;

/**
 * AIDL的回调对象.当Service执行完成之后，通过回调对象通知SDK操作结果
 * @see SessionCallback#onError(String, int)
 * @see SessionCallback#onResult(String, String, List)
 */
final class SessionCallback extends ICallback.Stub {

  /**
   * Shared SDK state is read here from binder threads. sessionIds, resultCallbacks and handler all
   * belong to this object.
   */
  private NetDiskSDK sdk;

  SessionCallback(NetDiskSDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public final void onError(String sessionId, int reason) throws RemoteException {
    // Stale or foreign session ids stop here before any callback lookup.
    if (sdk.sessionIds.contains(sessionId)) {
      NetDiskLogger.info("NetDiskSDK", "receive Error : SessionId " + sessionId + " reason ["
          + reason + "]");
      if (sdk.resultCallbacks != null && sdk.resultCallbacks.containsKey(sessionId)) {
        ResultCallBack callback = sdk.resultCallbacks.get(sessionId);
        if (callback != null && sdk.handler != null) {
          sdk.handler.post(new OnErrorRunnable(this, callback, sessionId, reason));
        }
      }
    }
  }

  @Override
  public final void onResult(String sessionId, String action, List<FileInfo> list) throws
      RemoteException {
    if (sdk.sessionIds.contains(sessionId)) {
      NetDiskLogger.info("NetDiskSDK", "receive result : SessionId " + sessionId
          + " Action ["
          + action + "] fileInfo " + list);

      if (sdk.resultCallbacks != null && sdk.resultCallbacks.containsKey(sessionId)) {
        ResultCallBack callback = sdk.resultCallbacks.get(sessionId);
        if (callback != null && sdk.handler != null) {
          // The list is passed on as received, after the session checks above.
          sdk.handler.post(new OnResultRunnable(this, callback, sessionId, action, list));
        }
      }
    }
  }
}
