package com.melvaren.lib.common.strings;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 复制文件，目标文件所在目录不存在时创建
     */
    public static void copyFile(String srcPath, String dstPath) throws IOException {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(srcPath);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 删除文件或目录及其下所有内容，不存在也算成功
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteRecursively(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * 把文件分割成每块不超过partSize字节的文件，不超过时返回文件本身
     */
    public static File[] split(File file, long partSize) throws IOException {
        long length = file.length();
        if (length <= partSize) {
            return new File[]{file};
        }
        int count = (int) ((length + partSize - 1) / partSize);
        File[] parts = new File[count];
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < count; i++) {
                parts[i] = new File(file.getParentFile(), file.getName() + "." + (i + 1));
                OutputStream out = new FileOutputStream(parts[i]);
                try {
                    long left = Math.min(partSize, length - i * partSize);
                    while (left > 0) {
                        int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n == -1) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        return parts;
    }

    /**
     * 获取公共目录（如图片目录）下的文件，name为空时返回目录本身
     */
    public static File getPublicDirectory(String name, String type) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return name == null || name.isEmpty() ? dir : new File(dir, name);
    }
}
