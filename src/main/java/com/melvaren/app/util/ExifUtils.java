package com.melvaren.app.util;

import android.content.Context;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片的EXIF旋转角度和内置图片资源
 */
public class ExifUtils {

    /**
     * 读取图片文件EXIF里的旋转角度（0、90、180、270），读不到时为0
     */
    public static int getExifRotation(Context context, String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 按文件名（如 product_100001.png）找应用里同名的drawable，没有时为0
     */
    public static int getResourceId(Context context, String imageName) {
        int dot = imageName.lastIndexOf('.');
        String name = dot > 0 ? imageName.substring(0, dot) : imageName;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getDrawableIdByName(Context context, String imageName) {
        return getResourceId(context, imageName);
    }
}
