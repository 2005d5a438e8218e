/*
 * Loads the native modcore library when the class is first initialized. It also keeps a database
 * path for subclasses to use with the native open and close calls.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.utils.NativeLibraryLoader;

import java.io.IOException;

/**
 * 所有管理业务的基类，在这里完成动态库加载，和数据库打开时使用
 */

public class BaseServiceManager {

    static {
        // Tries the system library path first. On UnsatisfiedLinkError it falls back to the
        // bundled .so resource, and an IOException there is rethrown as RuntimeException, which
        // aborts class initialization.
        try {
            System.loadLibrary("modcore");
        } catch (UnsatisfiedLinkError e) {
            try {
                NativeLibraryLoader.loadLibrary("/com/melvaren/lib/modcore/libmodcore.so");
            } catch (IOException e2) {
                throw new RuntimeException("库加载失败: " + e2.getMessage());
            }
        }
    }

    protected String databasePath;//数据库路径


    protected BaseServiceManager(String databasePath) {
        this.databasePath = databasePath;
    }

    protected static native boolean openDatabaseNative(String databasePath, int deviceType);

    private native int closeDatabase(String databasePath);

    /**
     * 获取db路径
     * @return 数据库路径
     */
    public String getDatabasePath() {
        return databasePath;
    }

    /**
     * 关闭数据库
     * @return 返回结果code
     */
    public int close() {
        return closeDatabase(databasePath);
    }
}
