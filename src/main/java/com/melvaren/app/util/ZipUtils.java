package com.melvaren.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ZipUtils {

    /**
     * 把文件或目录压缩成zip文件，名字在excludes里的文件和目录不压缩
     */
    public static void compress(String srcPath, String dstPath, String[] excludes) throws IOException {
        File src = new File(srcPath);
        List<String> excluded = excludes == null ? null : Arrays.asList(excludes);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dstPath));
        try {
            add(out, src, src.getName(), excluded);
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File file, String entryName, List<String> excluded) throws IOException {
        if (excluded != null && excluded.contains(file.getName())) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    add(out, child, entryName + "/" + child.getName(), excluded);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
