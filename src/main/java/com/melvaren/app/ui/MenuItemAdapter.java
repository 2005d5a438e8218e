package com.melvaren.app.ui;

import com.melvaren.app.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页的功能宫格
 */
public class MenuItemAdapter extends BaseAdapter {

    public static class MenuItem2 {
        public String name;
        public int iconRes;
        public int functionId;

        public MenuItem2(String name, int iconRes, int functionId) {
            this.name = name;
            this.iconRes = iconRes;
            this.functionId = functionId;
        }
    }

    private Context context;
    private List<MenuItem2> items = new ArrayList<>();

    public MenuItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MenuItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_menu_grid, null);
        }
        MenuItem2 item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.menu_item_icon_iv)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.menu_item_name_tv)).setText(item.name);
        return convertView;
    }
}
