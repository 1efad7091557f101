/*
 * Runnable that calls the request thread's callback onError with a null session id and
 * ERROR_INSTALL_REQUIRED, which is -1.
 */
package com.baidu.netdisk.sdk;

/**
 * 百度网盘未安装、版本过低或连不上它的服务，在主线程通知调用者；此时还没有会话
 */
final class InstallRequiredTask implements Runnable {

    static final int ERROR_INSTALL_REQUIRED = -1;

    private final NetDiskSDK.RequestThread thread;

    InstallRequiredTask(NetDiskSDK.RequestThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.callback.onError(null, ERROR_INSTALL_REQUIRED);
    }
}
