package com.melvaren.lib.common.strings;

import android.content.Context;

import java.io.File;

/**
 * 图片工具类：压缩与图片目录都交给应用的 app.util.ImageUtils
 */
public class ImageUtils {

    /**
     * 把图片缩放到指定宽度并压缩到maxSize字节以内，写入desFile
     */
    public static void compressImage(String srcPath, int reqWidth, long maxSize, File desFile) {
        com.melvaren.app.util.ImageUtils.compressToFile(srcPath, reqWidth, maxSize, desFile);
    }

    /**
     * 商品图片所在的目录
     */
    public static File getCacheDir(Context context) {
        return com.melvaren.app.util.ImageUtils.getPicturesDir(context);
    }
}
