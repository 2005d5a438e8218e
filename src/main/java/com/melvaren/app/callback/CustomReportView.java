package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;

/**
 * 自定义报表View
 */
public interface CustomReportView extends BaseView {

    /**
     * 显示销售报表
     *
     * @param details 销售数量
     * @param manifests 单据列表
     * @param categoryReports 类别报表
     * @param inventoryReports 商品库存报表
     */
    void showSalesReport(CustomDetailReport details, ArrayList<Manifest> manifests, ArrayList<CustomCategoryReport> categoryReports, ArrayList<CustomProductReport> inventoryReports);

    /**
     * 显示退货报表
     *
     * @param details 退货数量
     * @param manifests 单据列表
     * @param categoryReports 类别退货报表
     * @param inventoryReports 商品退货报表
     */
    void showReturnReport(CustomDetailReport details, ArrayList<Manifest> manifests, ArrayList<CustomCategoryReturnReport> categoryReports, ArrayList<CustomProductReturnReport> inventoryReports);
}
