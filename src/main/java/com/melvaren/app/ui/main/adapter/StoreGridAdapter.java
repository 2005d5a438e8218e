/*
 * Shows one page of a store list in a grid: page p with c columns covers list indices p*c up to
 * p*c+c-1, and grid position i maps to index i + p*c. Disabled stores draw their icon in
 * grayscale, and the store whose overall index equals selectedIndex shows a selected mark.
 */
package com.melvaren.app.ui.main.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.bean.StoreBean;

import java.util.List;

/**
 * 按页显示StoreBean的grid adapter
 */

public class StoreGridAdapter extends BaseAdapter {

    private Context context;

    /**
     * This is an index into the whole list, not the page. It starts at the int default of 0, so
     * the first store is marked until it is set. A new value shows only when the grid next
     * redraws.
     */
    private int selectedIndex;

    private int page;
    private int columns;

    private ColorMatrixColorFilter grayFilter;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private List<StoreBean> stores;

    public StoreGridAdapter(Context context, List<StoreBean> stores, int page, int columns) {
        this.context = context;
        this.stores = stores;
        this.columns = columns;
        this.page = page;

        // A saturation of 0 gives a grayscale filter, built once and shared by every disabled
        // icon.
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        this.grayFilter = new ColorMatrixColorFilter(grayMatrix);
    }

    @Override
    public int getCount() {
        // A page is full while stores remain beyond it, otherwise it holds the remainder. With 10
        // stores and 4 columns, pages 0 and 1 give 4 and page 2 gives 10 - 8 = 2. With exactly 8
        // stores, page 1 takes the else branch and still gives 8 - 4 = 4.
        if (stores.size() > (page + 1) * columns) {
            return columns;
        } else {
            return stores.size() - page * columns;
        }
    }

    @Override
    public Object getItem(int position) {
        return stores.get(page * columns + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the store's overall index, not its position on the page.
        return page * columns + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is used only when a row is inflated; a recycled row replaces it with the
        // holder from its tag.
        StoreGridViewHolder viewHolder = new StoreGridViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_store_grid, parent, false);
            viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.store_grid_icon);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.store_grid_name);
            viewHolder.selectedIv = (ImageView) convertView.findViewById(R.id.store_grid_item_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreGridViewHolder) convertView.getTag();
        }
        int tOffset = position + page * columns;
        StoreBean storeBean = stores.get(tOffset);
        viewHolder.iconIv.setImageResource(storeBean.getIconResId());
        // The filter is applied to the drawable just set. Enabled stores clear it so their icon
        // shows in color.
        Drawable icon = viewHolder.iconIv.getDrawable();
        if(!storeBean.isEnable()){
            icon.setColorFilter(grayFilter);
        }else{
            icon.clearColorFilter();
        }
        viewHolder.nameTv.setText(storeBean.getName());
        if (tOffset == selectedIndex) {
            viewHolder.selectedIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class StoreGridViewHolder {
        ImageView iconIv;
        TextView nameTv;
        ImageView selectedIv;
    }
}
