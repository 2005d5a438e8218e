/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by file path, with sizes counted in
 * kilobytes. getOrLoadBitmap fills the cache on a miss by decoding the file. putBitmap stores a
 * bitmap directly and recycles any different bitmap it replaces.
 */
package com.melvaren.app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 位图缓存
 */
public class BitmapCache {

    private static LruCache<String, Bitmap> cache = null;

    static {
        if (cache == null) {
            // Capacity is a quarter of the maximum heap, in KiB: a 256 MiB heap gives 65536.
            int cacheMemorySize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);

            cache = new LruCache<String, Bitmap>(cacheMemorySize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entry cost is in KiB to match the capacity: a 1000x1000 ARGB_8888 bitmap
                    // counts 4000*1000/1024 = 3906.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
    }

    /**
     * 获取缓存位图
     *
     * @param key        关键字
     * @param reqWidth   需要的位图宽度
     * @param reqHeight  需要的位图高度
     * @return 缓存位图
     */
    public static Bitmap getOrLoadBitmap(String key, int reqWidth, int reqHeight) {
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            // A missing or undecodable file gives null, which is not cached, so the next call
            // tries the decode again.
            bitmap = ImageUtils.decodeFileIfExists(key, reqWidth, reqHeight);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 缓存位图到内存中
     *
     * @param key    关键字
     * @param bitmap 位图
     */
    public static void putBitmap(String key, Bitmap bitmap) {
        Bitmap oldBitmap = cache.put(key, bitmap);
        if (oldBitmap != null && oldBitmap != bitmap) {
            // The replaced bitmap's memory is freed here, so no caller may still be drawing it.
            oldBitmap.recycle();
        }
    }

}
