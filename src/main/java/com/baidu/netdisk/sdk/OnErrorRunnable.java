/*
 * Keeps a session id and a reason code, and when run passes both unchanged to the component's
 * onError. The SessionCallback argument is not stored.
 */
package com.baidu.netdisk.sdk;

/**
 * 在主线程把百度网盘返回的错误交给调用者
 */
final class OnErrorRunnable implements Runnable {

    private final ResultCallBack component;
    private final String sessionId;
    private final int reason;

    OnErrorRunnable(SessionCallback sessionCallback, ResultCallBack component, String sessionId, int reason) {
        this.component = component;
        this.sessionId = sessionId;
        this.reason = reason;
    }

    @Override
    public void run() {
        component.onError(sessionId, reason);
    }
}
