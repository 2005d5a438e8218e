/*
 * Decodes, scales, compresses and saves bitmaps, and resolves image paths and resource IDs.
 * Decoding takes two passes: a bounds-only decode fills outWidth and outHeight, a sample size is
 * derived from them, and a second decode reads the pixels. decodeSampledFile does this with
 * calculateInSampleSize and serves both decodeFileIfExists and compressToFile. The pictures
 * directory is resolved once into a shared static field by the synchronized getPicturesDir and
 * created when needed. Saving to the gallery writes a JPEG under the app's external pictures
 * directory, then registers it with MediaStore and the media scanner.
 */
package com.melvaren.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 位图工具类
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getName();

    /**
     * Cached pictures directory. It is read and set under getPicturesDir's class lock and stays
     * null until the first call.
     */
    private static File picturesDir;

    /**
     * 从URI获取EXIF旋转值
     *
     * @param context 上下文
     * @param uri     统一资源标志符
     * @return EXIF旋转值
     */
    public static int getExifRotation(Context context, String uri) {
        int exifRotation = 0;
        String prefixUri = "file://";
        if (uri.startsWith(prefixUri)) {
            exifRotation = ExifUtils.getExifRotation(context, uri.substring(prefixUri.length()));
        }
        return exifRotation;
    }

    /**
     * 计算sampleSize
     *
     * @param options   位图属性
     * @param reqWidth  需要宽度
     * @param reqHeight 需要高度
     * @return sampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles the sample size while both half-dimensions still exceed the request, so the
        // decoded size stays at or above it. Example: a 4000x3000 image asked for at 1000x750
        // stops at 2, because 1500 > 750 and 2000 > 1000, then 750 > 750 fails, so it decodes at
        // 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 按需要的宽度和高度对位图进行缩放
     *
     * @param bitmap       位图
     * @param reqMaxWidth  需要最大宽度
     * @param reqMaxHeight 需要的最大高度
     * @return 缩放处理后的位图
     */
    public static synchronized Bitmap scaleBitmap(Bitmap bitmap, float reqMaxWidth, float reqMaxHeight) {
        Bitmap resizeBmp = null;
        if (bitmap == null) {
            return resizeBmp;
        } else {
            //获得图片的宽，高
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float scaleW = 0.0f;
            if (reqMaxWidth > 0) {
                scaleW = (width * 1.0f) / (reqMaxWidth * 1.0f);
            }
            float scaleH = 0.0f;
            if (reqMaxHeight > 0) {
                scaleH = (height * 1.0f) / (reqMaxHeight * 1.0f);
            }

            // 取长宽比较大值
            float scale = Math.max(scaleW, scaleH);

            Matrix matrix = new Matrix();
            // The larger ratio decides, so the bitmap fits both limits and keeps its aspect ratio.
            // Example: 2000x1000 into 1000x1000 gives ratios 2 and 1, factor 0.5, result 1000x500.
            // A smaller bitmap is enlarged the same way. A limit of 0 or less leaves its ratio at
            // 0, so only the other limit applies.
            float maxScale = 1.0f / scale;
            matrix.postScale(maxScale, maxScale);//长和宽放大缩小的比例
            resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            return resizeBmp;
        }
    }

    /**
     * 按需要的宽度和高度对图片文件进行缩放
     *
     * @param filePath     图片文件路径
     * @param targetHeight 需要缩放的高
     * @return 缩放处理后的位图
     */
    public static Bitmap decodeScaledFile(String filePath, float targetHeight) {
        //获得图片的宽，高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // The sample size is the truncated height ratio; a file 3000 pixels high with targetHeight
        // 800 gives 3.
        int scaleValue = (int) (options.outHeight / targetHeight);
        options.inSampleSize = scaleValue;
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 按宽和高对图片文件缩放后，解码返回图片
     *
     * @param filePath  文件路径
     * @param reqWidth  要求宽度
     * @param reqHeight 要求高度
     * @return 缩放后的位图
     */
    public static Bitmap decodeFileIfExists(String filePath, float reqWidth, float reqHeight) {
        File file = new File(filePath);
        // A missing file returns null before any decode, so BitmapCache skips caching it.
        if (!file.exists()) {
            return null;
        }
        int maxWidth = (int) reqWidth;
        int maxHeight = (int) reqHeight;
        return decodeSampledFile(filePath, maxWidth, maxHeight);
    }

    /**
     * 按宽和高对图片文件缩放
     *
     * @param filePath  文件路径
     * @param reqWidth  要求宽度
     * @param reqHeight 要求高度
     * @return 位图
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        //获得图片的宽，高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 获取图片存放路径
     *
     * @param ctx 上下文
     * @return 图片存放路径
     */
    public static synchronized File getPicturesDir(Context ctx) {
        if (picturesDir == null) {
            // Prefers app-specific external storage. When that is unavailable, it falls back to a
            // Pictures folder inside internal storage.
            picturesDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (picturesDir == null) {
                picturesDir = ctx.getFilesDir();
                if (picturesDir != null) {
                    picturesDir = new File(picturesDir, "Pictures");
                }
            }
        }
        // Readiness is checked again on every call, so the folder is recreated if it was deleted;
        // null is returned if it cannot be made.
        if (isPicturesDirReady()) {
            return picturesDir;
        } else {
            Log.w(TAG, "获取保存图片的根目录为null");
            return null;
        }
    }

    /**
     * 加载图片
     *
     * @param context          上下文
     * @param localPath        图片在服务器上的相对路径
     * @param imageView        ImageView对象
     * @param placeholderResId 资源ID
     */
    public static void loadImage(Context context, String localPath, ImageView imageView, int placeholderResId) {
        // localPath is relative to a fixed server base address. Glide shows the placeholder until
        // the centre-cropped image arrives.
        Glide.with(context).load("http://static.shop.example/" + localPath).placeholder(placeholderResId).centerCrop().into(imageView);
    }

    /**
     * 由"file://"加资源名的图片地址得到drawable的资源ID，找不到时为0
     *
     * @param context 上下文
     * @param uri     图片地址
     * @return 资源ID
     */
    public static int getDrawableResId(Context context, String uri) {
        String prefixUri = "file://";
        String name = uri.startsWith(prefixUri) ? uri.substring(prefixUri.length()) : uri;
        return ExifUtils.getResourceId(context, name);
    }

    /**
     * 把大图片压缩处理成图片文件
     *
     * @param srcPath  图片源路径
     * @param reqWidth 要求宽度
     * @param maxSize  最大尺寸指定
     * @param desFile  指定图片文件
     */
    public static void compressToFile(String srcPath, int reqWidth, long maxSize, File desFile) {
        // 获得图片的宽，高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 取得图片
        BitmapFactory.decodeFile(srcPath, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        // The height keeps the source aspect ratio: a 4000x3000 source with reqWidth 1000 is
        // divided by 4.0 to get 750.
        int reqHeight = (int) (originalHeight / (originalWidth * 1.0f / reqWidth));

        // 调整大小
        Bitmap bitmap = ImageUtils.decodeSampledFile(srcPath, reqWidth, reqHeight);

        OutputStream out = null;

        try {
            out = new FileOutputStream(desFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            long length = desFile.length();
            // Re-encodes the same bitmap at 5 lower quality per step, replacing the file each
            // time, until it fits maxSize or quality reaches 0. At quality 0 the file is kept even
            // if it is still too large.
            while (length > maxSize && quality > 0) {
                quality -= 5;

                desFile.delete();
                out = new FileOutputStream(desFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                length = desFile.length();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            // Any failure is only logged, including a null bitmap from an unreadable source;
            // desFile may then be missing or partial.
            Log.d(TAG, "压缩出现错误:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断图片存放路径是否准备好
     *
     * @return 图片存放路径是否准备好
     */
    private static boolean isPicturesDirReady() {
        // mkdirs also creates missing parent folders. The result is false if the folder neither
        // exists nor can be made.
        return picturesDir != null && (picturesDir.exists() || picturesDir.mkdirs());
    }

    /**
     * 把位图保存到指定路径
     *
     * @param context        上下文
     * @param bitmap         位图
     * @param pictureName    图片名称
     * @return 保存是否成功
     */
    public static boolean saveToGallery(Context context, Bitmap bitmap, String pictureName) {
        // 首先保存图片
        File appDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        // Unlike getPicturesDir, mkdir here creates only the last folder and not missing parents.
        if (appDir.exists() || appDir.mkdir()) {
            pictureName = pictureName + ".jpg";
            File file = new File(appDir, pictureName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Writes a quality-100 JPEG. Because of the added .jpg suffix, an existing file
                // with that name is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                return false;
            }

            try {
                // insertImage returns null when the gallery entry could not be created, which
                // counts as failure.
                if (MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), pictureName, null) == null) {
                    return false;
                }
            } catch (FileNotFoundException e) {
                return false;
            }

            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            // The scan broadcast lets the gallery index the file. True means the file was both
            // written and inserted.
            return true;
        }

        return false;
    }

    /**
     * 获取图片文件
     *
     * @param context     上下文
     * @param pictureName 图片名称
     * @return 图片文件
     */
    public static File getPictureFile(Context context, String pictureName) {
        // Builds the same path that saveToGallery writes to, so a saved picture can be found by
        // its name.
        File appDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        pictureName = pictureName + ".jpg";
        return new File(appDir, pictureName);
    }

}
