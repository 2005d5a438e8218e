package com.melvaren.lib.modcore;

/**
 * 同步数据的导出与应用
 */
public class SyncDataOpService {
    private String databasePath;

    public SyncDataOpService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native String getConfig(String databasePath, String key);

    private native int exportPullUpload(String databasePath, String path, int mode);

    private native int applyPullDownload(String databasePath, String path);

    private native int exportPushUpload(String databasePath, String path);

    private native int setTimeOffset(String databasePath, long serverTime, long localTime);

    private native int applyPushResult(String databasePath, String path);

    private native int getSyncFlag(String databasePath);

    private native int exportPullColumnUpload(String databasePath, String path);

    private native int applyPullColumnDownload(String databasePath, String path);

    public String getConfig(String key) {
        return getConfig(databasePath, key);
    }

    public int exportPullUpload(String path, int mode) {
        return exportPullUpload(databasePath, path, mode);
    }

    public int applyPullDownload(String path) {
        return applyPullDownload(databasePath, path);
    }

    public int exportPushUpload(String path) {
        return exportPushUpload(databasePath, path);
    }

    public int setTimeOffset(long serverTime, long localTime) {
        return setTimeOffset(databasePath, serverTime, localTime);
    }

    public int applyPushResult(String path) {
        return applyPushResult(databasePath, path);
    }

    public int getSyncFlag() {
        return getSyncFlag(databasePath);
    }

    public int exportPullColumnUpload(String path) {
        return exportPullColumnUpload(databasePath, path);
    }

    public int applyPullColumnDownload(String path) {
        return applyPullColumnDownload(databasePath, path);
    }
}
