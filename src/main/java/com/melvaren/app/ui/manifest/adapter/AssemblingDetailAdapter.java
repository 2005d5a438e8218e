package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 拼装单明细: 每个商品一行, 多个SKU的数量逐行列出
 */
public class AssemblingDetailAdapter extends RecyclerView.Adapter<DismountingDetailAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayMap<String, List<Manifest.ManifestTransaction>> transactionsByProduct;

    public AssemblingDetailAdapter(Context context, ArrayMap<String, List<Manifest.ManifestTransaction>> transactionsByProduct) {
        this.inflater = LayoutInflater.from(context);
        this.transactionsByProduct = transactionsByProduct;
    }

    @Override
    public DismountingDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DismountingDetailAdapter.ViewHolder(inflater.inflate(R.layout.item_migrate_view, parent, false));
    }

    @Override
    public void onBindViewHolder(DismountingDetailAdapter.ViewHolder holder, int position) {
        List<Manifest.ManifestTransaction> transactions = transactionsByProduct.valueAt(position);
        Manifest.ManifestTransaction first = transactions.get(0);
        new ImageLoadTask(first.getProductImageName(), holder.image, false).execute();
        holder.name.setText(first.getProductName());

        double total = 0;
        StringBuilder skuLines = new StringBuilder();
        for (Manifest.ManifestTransaction transaction : transactions) {
            total += transaction.getProductCount();
            String sku = DismountingDetailAdapter.skuText(transaction.getSkuValues());
            if (!sku.isEmpty()) {
                if (skuLines.length() > 0) {
                    skuLines.append("\n");
                }
                skuLines.append(sku).append(" x").append(transaction.getProductCount());
            }
        }
        holder.count.setText(total + first.getProductUnit());
        holder.skuName.setVisibility(skuLines.length() == 0 ? View.GONE : View.VISIBLE);
        holder.skuName.setText(skuLines.toString());
    }

    @Override
    public int getItemCount() {
        return transactionsByProduct == null ? 0 : transactionsByProduct.size();
    }
}
