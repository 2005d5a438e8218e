package com.melvaren.useragent.local;

import android.content.Context;

import com.melvaren.useragent.database.DatabaseUpgrader;

import java.io.File;

/**
 * 同步前准备本地数据库
 */
public class DatabaseInitializer {

    /**
     * 新建一个已升级到当前版本的空数据库 (原有的文件先删除), 用作首次拉取的上传文件
     */
    public static boolean upgradeEmptyDatabase(Context context, File emptyDb, int dbType) {
        if (emptyDb.exists() && !emptyDb.delete()) {
            return false;
        }
        return DatabaseUpgrader.upgrade(context, emptyDb, dbType) && emptyDb.exists();
    }

    /**
     * 把本地账本升级到当前版本, 文件不存在时为 false
     */
    public static boolean upgradeLocalDatabase(Context context, File localDb, int dbType) {
        return localDb.exists() && DatabaseUpgrader.upgrade(context, localDb, dbType);
    }
}
