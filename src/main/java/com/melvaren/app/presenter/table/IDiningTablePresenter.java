package com.melvaren.app.presenter.table;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.DiningTable;
import java.util.List;

/**
 * 餐桌的新增、修改、删除和排序
 */
public interface IDiningTablePresenter extends IPresenter {

    void deleteDiningTable(String tableId);

    void deleteChooseTable(DiningTable[] diningTables);

    void updateTableSort(List<DiningTable> tables, boolean reOrder);

    void saveDiningTable(DiningTable table, long tableId);
}
