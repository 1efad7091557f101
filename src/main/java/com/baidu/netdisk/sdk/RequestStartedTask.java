/*
 * Runnable that calls the callback's onStart with the request params' action and the session id.
 * onStart takes the action first, unlike onEvent and onError.
 */
package com.baidu.netdisk.sdk;

/**
 * 请求已发出，在主线程通知调用者
 */
final class RequestStartedTask implements Runnable {

    private final ResultCallBack callback;
    private final NetDiskSDK.RequestParams params;
    private final String sessionId;

    RequestStartedTask(NetDiskSDK sdk, ResultCallBack callback, NetDiskSDK.RequestParams params, String sessionId) {
        this.callback = callback;
        this.params = params;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        callback.onStart(params.action, sessionId);
    }
}
