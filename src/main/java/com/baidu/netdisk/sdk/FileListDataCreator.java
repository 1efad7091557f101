/*
 * Fills file-list request data with put calls: the categories always, then fids, choose_type and
 * link_quantity only when they are non-null.
 */
package com.baidu.netdisk.sdk;

import java.util.List;

/**
 * 获取文件列表请求的数据：文件类型、文件id、选择模式和链接个数
 */
final class FileListDataCreator extends DataCreator {

    private List<String> fidList;
    private List<FileCategory> categories;
    private ChooseType choose;
    private LinkQuantity quantity;

    FileListDataCreator(List<String> fidList, List<FileCategory> categories, ChooseType choose, LinkQuantity quantity) {
        this.fidList = fidList;
        this.categories = categories;
        this.choose = choose;
        this.quantity = quantity;
    }

    @Override
    protected void prepare() {
        // Written without a condition, so every file-list request carries the category key.
        put(fileCategoryKey, names(categories));
        if (fidList != null) {
            put("fids", fidList);
        }
        if (choose != null) {
            // Enum values are sent as their constant names, such as SINGLE or ALL.
            put("choose_type", choose.name());
        }
        if (quantity != null) {
            put("link_quantity", quantity.name());
        }
    }
}
