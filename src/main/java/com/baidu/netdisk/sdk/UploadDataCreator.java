/*
 * Builds upload request data. The three-argument constructor supplies the target directory, the
 * conflict strategy and the local files; the one-argument constructor supplies only a session to
 * query.
 */
package com.baidu.netdisk.sdk;

import java.util.List;

/**
 * 上传请求的数据：目标目录、冲突策略和本地文件，或查询的会话
 */
final class UploadDataCreator extends DataCreator {

    private String remotePath;
    private ConflictStrategy strategy;
    private List<String> files;
    private String querySessionId;

    UploadDataCreator(String remotePath, ConflictStrategy strategy, List<String> files) {
        this.remotePath = remotePath;
        this.strategy = strategy;
        this.files = files;
    }

    UploadDataCreator(String querySessionId) {
        this.querySessionId = querySessionId;
    }

    @Override
    protected void prepare() {
        // Each key is written only when its field is non-null, so a query request carries just the
        // session key.
        if (remotePath != null) {
            put("remote_path", remotePath);
        }
        if (strategy != null) {
            put("conflict_strategy", strategy.name());
        }
        if (files != null) {
            put("files", files);
        }
        if (querySessionId != null) {
            put(querySessionIdKey, querySessionId);
        }
    }
}
