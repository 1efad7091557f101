/*
 * Carries a session id, an action and a file list. When run, it hands them unchanged to the
 * component's onEvent in that order. BackgroundRequestTask posts it with a null SessionCallback,
 * which is not stored.
 */
package com.baidu.netdisk.sdk;

import com.baidu.netdisk.open.FileInfo;

import java.util.List;

/**
 * 在主线程把百度网盘返回的文件交给调用者
 */
final class OnResultRunnable implements Runnable {

    private final ResultCallBack component;
    private final String sessionId;
    private final String action;
    private final List<FileInfo> list;

    OnResultRunnable(SessionCallback sessionCallback, ResultCallBack component, String sessionId, String action, List<FileInfo> list) {
        this.component = component;
        this.sessionId = sessionId;
        this.action = action;
        this.list = list;
    }

    @Override
    public void run() {
        component.onEvent(sessionId, action, list);
    }
}
