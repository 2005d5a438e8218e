package com.melvaren.app.presenter.table;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.TableRegion;
import java.util.List;

public interface ITableRegionPresenter extends IPresenter {
    void deleteTableRegion(String id);
    void saveTableRegion(TableRegion tableRegion, long regionId);
    void updateTableRegionSort(List<TableRegion> list);
}
