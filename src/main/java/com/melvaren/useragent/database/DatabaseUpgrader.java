package com.melvaren.useragent.database;

import android.content.Context;

import com.melvaren.lib.modcore.DatabaseService;
import com.melvaren.lib.modcore.ServiceManager;

import java.io.File;

/**
 * 账本数据库的建立和升级
 */
public class DatabaseUpgrader {

    /**
     * 打开 (没有时建立) 数据库并逐步升级到当前版本
     *
     * @return 数据库可用且无需再升级时为 true
     */
    public static boolean upgrade(Context context, File dbFile, int dbType) {
        File dir = dbFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        ServiceManager manager = ServiceManager.open(dbFile.getAbsolutePath(), dbType);
        if (manager == null) {
            return false;
        }
        DatabaseService dbService = manager.getDatabaseService();
        boolean result = true;
        while (dbService.needUpgrade()) {
            if (dbService.upgrade(dbService.getVersion()) != 0) {
                result = false;
                break;
            }
        }
        manager.close();
        return result;
    }
}
