package com.baidu.netdisk.sdk;

import com.baidu.netdisk.open.FileInfo;

import java.util.List;

/**
 * 请求的结果回调，在主线程调用
 */
public interface ResultCallBack {

    /**
     * 请求已发送到百度网盘
     */
    void onStart(String action, String sessionId);

    /**
     * 百度网盘返回的文件信息
     */
    void onEvent(String sessionId, String action, List<FileInfo> fileInfos);

    /**
     * 请求出错
     */
    void onError(String sessionId, int errorCode);
}
