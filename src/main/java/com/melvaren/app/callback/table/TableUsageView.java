/*
 * Callback for dining-table usage records: an opening flag and a title arrive with or without a
 * TableUsage, or as a list.
 */
package com.melvaren.app.callback.table;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.TableUsage;

import java.util.List;

/**
 * Description: 餐台流水
 */

public interface TableUsageView extends BaseView {


    void showTableUsageDetail(boolean isOpening, String title, TableUsage usage);

    /**
     * Same flag and title as the other two calls, but with no usage record.
     */
    void showTableUsageStatus(boolean isOpening, String title);

    void showTableUsage(boolean isOpening, String title, TableUsage usage);

    /**
     * 显示餐台流水列表
     *
     * @param tables 餐台流水列表
     */
    void showTableUsages(List<TableUsage> tables);
}
