/*
 * Builds download request data through DataCreator's put. The first constructor supplies a
 * category list and the second a session to query.
 */
package com.baidu.netdisk.sdk;

import java.util.List;

/**
 * 下载请求的数据：下载的文件类型，或查询的会话
 */
class DownloadDataCreator extends DataCreator {

    private List<FileCategory> categories;
    private String querySessionId;

    DownloadDataCreator(List<FileCategory> categories) {
        this.categories = categories;
    }

    DownloadDataCreator(String querySessionId) {
        this.querySessionId = querySessionId;
    }

    @Override
    protected void prepare() {
        // Each constructor sets only one of the two fields, so prepare writes at most one key.
        if (categories != null) {
            put(fileCategoryKey, names(categories));
        }
        if (querySessionId != null) {
            put(querySessionIdKey, querySessionId);
        }
    }
}
