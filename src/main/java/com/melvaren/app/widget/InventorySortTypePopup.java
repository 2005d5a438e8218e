/*
 * Shows a list of sort options in a full-width popup anchored under a view, with the selection
 * state kept by a SortTypeAdapter. setData builds a new adapter for the given strings and marks
 * the initial selection. selectItem and selectLastItem change the selection later on whichever
 * adapter is attached. Item taps go to the listener passed to setOnItemClickListener. The popup
 * does not dismiss on an item tap, only when the empty area is tapped or dismiss is called.
 */
package com.melvaren.app.widget;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvaren.app.ui.main.adapter.SortTypeAdapter;
import com.melvaren.useragent.PermissionManager;

import java.util.List;

/**
 * 所有商品排序规则。
 */
public class InventorySortTypePopup implements View.OnClickListener {

    /**
     * 排序方式菜单。
     */
    private PopupWindow popupWindow;

    /**
     * 方便加载界面上的控件。
     */
    private LayoutInflater inflater;
    private Context context;

    /**
     * 菜单内的listView。
     */
    private ListView listView;
    /**
     * 点击后 弹窗背景会消失的控件。
     */
    private View emptyView;
    /**
     * 菜单的父控件。
     */
    private View contentView;

    public InventorySortTypePopup(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.initViews();
        this.initPopup();
        this.initListeners();
    }

    /**
     * 初始化界面控件。
     */
    private void initViews() {
        this.contentView = this.inflater.inflate(R.layout.fragment_inventory_sort_type_pop_view, null);
        this.listView = (ListView) this.contentView.findViewById(R.id.sort_list_popup_window_lv);
        this.emptyView = this.contentView.findViewById(R.id.fragment_inventory_sort_type_pop_empty_view);
    }

    /**
     * 设置popupWindow，需要在childView之后。
     */
    private void initPopup() {
        // Spans the full width but wraps its height to the list content.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        ColorDrawable rgb = new ColorDrawable(0x60000000);
        popupWindow.setBackgroundDrawable(rgb);
    }

    /**
     * 初始化监听器。
     */
    private void initListeners() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 选择最后一项。
     */
    public void selectLastItem() {
        // The cast relies on setData having attached the adapter. Before that the adapter is null
        // and the call does nothing. Example: with 5 items the selection moves to position 4.
        SortTypeAdapter adapter = (SortTypeAdapter) listView.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            adapter.setSelectedPos(adapter.getCount() - 1);
        }
    }

    /**
     * 选择指定位置的项。
     *
     * @param position 位置。
     */
    public void selectItem(int position) {
        SortTypeAdapter adapter = (SortTypeAdapter) listView.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            // Only emptiness is checked here, not whether position is below the count.
            adapter.setSelectedPos(position);
        }
    }

    /**
     * 显示菜单。
     */
    public void show(View v) {
        popupWindow.showAsDropDown(v);
    }

    /**
     * 设置关闭监听器。
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * 设置菜单区域项数据。
     */
    public void setData(List<String> items, int selectedIndex) {
        SortTypeAdapter adapter = new SortTypeAdapter(this.context, items);
        // For staff users the incoming index is shifted down by two, so selectedIndex 3 marks list
        // position 1. Other users get the index unchanged.
        if (PermissionManager.isStaff()) {
            adapter.setSelectedPos(selectedIndex - 2);
        } else {
            adapter.setSelectedPos(selectedIndex);
        }
        // Each call replaces the adapter, so any selection made through an older adapter is
        // dropped.
        listView.setAdapter(adapter);
    }

    /**
     * 设置排序条目回调。
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.listView.setOnItemClickListener(onItemClickListener);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {

        // Reacts only to the empty-area view id and ignores every other view.
        if (v.getId() == R.id.fragment_inventory_sort_type_pop_empty_view) {
            popupWindow.dismiss();
        }
    }

}
