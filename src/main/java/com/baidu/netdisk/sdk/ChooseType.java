/*
 * Pick mode; FileListDataCreator sends its name as choose_type.
 */
package com.baidu.netdisk.sdk;

/**
 * 选择模式：单选或多选
 */
public enum ChooseType {
    SINGLE, MULTIPLE
}
