/*
 * Displays a list of strings in a grid inside a popup that drops down below an anchor view and
 * highlights one entry as selected. The constructor inflates the views, installs the adapter and
 * popup, then binds clicks, in that order because the listeners use the grid and the popup. show
 * records the selected position and refreshes the adapter so getView repaints the colors before
 * the window opens; tapping an item reports its position to the listener and closes the popup, and
 * tapping the empty view only closes it.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.ui.res.R;

import java.util.List;

/**
 * PopupWindow中显示GridView的窗体。
 *
 */
public class GridPopupWindow {

    /**
     * Holds the caller's list reference; the adapter reads it on every bind, so changes appear
     * after the next notifyDataSetChanged.
     */
    private List<String> items;

    private Context context;
    private LayoutInflater inflater;

    private View contentView;
    private View emptyView;
    private GridView gridView;
    private GridPopupAdapter adapter;

    private PopupWindow popupWindow;

    private int normalColor;

    /**
     * Position painted in the primary color; a value outside 0 to size-1, such as -1, highlights
     * nothing.
     */
    private int selectedIndex;

    public GridPopupWindow(Context context, List<String> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.normalColor = this.context.getResources().getColor(R.color.font_main);

        initViews();
        initPopup();
        bindListeners();
    }

    private void initViews() {
        contentView = inflater.inflate(R.layout.widget_popup_grid_view, null);
        gridView = (GridView) contentView.findViewById(R.id.popup_grid_view);
        emptyView = contentView.findViewById(R.id.popup_empty_view);
    }

    private void initPopup() {
        adapter = new GridPopupAdapter();
        gridView.setAdapter(adapter);

        // MATCH_PARENT height shows the whole layout, empty view included; the background drawable
        // lets the focusable popup be dismissed by outside touches and the back key.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap neither reports nor dismisses, and the popup stays
                // open.
                if (itemListener != null) {
                    itemListener.onItemSelected(position);
                    popupWindow.dismiss();
                }
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 选中位置。
     *
     * @param position 位置。
     */
    public void show(View view, int position) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();

        // Sets the popup's width to the anchor's, replacing the MATCH_PARENT width given at
        // construction.
        popupWindow.setWidth(view.getWidth());
        popupWindow.showAsDropDown(view);
    }

    private OnItemSelectListener itemListener;

    public void setItemListener(OnItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private class GridPopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemName(position);
        }

        public String getItemName(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycles row views through a holder kept in the tag, so the text view is looked up
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_choose_prodect_grid_type, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.grid_popup_item_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both branches set a color because a recycled row may still have the highlight from
            // its previous position.
            if (position == selectedIndex) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.primary));
            } else {
                holder.nameView.setTextColor(normalColor);
            }

            holder.nameView.setText(items.get(position));

            return convertView;
        }


        private class ViewHolder {
            public TextView nameView;
        }
    }
}
