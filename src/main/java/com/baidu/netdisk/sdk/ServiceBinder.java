/*
 * Binder that SDKService hands to clients. setCallback decodes the client's parameter string and
 * checks the caller through the service. Only for a valid caller does it start NetDiskSDK's
 * background fetch, with the service's application context and the service itself. Invalid callers
 * are only logged.
 */
package com.baidu.netdisk.sdk;

import android.os.RemoteException;

import com.baidu.netdisk.open.ICallback;
import com.baidu.netdisk.open.INetdiskManager;

import org.json.JSONObject;

/**
 * 绑定到目标服务的对象，主要实现了设置回调的接口。
 */
final class ServiceBinder extends INetdiskManager.Stub {
  private SDKService service;

  ServiceBinder(SDKService service) {
    this.service = service;
  }

  @Override
  public final void setCallback(ICallback callback, String str) throws RemoteException {
    NetDiskLogger.debug("SDKService", "mBinder:" + this);
    NetDiskLogger.debug("SDKService", "content:" + str);
    JSONObject json = SDKService.decodeParams(str);
    if (!service.isCallerValid(json)) {
      NetDiskLogger.debug("SDKService", "setCallback参数不合法");
    } else {
      NetDiskLogger.debug("SDKService", "params : " + json.toString());
      NetDiskSDK.getInstance().fetchInBackground(service.getApplicationContext(), json, service);
    }
  }
}
