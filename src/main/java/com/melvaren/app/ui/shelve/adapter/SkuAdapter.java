/*
 * Shows SKU rows with a checkbox each and tracks which rows are checked by their index. The
 * constructor copies the items, keeps cloned snapshots of them, and pre-checks those marked
 * isTakeOn. updateItem replaces entries in the displayed list only. As a result, getCheckedItems
 * returns current entries, while getUncheckedItems returns the snapshots from construction. The
 * listener hears the checked count once at construction and again after every checkbox click, and
 * it receives row clicks.
 */
package com.melvaren.app.ui.shelve.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvaren.useragent.bean.takeout.SkuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SkuAdapter extends RecyclerView.Adapter {

    private List<SkuItem> skuItems;

    /**
     * Clones of the items as they were at construction; updateItem never changes them, so
     * getUncheckedItems reports the starting values.
     */
    private List<SkuItem> originalItems;

    private Context context;

    private OnSkuSelectListener listener;

    /**
     * Selection is kept by index, not by item, so it stays correct only while the list keeps its
     * length and order; updateItem replaces in place and so keeps it.
     */
    private Set<Integer> checkedPositions;

    public SkuAdapter(Context context, List<SkuItem> skuItems, OnSkuSelectListener listener) {
        this.context = context;
        this.checkedPositions = new HashSet<>();

        this.skuItems = new ArrayList<>();
        // Copied so later changes to the caller's list do not shift the rows.
        this.skuItems.addAll(skuItems);

        this.originalItems = new ArrayList<>();
        this.listener = listener;

        for (int i = 0; i < skuItems.size(); i++) {
            SkuItem skuItem = skuItems.get(i);
            originalItems.add(skuItem.clone());
            // Items already marked isTakeOn start checked.
            if (skuItem.isTakeOn) {
                checkedPositions.add(i);
            }
        }

        // The listener gets the starting count before the constructor returns.
        if (this.listener != null) {
            this.listener.onSelectedCountChanged(this.checkedPositions.size());
        }
    }

    public SkuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_shelve, parent, false);
        return new SkuViewHolder(item);
    }

    public Set<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    public void updateItem(int position, SkuItem skuItem) {
        this.skuItems.set(position, skuItem);
        notifyItemChanged(position);
    }

    public void bindItem(SkuViewHolder holder, int position) {
        SkuItem skuItem = skuItems.get(position);
        holder.nameTv.setText(skuItem.skuValueName);
        holder.priceTv.setText(String.valueOf(skuItem.price));
        // A null or empty stock is shown as "*".
        if (TextUtils.isEmpty(skuItem.stock)) {
            holder.countTv.setText("*");
        } else {
            holder.countTv.setText(skuItem.stock);
        }
        // Checkbox state is set from the set on every bind, since a recycled row would otherwise
        // keep an earlier row's check.
        holder.checkBox.setChecked(checkedPositions.contains(position));
    }

    /**
     * 返回选中物料
     */
    public List<SkuItem> getCheckedItems() {
        List<SkuItem> selectedItems = new ArrayList<>();
        // Returns the current, possibly updated entries at the checked indices, in list order.
        for (int i = 0; i < skuItems.size(); i++) {
            if (checkedPositions.contains(i)) {
                selectedItems.add(skuItems.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * 返回未选中物料
     */
    public List<SkuItem> getUncheckedItems() {
        List<SkuItem> uncheckedItems = new ArrayList<>();
        for (int i = 0; i < skuItems.size(); i++) {
            if (!checkedPositions.contains(i)) {
                uncheckedItems.add(originalItems.get(i));
            }
        }
        return uncheckedItems;
    }

    @Override
    public int getItemCount() {
        return skuItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SkuViewHolder skuHolder = (SkuViewHolder) holder;
        bindItem(skuHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class SkuViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView priceTv;
        TextView countTv;
        CheckBox checkBox;

        SkuViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            countTv = (TextView) itemView.findViewById(R.id.count_tv);
            priceTv = (TextView) itemView.findViewById(R.id.price_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.meituan_cb);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getLayoutPosition();
                        SkuItem skuItem = skuItems.get(position);
                        listener.onSkuItemClick(position, skuItem);
                    }
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    // The click listener runs after the checkbox has toggled, so isChecked is
                    // already the new state.
                    if (checkBox.isChecked()) {
                        checkedPositions.add(position);
                    } else {
                        // The int is autoboxed to Integer, so this removes that value from the
                        // set.
                        checkedPositions.remove(position);
                    }

                    if (listener != null) {
                        listener.onSelectedCountChanged(checkedPositions.size());
                    }
                }
            });
        }
    }

    public interface OnSkuSelectListener {

        void onSkuItemClick(int position, SkuItem skuItem);

        void onSelectedCountChanged(int selectedCount);
    }
}
