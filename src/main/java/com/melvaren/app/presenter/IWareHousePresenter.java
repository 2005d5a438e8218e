package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Warehouse;

public interface IWareHousePresenter extends IPresenter {
    void queryAllWareHouse();
    void queryWarehouse(String warehouseId);
    void insertWareHouse(Warehouse warehouse);
    void updateWareHouse(Warehouse warehouse);
    void deleteWareHouse(String wareHouseId);
}
