package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;

/**
 * 餐桌
 */
public class DiningTableService {
    private String databasePath;

    public DiningTableService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native DiningTable queryDiningTable(String databasePath, long tableId);

    private native DiningTable[] queryDiningTables(String databasePath);

    private native int addDiningTable(String databasePath, DiningTable table);

    private native int updateDiningTable(String databasePath, DiningTable table);

    private native int deleteDiningTable(String databasePath, long tableId);

    private native TableType[] queryTableTypes(String databasePath);

    private native int addTableType(String databasePath, TableType type);

    private native int updateTableType(String databasePath, TableType type);

    private native int deleteTableType(String databasePath, long typeId);

    private native TableRegion[] queryTableRegions(String databasePath);

    private native int addTableRegion(String databasePath, TableRegion region);

    private native int updateTableRegion(String databasePath, TableRegion region);

    private native int deleteTableRegion(String databasePath, long regionId);

    public DiningTable getDiningTable(long tableId) {
        return queryDiningTable(databasePath, tableId);
    }

    /**
     * 所有餐桌（带区域名、类型名），按 sortIndex 排序
     */
    public DiningTable[] getAllDiningTables() {
        return queryDiningTables(databasePath);
    }

    public int addDiningTable(DiningTable table) {
        return addDiningTable(databasePath, table);
    }

    public int updateDiningTable(DiningTable table) {
        return updateDiningTable(databasePath, table);
    }

    public int deleteDiningTable(long tableId) {
        return deleteDiningTable(databasePath, tableId);
    }

    public TableType[] getAllTableTypes() {
        return queryTableTypes(databasePath);
    }

    public int addTableType(TableType type) {
        return addTableType(databasePath, type);
    }

    public int updateTableType(TableType type) {
        return updateTableType(databasePath, type);
    }

    public int deleteTableType(long typeId) {
        return deleteTableType(databasePath, typeId);
    }

    public TableRegion[] getAllTableRegions() {
        return queryTableRegions(databasePath);
    }

    public int addTableRegion(TableRegion region) {
        return addTableRegion(databasePath, region);
    }

    public int updateTableRegion(TableRegion region) {
        return updateTableRegion(databasePath, region);
    }

    public int deleteTableRegion(long regionId) {
        return deleteTableRegion(databasePath, regionId);
    }
}
