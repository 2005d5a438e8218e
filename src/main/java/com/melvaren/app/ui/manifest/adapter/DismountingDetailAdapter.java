package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melvaren.app.comparator.SkuValueUuidComparator;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拆装单明细: 每条交易一行
 */
public class DismountingDetailAdapter extends RecyclerView.Adapter<DismountingDetailAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<Manifest.ManifestTransaction> transactions;

    public DismountingDetailAdapter(Context context, List<Manifest.ManifestTransaction> transactions) {
        this.inflater = LayoutInflater.from(context);
        this.transactions = transactions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_migrate_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Manifest.ManifestTransaction transaction = transactions.get(position);
        new ImageLoadTask(transaction.getProductImageName(), holder.image, false).execute();
        holder.name.setText(transaction.getProductName());
        holder.count.setText(transaction.getProductCount() + transaction.getProductUnit());
        String sku = skuText(transaction.getSkuValues());
        holder.skuName.setVisibility(sku.isEmpty() ? View.GONE : View.VISIBLE);
        holder.skuName.setText(sku);
    }

    @Override
    public int getItemCount() {
        return transactions == null ? 0 : transactions.size();
    }

    /** SKU值按类型排序, 以"-"连接 */
    static String skuText(SKUValue[] skuValues) {
        if (skuValues == null || skuValues.length == 0) {
            return "";
        }
        List<SKUValue> list = new ArrayList<>();
        Collections.addAll(list, skuValues);
        Collections.sort(list, new SkuValueUuidComparator());
        StringBuilder builder = new StringBuilder();
        for (SKUValue value : list) {
            if (builder.length() > 0) {
                builder.append("-");
            }
            builder.append(value.getSkuValue());
        }
        return builder.toString();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView name;
        TextView count;
        TextView skuName;

        ViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.img_migrate_iv);
            name = (TextView) itemView.findViewById(R.id.name_migrate_tv);
            count = (TextView) itemView.findViewById(R.id.count_migrate_tv);
            skuName = (TextView) itemView.findViewById(R.id.sku_name_migrate_adapter_tv);
        }
    }
}
