/*
 * Loads an image by name into an ImageView off the main thread. onPreExecute shows a default
 * drawable, records the view's size and tags the view with the image name; doInBackground asks
 * ImageManager for a path, falls back to a local file for names starting with product_, loads it
 * through BitmapCache and enlarges it if smaller than the view. onPostExecute sets the bitmap only
 * if the view's tag still equals the name, and for six-digit png names with no bitmap it tries a
 * bundled resource.
 */
package com.melvaren.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melvaren.app.R;
import com.melvaren.app.util.BitmapCache;
import com.melvaren.app.util.ExifUtils;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.useragent.ImageManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private Drawable defaultDrawable;
    private String imageName;
    private boolean thumbnail;

    private File cacheDir;
    /**
     * Filled in onPreExecute on the main thread, which AsyncTask runs before doInBackground reads
     * them.
     */
    private int height;
    private int width;


    /**
     * Weak references let the view and its context be collected while the task runs; each step
     * checks them for null.
     */
    private WeakReference<ImageView> imageViewRef;
    private WeakReference<Context> contextRef;

    public ImageLoadTask(String imageName, ImageView imageView, boolean thumbnail) {
        this(imageName, imageView, thumbnail, null);
    }

    public ImageLoadTask(String imageName, ImageView imageView, boolean thumbnail, Drawable defaultDrawable) {
        this.imageName = imageName;

        imageViewRef = new WeakReference<ImageView>(imageView);
        contextRef = new WeakReference<Context>(imageView.getContext());

        cacheDir = ImageUtils.getPicturesDir(imageView.getContext());
        this.thumbnail = thumbnail;

        this.defaultDrawable = defaultDrawable;
        if (this.defaultDrawable == null) {
            this.defaultDrawable = imageView.getContext().getResources().getDrawable(R.drawable.icon_product_default);
        }

    }

    protected Bitmap loadBitmap(Void... params) {

        Bitmap bitmap = null;

        ImageView imageView = imageViewRef.get();
        Context context = contextRef.get();

        if (imageView != null && context != null && !isCancelled()) {
            String uri = "";

            ImageManager imageManager = ImageManager.create(context);
            if (imageManager != null) {
                // Thumbnails are requested with zero width and height rather than the view's size.
                if (thumbnail) {
                    uri = imageManager.loadImage(imageName, 0, 0);
                } else {
                    uri = imageManager.loadImage(imageName, width, height);
                }
            }

            // Falls back to the pictures directory only for names starting with product_ when
            // ImageManager gave no path.
            if (TextUtils.isEmpty(uri) && imageName.startsWith("product_") && cacheDir != null) {

                File destFile = new File(cacheDir, imageName);
                if (destFile.exists()) {
                    uri = destFile.getAbsolutePath();
                }
            }

            if (!TextUtils.isEmpty(uri) && !isCancelled()) {
                bitmap = BitmapCache.getOrLoadBitmap(uri, width, height);

                // Only enlarges, never shrinks: the bitmap is scaled when the view is taller or
                // wider. With a 200x100 view and a 100x20 bitmap, 2 < 5, so scaleH becomes 100 and
                // scaleW 0; the scaled result is stored back in BitmapCache under the same uri.
                if (bitmap != null && !bitmap.isRecycled() && (height > bitmap.getHeight() || width > bitmap.getWidth())) {
                    int scaleW = width, scaleH = 0;
                    // 按比例放大, 以放大比例较大的一边为准;
                    if ((float)width / bitmap.getWidth() < (float)height / bitmap.getHeight()) {
                        scaleW = 0;
                        scaleH = height;
                    }
                    bitmap = ImageUtils.scaleBitmap(bitmap, scaleW, scaleH);
                    if (bitmap != null) {
                        BitmapCache.putBitmap(uri, bitmap);
                    }
                }
            }
        }

        return bitmap;
    }

    protected void applyBitmap(Bitmap result) {
        super.onPostExecute(result);

        ImageView imageView = imageViewRef.get();

        // A view reused for another image carries a different tag, so a late result for the old
        // name is dropped.
        if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(imageName)) {
            if (result != null) {
                if (thumbnail) {
                    imageView.setImageBitmap(result);
                } else {
                    imageView.setImageBitmap(result);
                }
            } else if (imageName.matches("\\d{6}\\.png")) {
                if (!thumbnail) {
                    imageName = "product_" + imageName;
                } else {
                    int lastDot = imageName.indexOf(".");
                    String ext = imageName.substring(lastDot + 1);
                    imageName = "product_" + imageName.substring(0, lastDot) + "_internal." + ext;
                }

                Context context = contextRef.get();
                if (context != null) {
                    int resId = ExifUtils.getResourceId(context, imageName);
                    if (resId != 0) {
                        imageView.setImageResource(resId);
                    }
                }

            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        applyBitmap(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ImageView imageView = imageViewRef.get();

        if (imageView != null) {
            imageView.setImageDrawable(defaultDrawable);
            if (!TextUtils.isEmpty(imageName)) {
                height = imageView.getHeight();
                width = imageView.getWidth();

                // A view not yet laid out reports zero; measuring with unspecified specs gives its
                // natural size instead.
                if (height == 0 || width == 0) {
                    imageView.measure(0, 0);

                    width = imageView.getMeasuredWidth();
                    height = imageView.getMeasuredHeight();
                }
            } else {
                // No name means nothing to load, so the task is cancelled and only the default
                // drawable stays.
                cancel(false);
            }
            // The tag is set last, even when cancelled, so applyBitmap can compare it with this
            // task's name.
            imageView.setTag(imageName);
        }
    }
}
