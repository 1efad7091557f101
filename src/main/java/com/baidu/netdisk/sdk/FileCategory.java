/*
 * Categories sent through names() in download, preview and file-list requests.
 */
package com.baidu.netdisk.sdk;

/**
 * 文件类型
 */
public enum FileCategory {
    IMAGE, VIDEO, AUDIO, DOCUMENT
}
