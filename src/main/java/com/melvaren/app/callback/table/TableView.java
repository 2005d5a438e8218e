package com.melvaren.app.callback.table;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;

import java.util.List;

/**
 * Description: 餐桌界面 方法
 */

public interface TableView extends BaseView {

    /**
     * 显示餐桌列表
     *
     * @param tables 餐桌列表
     */
    void showTables(List<DiningTable> tables);

    /**
     * 显示区域列表
     *
     * @param regions 区域列表
     */
    void showTableRegions(List<TableRegion> regions);

    /**
     * 显示餐桌类型列表
     *
     * @param types 类型列表
     */
    void showTableTypes(List<TableType> types);

}
