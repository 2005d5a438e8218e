package com.melvaren.app.ui.product.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvaren.app.image.ImageLoadTask;

import java.util.List;

/**
 * 原图浏览: 每页一张商品图, closeOnClick时点击图片关闭页面
 */
public class ImagePagerAdapter extends PagerAdapter {

    public interface OnCloseListener {
        void closeWithAnimation();
    }

    private Context context;
    private List<String> imageNames;
    private boolean closeOnClick;
    private OnCloseListener onCloseListener;

    public ImagePagerAdapter(Context context, List<String> imageNames, boolean closeOnClick) {
        this.context = context;
        this.imageNames = imageNames;
        this.closeOnClick = closeOnClick;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public int getCount() {
        return imageNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        new ImageLoadTask(imageNames.get(position), imageView, false).execute();
        if (closeOnClick) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCloseListener != null) {
                        onCloseListener.closeWithAnimation();
                    }
                }
            });
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
