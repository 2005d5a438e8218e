package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.TableUsage;

/**
 * 餐桌使用（开台、清台、换台）
 */
public class TableUsageService {
    private String databasePath;

    public TableUsageService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native int addTableUsage(String databasePath, TableUsage tableUsage);

    private native int removeTableUsage(String databasePath, long tableId);

    private native int switchTable(String databasePath, long fromTableId, long toTableId);

    private native TableUsage[] queryTableUsages(String databasePath);

    private native TableUsage[] queryTableUsagesByOrder(String databasePath, String orderId);

    /**
     * 当前所有开台（带餐桌名、区域名）
     */
    public TableUsage[] getAllTableUsages() {
        return queryTableUsages(databasePath);
    }

    /**
     * 某订单所占的餐桌
     */
    public TableUsage[] getTableUsages(String orderId) {
        return queryTableUsagesByOrder(databasePath, orderId);
    }

    public int addTableUsage(TableUsage tableUsage) {
        return addTableUsage(databasePath, tableUsage);
    }

    public int removeTableUsage(long tableId) {
        return removeTableUsage(databasePath, tableId);
    }

    public int switchTable(long fromTableId, long toTableId) {
        return switchTable(databasePath, fromTableId, toTableId);
    }
}
