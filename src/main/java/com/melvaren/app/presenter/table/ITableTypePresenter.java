package com.melvaren.app.presenter.table;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.TableType;
import java.util.List;

public interface ITableTypePresenter extends IPresenter {
    void deleteTableType(String id);
    void saveTableType(TableType tableType, long typeId);
    void updateTableTypeSort(List<TableType> mChangeList);
}
