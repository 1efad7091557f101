/*
 * Runnable that, when run, calls the callback's onError with the stored session id and
 * ERROR_ACTIVITY_NOT_FOUND, which is -2.
 */
package com.baidu.netdisk.sdk;

/**
 * 没有能处理该请求的页面，在主线程通知调用者
 */
final class ActivityNotFoundTask implements Runnable {

    static final int ERROR_ACTIVITY_NOT_FOUND = -2;

    private final ResultCallBack callback;
    private final String sessionId;

    ActivityNotFoundTask(NetDiskSDK sdk, ResultCallBack callback, String sessionId) {
        this.callback = callback;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        callback.onError(sessionId, ERROR_ACTIVITY_NOT_FOUND);
    }
}
