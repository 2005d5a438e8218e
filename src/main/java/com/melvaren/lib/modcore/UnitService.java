package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.Unit;

/**
 * 单位管理
 */
public class UnitService {
    private String databasePath;

    public UnitService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native Unit[] queryUnit(String databasePath);

    private native int addUnits(String databasePath, Unit[] units);

    private native int updateUnit(String databasePath, Unit unit);

    private native int deleteUnit(String databasePath, String uuid);

    public Unit[] queryAllUnits() {
        return queryUnit(databasePath);
    }

    public Unit[] getAllUnits() {
        return queryUnit(databasePath);
    }

    public int insertUnits(Unit[] units) {
        return addUnits(databasePath, units);
    }

    public int modifyUnit(Unit unit) {
        return updateUnit(databasePath, unit);
    }

    /** 商品或辅单位使用中的单位不能删除 */
    public int removeUnit(String uuid) {
        return deleteUnit(databasePath, uuid);
    }
}
