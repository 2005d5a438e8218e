package com.melvaren.app.presenter.table;

import com.melvaren.app.presenter.IPresenter;

/**
 * 查询餐桌、餐桌类型、餐桌区域
 */
public interface ITableQueryPresenter extends IPresenter {

    void queryAllDiningTables();

    void queryAllTableTypes();

    void queryAllTableRegions();
}
