package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.InventoryReport;

import java.util.List;

/**
 * A view for inventory reports. showChart receives the data series with its maximum value, and
 * showProductReports receives the product reports with a total inventory figure.
 */
public interface InventoryReportView extends BaseView {

    /**
     * 显示库存
     *
     * @param categoryReport 分类库存
     * @param productReports 商品库存
     */
    void showCategoryDetail(InventoryReport.CategoryReport categoryReport, List<InventoryReport.ProductReport> productReports);

    /**
     * 显示加载中
     *
     */
    void showLoading();

    /**
     * 显示库存
     *
     * @param report          库存详情
     * @param totalInventory 总库存
     */
    void showProductReports(List<InventoryReport.ProductReport> report, double totalInventory);

    /**
     * 显示创建统计
     *
     * @param inventoryData 库存数据
     * @param maxData 库存最大值
     *
     */
    void showChart(double[] inventoryData, double maxData);

}
