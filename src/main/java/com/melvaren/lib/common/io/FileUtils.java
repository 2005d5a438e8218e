package com.melvaren.lib.common.io;

import java.io.IOException;

/**
 * 文件工具类（与 strings.FileUtils 相同）
 */
public class FileUtils {

    public static void copyFile(String srcPath, String dstPath) throws IOException {
        com.melvaren.lib.common.strings.FileUtils.copyFile(srcPath, dstPath);
    }
}
