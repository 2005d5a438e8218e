/*
 * Shows product photos in a RecyclerView and can hold up to five of them. Each item is a photo
 * path string, a picked File, or a marker string that stands for the add button. Path strings are
 * loaded in the background with the camera drawable passed along to the loader. Files are decoded
 * scaled to a row height cached once it has been measured. Taps report the cell's position, and
 * setPhoto puts a File in place of an item, appending a new add slot when the filled cell was the
 * last one and not the fifth.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片的Adapter。
 */


public class ProductPhotoAdapter extends RecyclerView.Adapter<ProductPhotoAdapter.PhotoViewHolder> {

    /** 商品图片添加按钮的标签 */
    private static final String PHOTO_TAG_ADD = "addDrawable";

    /** 添加按钮图片与相机图片 */
    private final Drawable addDrawable, cameraDrawable;

    private Context context;
    /**
     * Height used to scale decoded files; stays 0 until a laid-out view reports a non-zero height,
     * either in a holder's post or in bindPhoto.
     */
    private int imageHeight;
    private LayoutInflater inflater;
    /**
     * bindPhoto branches on the runtime type of each entry: String for paths or the add marker,
     * File for newly picked photos.
     */
    private List<Object> items;
    private PhotoClickListener clickListener;

    public ProductPhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        addDrawable = ContextCompat.getDrawable(this.context, R.drawable.bt_addpic);
        cameraDrawable = ContextCompat.getDrawable(this.context, R.drawable.btn_camera_normal);
        items = new ArrayList<>();

        // Null or empty path entries are dropped.
        if (photos != null) {
            for (String item : photos) {
                if (!TextUtils.isEmpty(item)) {
                    this.items.add(item);
                }
            }
        }

        // The add slot is offered only below five photos. The check counts the photos kept above,
        // so dropped empty entries do not count.
        if (items.size() < 5) {
            this.items.add(PHOTO_TAG_ADD);
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_photo_product, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    /**
     * 设置商品图片。
     * @param position 商品图片的位置。
     * @param file 图片文件。
     */
    public void setPhoto(int position, File file) {
        // position must already exist in items; filling the add slot replaces the marker with the
        // file.
        items.set(position, file);
        notifyItemChanged(position);

        // A new add slot is appended only when the filled cell was the last. Example: three photos
        // plus the add slot at 3, then setPhoto(3, f), puts a new add slot at 4. Filling index 4
        // leaves five photos and no add slot.
        if (position == items.size() - 1 && position != 4) {
            items.add(PHOTO_TAG_ADD);
            notifyItemInserted(position + 1);
        }
    }


    /**
     * 定义图片的点击监听器。
     * @param clickListener 图片的点击监听器。
     */
    public void setClickListener(PhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        Object object = items.get(position);

        if (object instanceof String) {
            String productPath = (String) object;
            // The marker shows the add drawable; any other string is treated as an image path.
            if (productPath.equalsIgnoreCase(PHOTO_TAG_ADD)) {
                holder.photoView.setImageDrawable(addDrawable);
            } else {
                ImageLoadTask imageLoadTask = new ImageLoadTask(productPath, holder.photoView, false, cameraDrawable);
                imageLoadTask.execute();
            }
        } else if (object instanceof File) {
            File photoFile = (File) object;
            // Covers a bind that runs before the holder's post; a 0 reading leaves the height to
            // be read again on a later bind.
            if (imageHeight == 0) {
                imageHeight = holder.photoView.getMeasuredHeight();
            }
            Bitmap bitmap = ImageUtils.decodeScaledFile(photoFile.getAbsolutePath(), imageHeight);
            holder.photoView.setImageBitmap(bitmap);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (RoundedImageView) itemView.findViewById(R.id.photo_product_iv);

            // Posted so the height is read after layout; the first non-zero height is kept and
            // shared by all holders.
            photoView.post(new Runnable() {
                @Override
                public void run() {
                    if (imageHeight == 0) {
                        imageHeight = photoView.getHeight();
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the position currently on screen, so taps after an add slot is
                        // inserted give the updated index.
                        clickListener.onPhotoClick(getLayoutPosition());
                    }
                }
            });
        }



    }

    public interface PhotoClickListener {
        void onPhotoClick(int position);
    }

}
