package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.useragent.PermissionManager;

/**
 * 某仓库中一个商品各SKU的库存: 规格, 数量, 平均成本(店员不显示)
 */
public class InventoryDetailAdapter extends RecyclerView.Adapter<InventoryDetailAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private InventoryDetail detail;
    private boolean showAverage;

    public InventoryDetailAdapter(Context context, InventoryDetail detail) {
        this.inflater = LayoutInflater.from(context);
        this.detail = detail;
        this.showAverage = !PermissionManager.isStaff();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_inventory_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SKUInventory inventory = detail.getSkuInventories()[position];
        String sku = inventory.getProductSkuValue();
        holder.skuTv.setText(TextUtils.isEmpty(sku) ? detail.getProductName() : sku);
        String unit = TextUtils.isEmpty(inventory.unitName) ? detail.getProductUnit() : inventory.unitName;
        holder.countTv.setText(MoneyUtils.formatNumber(inventory.currentTotalCount) + unit);
        holder.avgTv.setVisibility(showAverage ? View.VISIBLE : View.GONE);
        holder.avgTv.setText(MoneyUtils.formatMoney(inventory.averageCostPrice));
    }

    @Override
    public int getItemCount() {
        return detail.getSkuInventories().length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView skuTv;
        TextView countTv;
        TextView avgTv;

        ViewHolder(View itemView) {
            super(itemView);
            skuTv = (TextView) itemView.findViewById(R.id.inventory_detail_sku_tv);
            countTv = (TextView) itemView.findViewById(R.id.inventory_detail_count_tv);
            avgTv = (TextView) itemView.findViewById(R.id.inventory_detail_avg_tv);
        }
    }
}
