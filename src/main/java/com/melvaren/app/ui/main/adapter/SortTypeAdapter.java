/*
 * ListView adapter for sort-type names that marks at most one row, the one at selectedPos, with a
 * check image. getView reuses recycled rows through a holder kept in the row's tag.
 */
package com.melvaren.app.ui.main.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;


import java.util.List;

/**
 * 商品库存排序类型适配器
 */

public class SortTypeAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int selectedPos;

    public SortTypeAdapter(Context context, List<String> items) {
        // -1 matches no position, so no row is marked until setSelectedPos is called.
        selectedPos = -1;
        this.context = context;
        this.items = items;
    }

    public void setSelectedPos(int position) {
        if (selectedPos != position) {
            selectedPos = position;
        }
        // The list is refreshed even when the position is unchanged.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which indexes the list directly, is never
        // asked for a row.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortTypeViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_inventory_sort_type_pop_lv_view, null);
            viewHolder = new SortTypeViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.sort_type_name_tv);
            viewHolder.selectIv = (ImageView) convertView.findViewById(R.id.sort_type_select_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SortTypeViewHolder) convertView.getTag();
        }
        viewHolder.nameTv.setText(items.get(position));
        // Both branches set visibility because a recycled row may still show a previous selection.
        if (selectedPos == position) {
            viewHolder.selectIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    class SortTypeViewHolder {
        TextView nameTv;//排序类型名称
        ImageView selectIv;//选中
    }
}
