/*
 * Shows a full-screen popup anchored at the bottom, with an optional title bar and a list of text
 * rows, some of which can appear disabled. The constructor inflates the layout, creates the
 * window, applies the title and then wires listeners; setTitle needs initViews to have found the
 * title views first. Row text comes from the inner adapter, which updateItems creates once and
 * then refills in place. Tapping an enabled row dismisses the popup and passes the row's position
 * and text to the OnItemSelectedListener. Tapping the background view also dismisses.
 */
package com.melvaren.app.widget;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

public class ListPopupMenu {

    /**
     * 条目选择接口。
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position, String itemText);
    }

    private Context context;

    /**
     * 用于加载布局
     */
    private LayoutInflater inflater;

    /**
     * popupWindow的根控件
     */
    private View contentView;

    /**
     * 背景控件。
     */
    private View backgroundView;

    /**
     * 标题栏根布局。
     */
    private RelativeLayout titleLayout;

    /**
     * 标题。
     */
    private TextView titleView;

    /**
     * 条目回调接口。
     */
    private OnItemSelectedListener listener;

    /**
     * 展示消息用的PopupWindow
     */
    private PopupWindow popupWindow;

    /**
     * Item列表。
     */
    private ListView listView;

    /**
     * Created by the first updateItems call and reused after that.
     */
    private MenuAdapter adapter;

    public ListPopupMenu(Context context, String title) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.initViews();
        this.initPopup();
        this.setTitle(title);
        this.initListeners();
    }

    /**
     * 设置标题。
     */
    private void setTitle(String title) {
        // A null or empty title hides the whole title bar, and any other text shows it.
        this.titleView.setText(title);
        if (TextUtils.isEmpty(title)) {
            this.titleLayout.setVisibility(View.GONE);
        } else {
            this.titleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        this.contentView = inflater.inflate(R.layout.widget_popup_menu_list, null);

        this.backgroundView = contentView.findViewById(R.id.popup_menu_background);
        this.titleLayout = (RelativeLayout) contentView.findViewById(R.id.popup_menu_title_rl);
        this.titleView = (TextView) contentView.findViewById(R.id.popup_menu_title_tv);
        this.listView = (ListView) contentView.findViewById(R.id.popup_menu_lv);
    }

    /**
     * 设置popupWindow，需要在childView之后。
     */
    private void initPopup() {
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initListeners() {
        this.backgroundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // ListView does not deliver clicks for rows the adapter reports as disabled, so this fires
        // only for positions up to enabledMax.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is dismissed before the callback runs.
                popupWindow.dismiss();
                if (listener != null) {
                    // Reads the text from the adapter's current list, so it matches what the
                    // tapped row displays.
                    listener.onItemSelected(position, adapter.getItemText(position));
                }
            }
        });
    }

    /**
     * 从底部显示菜单。
     *
     * @param v PopupWindow的父控件。
     */
    public void showAtBottom(View v) {
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 设置item点击事件，能够取到position。
     *
     * @param listener item点击事件监听者
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Replaces the built-in listener set in initListeners. After this call, taps no longer
        // dismiss the popup or reach the OnItemSelectedListener.
        listView.setOnItemClickListener(listener);
    }

    /**
     * 设置选择接口。
     */
    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化数据。
     *
     * @param items 需要显示的条目。
     */
    public void setItems(List<String> items) {

        // A null list is treated as empty, which gives a menu with no rows.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Passing the size enables every row. With 3 items, positions 0 to 2 are all at most 3.
        this.updateItems(items, items.size());
    }

    /**
     * enabledMax is an inclusive index: updateItems(list, 1) enables rows 0 and 1 and greys the
     * rest, and a negative value disables every row. The list must be non-null, because getCount
     * reads its size.
     */
    public void updateItems(List<String> items, int enabledMax) {
        if (adapter == null) {
            adapter = new MenuAdapter(items, enabledMax);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(items, enabledMax);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 适配器。
     */
    private class MenuAdapter extends BaseAdapter {

        private List<String> items;
        /**
         * Highest position that is still enabled, compared inclusively in isEnabled.
         */
        private int enabledMaxIndex;

        public MenuAdapter(List<String> items, int enabledMaxIndex) {
            this.setData(items, enabledMaxIndex);
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        /**
         * 设置数据。
         *
         * @param items           条目数据。
         * @param enabledMaxIndex 可用条目最大索引值。
         */
        public void setData(List<String> items, int enabledMaxIndex) {
            this.items = items;
            this.enabledMaxIndex = enabledMaxIndex;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Inflates a row and caches its views in a ViewHolder tag only when no recycled view
            // is offered. Recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(
                        R.layout.item_popup_menu,
                        parent,
                        false);

                holder.label = (TextView) convertView.findViewById(R.id.popup_menu_item_tv);
                holder.line = convertView.findViewById(R.id.popup_menu_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(this.getItemText(position));

            // The colour is set in both branches because a recycled row may still carry the other
            // state's colour.
            if (!this.isEnabled(position)) {
                holder.label.setTextColor(context.getResources().getColor(R.color.disable));
            } else {
                holder.label.setTextColor(context.getResources().getColor(R.color.font_main));
            }
            // Hides the divider only under the last row. With 4 items, only position 3 loses it.
            holder.line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return position <= enabledMaxIndex;
        }

        /**
         * 视图复用缓存类。
         */
        public class ViewHolder {
            TextView label;
            View line;
        }
    }
}
