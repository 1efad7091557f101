/*
 * UploadDataCreator sends the chosen constant's name as conflict_strategy.
 */
package com.baidu.netdisk.sdk;

/**
 * 上传时目标目录已有同名文件的处理策略：覆盖，或保留副本
 */
public enum ConflictStrategy {
    OVERLAY_FILE, MAKE_COPY
}
