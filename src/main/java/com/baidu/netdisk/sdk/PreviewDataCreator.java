/*
 * Reuses DownloadDataCreator's prepare unchanged, so preview data carries the same category key or
 * query-session key.
 */
package com.baidu.netdisk.sdk;

import java.util.List;

/**
 * 预览请求的数据：与下载相同，预览的文件类型，或查询的会话
 */
final class PreviewDataCreator extends DownloadDataCreator {

    PreviewDataCreator(List<FileCategory> categories) {
        super(categories);
    }

    PreviewDataCreator(String querySessionId) {
        super(querySessionId);
    }
}
