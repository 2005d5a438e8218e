package com.melvaren.app.ui.product.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvaren.app.R;
import com.melvaren.app.image.ImageLoadTask;

import java.util.List;

/**
 * 商品详情顶部的图片轮播; 空的图片名显示默认图
 */
public class ProductImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> imageNames;
    private boolean thumbnail;

    public ProductImagePagerAdapter(Context context, List<String> imageNames, boolean thumbnail) {
        this.context = context;
        this.imageNames = imageNames;
        this.thumbnail = thumbnail;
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
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String imageName = imageNames.get(position);
        if (TextUtils.isEmpty(imageName)) {
            imageView.setImageResource(R.drawable.icon_product_default);
        } else {
            new ImageLoadTask(imageName, imageView, thumbnail).execute();
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
