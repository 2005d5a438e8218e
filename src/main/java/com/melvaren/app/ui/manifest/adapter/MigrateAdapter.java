/*
 * Displays migrated manifest details in a RecyclerView using one row layout. setTransactions
 * copies a ManifestTransaction array into the adapter's list and signals the change.
 * onCreateViewHolder and onBindViewHolder forward to the public createItemViewHolder and
 * bindViewHolder, which inflate the row and fill in the image, name, count and sorted SKU text.
 */
package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.comparator.SkuValueUuidComparator;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MigrateAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<Manifest.ManifestTransaction> transactions;

    /**
     * A single comparator instance, reused by every bind to order SKU values.
     */
    private final SkuValueUuidComparator skuComparator;

    public MigrateAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.transactions = new ArrayList<>();
        this.skuComparator = new SkuValueUuidComparator();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binds only set content.
     */
    public class MigrateViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView name;
        TextView count;
        TextView skuName;

        public MigrateViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.img_migrate_iv);
            name = (TextView) itemView.findViewById(R.id.name_migrate_tv);
            count = (TextView) itemView.findViewById(R.id.count_migrate_tv);
            skuName = (TextView) itemView.findViewById(R.id.sku_name_migrate_adapter_tv);
        }
    }

    public MigrateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_migrate_view, parent, false);
        return new MigrateViewHolder(view);
    }

    public void bindViewHolder(MigrateViewHolder holder, int position) {
        Manifest.ManifestTransaction transaction = transactions.get(position);
        String productIcon = transaction.getProductImageName();
        String productName = transaction.getProductName();
        double productCount = transaction.getProductCount();
        String productUnit = transaction.getProductUnit();

        // A new image task starts on every bind, including rebinds of recycled holders.
        ImageLoadTask task = new ImageLoadTask(productIcon, holder.image, false);
        task.execute();
        holder.name.setText(productName);
        // Count and unit are concatenated as they are, so a count of 2 with unit kg shows "2.0kg".
        holder.count.setText(productCount + productUnit);

        SKUValue[] skuValues = transaction.getSkuValues();
        if (skuValues == null || skuValues.length == 0) {
            holder.skuName.setVisibility(View.GONE);
        } else {
            holder.skuName.setVisibility(View.VISIBLE);

            // 排序
            List<SKUValue> skuValueList = new ArrayList<>();
            // The SKU array is copied into a list before sorting, so the transaction's own array
            // keeps its order.
            Collections.addAll(skuValueList, skuValues);
            Collections.sort(skuValueList, skuComparator);

            // 显示 SKU 属性
            StringBuilder builder = new StringBuilder();
            for (SKUValue skuValue : skuValueList) {
                builder.append(skuValue.getSkuValue()).append("-");
            }

            // Drops the trailing "-" from the join; e.g. sorted values A and B produce "A-B".
            holder.skuName.setText(builder.substring(0, builder.length() - 1));
        }

    }

    public void setTransactions(Manifest.ManifestTransaction[] items) {
        // oldSize is read before clear so that the range notification can cover the rows shown
        // before. items must not be null.
        int oldSize = transactions.size();
        transactions.clear();
        Collections.addAll(transactions, items);
        notifyDataSetChanged();
        notifyItemRangeChanged(0, oldSize);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MigrateViewHolder.
        bindViewHolder((MigrateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
