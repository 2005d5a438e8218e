package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Warehouse;

/**
 * 仓库管理
 */
public class WarehouseService {
    private String databasePath;

    public WarehouseService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native int addWarehouse(String databasePath, Warehouse warehouse);

    private native int updateWarehouse(String databasePath, Warehouse warehouse);

    private native boolean canDeleteWarehouse(String databasePath, long warehouseId);

    private native int deleteWarehouse(String databasePath, long warehouseId);

    private native Warehouse[] queryWarehouses(String databasePath);

    private native Warehouse queryWarehouse(String databasePath, long warehouseId);

    private native int createSmallShopWarehouse(String databasePath);

    /**
     * warehouseID 为 0 时新建一个 id 并写回
     */
    public int addWarehouse(Warehouse warehouse) {
        return addWarehouse(databasePath, warehouse);
    }

    public int updateWarehouse(Warehouse warehouse) {
        return updateWarehouse(databasePath, warehouse);
    }

    public boolean canDeleteWarehouse(long warehouseId) {
        return canDeleteWarehouse(databasePath, warehouseId);
    }

    public int deleteWarehouse(long warehouseId) {
        return deleteWarehouse(databasePath, warehouseId);
    }

    public Warehouse[] getAllWarehouses() {
        return queryWarehouses(databasePath);
    }

    public Warehouse getWarehouse(long warehouseId) {
        return queryWarehouse(databasePath, warehouseId);
    }

    /**
     * 建立小店仓库（id 为 {@link Warehouse#WAREHOUSE_ID_MMR}）
     */
    public int createSmallShopWarehouse() {
        return createSmallShopWarehouse(databasePath);
    }
}
