/*
 * FileListDataCreator sends its name as link_quantity when one is given.
 */
package com.baidu.netdisk.sdk;

/**
 * 下载链接的个数：一个或全部
 */
public enum LinkQuantity {
    ONE, ALL
}
