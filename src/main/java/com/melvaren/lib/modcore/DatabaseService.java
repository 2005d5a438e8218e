package com.melvaren.lib.modcore;

/**
 * 数据库检查、版本与升级
 */
public class DatabaseService {
    private String databasePath;

    public DatabaseService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native int checkDatabase(String databasePath);

    private native int getVersion(String databasePath);

    private native int checkVersion(String databasePath);

    private native int upgrade(String databasePath, int version);

    private native boolean needUpgrade(String databasePath);

    private native int fixData(String databasePath);

    private native int getDataVersion(String databasePath);

    private native int upgradeDatabase(String databasePath);

    private native int upgradeSchema(String databasePath);

    private native int upgradeData(String databasePath, int version);

    private native boolean hasMoreDataUpgrade(String databasePath);

    private native int verifySchema(String databasePath);

    private native int verifyData(String databasePath);

    private native int migrate(String databasePath, int baseVersion);

    private native boolean canUpgrade(String databasePath);

    private native boolean checkIntegrity(String databasePath);

    private native int getCriticalVersion(String databasePath);

    private native int exportPushColumnUpload(String databasePath, String path);

    public String getPath() {
        return databasePath;
    }

    public int checkDatabase() {
        return checkDatabase(databasePath);
    }

    public int getVersion() {
        return getVersion(databasePath);
    }

    public int checkVersion() {
        return checkVersion(databasePath);
    }

    public int upgrade(int version) {
        return upgrade(databasePath, version);
    }

    public boolean needUpgrade() {
        return needUpgrade(databasePath);
    }

    public int fixData() {
        return fixData(databasePath);
    }

    public int getDataVersion() {
        return getDataVersion(databasePath);
    }

    public int upgradeDatabase() {
        return upgradeDatabase(databasePath);
    }

    public int upgradeSchema() {
        return upgradeSchema(databasePath);
    }

    public int upgradeData(int version) {
        return upgradeData(databasePath, version);
    }

    public boolean hasMoreDataUpgrade() {
        return hasMoreDataUpgrade(databasePath);
    }

    public int verifySchema() {
        return verifySchema(databasePath);
    }

    public int verifyData() {
        return verifyData(databasePath);
    }

    public int migrate(int baseVersion) {
        return migrate(databasePath, baseVersion);
    }

    public boolean canUpgrade() {
        return canUpgrade(databasePath);
    }

    public boolean checkIntegrity() {
        return checkIntegrity(databasePath);
    }

    public int getCriticalVersion() {
        return getCriticalVersion(databasePath);
    }

    public int exportPushColumnUpload(String path) {
        return exportPushColumnUpload(databasePath, path);
    }
}
