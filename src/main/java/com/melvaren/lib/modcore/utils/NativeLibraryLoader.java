package com.melvaren.lib.modcore.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 从 class path 加载动态库：每次复制到一个新的临时文件再 System.load
 * （同一路径的库不能被第二个 class loader 加载）
 */
public class NativeLibraryLoader {

    public static void loadLibrary(String resourcePath) throws IOException {
        try (InputStream in = NativeLibraryLoader.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new IOException("not found on class path: " + resourcePath);
            }
            String name = new File(resourcePath).getName();
            int dot = name.lastIndexOf('.');
            File tmp = File.createTempFile(dot > 0 ? name.substring(0, dot) : name, dot > 0 ? name.substring(dot) : ".so");
            tmp.deleteOnExit();
            Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(tmp.getAbsolutePath());
        }
    }
}
