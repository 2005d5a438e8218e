package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Warehouse;

import java.util.List;

/**
 * 仓库信息view
 */
public interface WarehouseView extends BaseView {

    /**
     * 显示仓库
     *
     * @param warehouse 仓库
     */
    void showWarehouse(Warehouse warehouse);

    /**
     * 显示仓库列表
     *
     * @param warehouses 仓库列表
     */
    void showWarehouses(List<Warehouse> warehouses);

    /**
     * 展示仓库操作结果
     *
     * @param isSuccess 是否成功
     * @param result    结果
     */
    void showOperationResult(boolean isSuccess, String result);
}
