package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 开单页左侧的分类列表, 当前分类高亮
 */
public class SideTabAdapter extends BaseAdapter {

    private Context context;
    private List<String> types;
    private int selectedIndex;

    public SideTabAdapter(Context context, List<String> types) {
        this.context = context;
        this.types = types;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_side_tab, null);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.side_tab_name_tv);
        nameTv.setText(types.get(position));
        convertView.setSelected(position == selectedIndex);
        nameTv.setSelected(position == selectedIndex);
        return convertView;
    }
}
