/*
 * Feeds a ListView with a manufacturing order's detail rows in three row types: produced items, a
 * header row, and consumed materials. The constructor and setTransactions both pass the incoming
 * details through reorderTransactions. That method builds the adapter's own list with produced
 * items first, then a blank placeholder for the header, then the rest. getItemViewType classifies
 * each row by the sign of productCount, and getView dispatches to getCuisineView, a freshly
 * inflated header layout, or getBomView. getViewTypeCount and getItemViewType must stay in step,
 * so that recycled views handed back carry a holder of the matching class.
 */
package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.util.ImageUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description:制造订单详情，订单明细列表的适配器。
 * <p>列表中实际的记录数是订单明细数加一，
 * 多的一条是空的明细，用作“原料消耗”这一行表头。
 * 明细会先进行一次排序：productCount大于0（即本次制造获得）的明细在前，
 * 表头放在它们的下方，其后是原料明细。</p>
 */

public class ManufacturingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Adapter-owned list rebuilt by reorderTransactions; it holds one more entry than the input
     * because of the header placeholder.
     */
    private List<Manifest.ManifestTransaction> transactions = new ArrayList<>();

    /**
     * View holder for produced-item rows, stored in the row view's tag so recycled views skip the
     * findViewById lookups.
     */
    private class CuisineHolder {
        ImageView icon;
        TextView name;
        TextView sku;
        TextView count;
    }

    /**
     * Holder for consumed-material rows; like CuisineHolder, but it also keeps the price view.
     */
    private class BomHolder {
        ImageView icon;
        TextView name;
        TextView sku;
        TextView count;
        MoneyTextView price;
    }

    public ManufacturingAdapter(Context context, List<Manifest.ManifestTransaction> transactions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        reorderTransactions(transactions);
    }

    /**
     * Binds a produced-item row, reusing convertView's holder when ListView supplies one; the cast
     * relies on ListView passing back only views of the same view type.
     */
    @SuppressWarnings("all")
    private View getCuisineView(int position, View convertView, ViewGroup parent) {
        CuisineHolder holder;
        if (convertView == null) {
            holder = new CuisineHolder();
            convertView = inflater.inflate(R.layout.item_manufacturing_cuisine, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.manufacturing_cuisine_icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.manufacturing_cuisine_name_tv);
            holder.sku = (TextView) convertView.findViewById(R.id.manufacturing_cuisine_sku_tv);
            holder.count = (TextView) convertView.findViewById(R.id.manufacturing_cuisine_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (CuisineHolder) convertView.getTag();
        }

        final Manifest.ManifestTransaction transaction = transactions.get(position);
        holder.name.setText(transaction.productName);

        SKUValue[] skuValues;
        skuValues = transaction.getSkuValues();

        // Null or empty SKU arrays hide the SKU line; otherwise the values are joined with "-" and
        // the trailing dash is cut off, e.g. Large and Spicy give "Large-Spicy".
        if (skuValues == null || skuValues.length == 0) {
            holder.sku.setVisibility(View.GONE);
        } else {
            holder.sku.setVisibility(View.VISIBLE);
            StringBuilder skuBuilder = new StringBuilder();
            for (SKUValue skuValue : skuValues) {
                skuBuilder.append(skuValue.getSkuValue()).append("-");
            }
            holder.sku.setText(skuBuilder.substring(0, skuBuilder.length() - 1));
        }

        // A unitDigits above zero selects two decimals, otherwise none; e.g. count 1.25 with unit
        // kg gives "数量: 1.25kg" or "数量: 1kg". The default locale sets the decimal separator.
        String format = transaction.unitDigits > 0 ? "数量: %1$.2f%2$s" : "数量: %1$.0f%2$s";
        holder.count.setText(String.format(Locale.getDefault(), format, transaction.productCount, transaction.productUnit));

        String imageName = transaction.getProductImageName();
        ImageUtils.loadImage(context, imageName, holder.icon, R.drawable.icon_manifest_product_default);

        return convertView;
    }

    /**
     * Binds a consumed-material row the same way as getCuisineView, adding the price.
     */
    @SuppressWarnings("all")
    private View getBomView(int position, View convertView, ViewGroup parent) {

        BomHolder holder;
        if (convertView == null) {
            holder = new BomHolder();
            convertView = inflater.inflate(R.layout.item_manufacturing_bom, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.bom_icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.bom_name_iv);
            holder.sku = (TextView) convertView.findViewById(R.id.bom_sku_tv);
            holder.count = (TextView) convertView.findViewById(R.id.bom_count_iv);
            holder.price = (MoneyTextView) convertView.findViewById(R.id.bom_price_iv);
            convertView.setTag(holder);
        } else {
            holder = (BomHolder) convertView.getTag();
        }

        final Manifest.ManifestTransaction transaction = transactions.get(position);
        holder.name.setText(transaction.productName);

        SKUValue[] skuValues;
        skuValues = transaction.getSkuValues();

        if (skuValues == null || skuValues.length == 0) {
            holder.sku.setVisibility(View.GONE);
        } else {
            holder.sku.setVisibility(View.VISIBLE);
            StringBuilder skuBuilder = new StringBuilder();
            for (SKUValue skuValue : skuValues) {
                skuBuilder.append(skuValue.getSkuValue()).append("-");
            }
            holder.sku.setText(skuBuilder.substring(0, skuBuilder.length() - 1));
        }

        // Material counts are negative in this list, so Math.abs shows the amount used: -1.5 with
        // two decimals prints 1.50.
        String format = transaction.unitDigits > 0 ? "%1$.2f%2$s" : "%1$.0f%2$s";
        holder.count.setText(String.format(Locale.getDefault(), format, Math.abs(transaction.productCount), transaction.productUnit));
        holder.price.setAmount(transaction.productPrice);

        String imageName = transaction.getProductImageName();
        ImageUtils.loadImage(context, imageName, holder.icon, R.drawable.icon_manifest_product_default);

        return convertView;
    }

    /**
     * Each produced detail (count above zero) is inserted at index 0, so these end up in reverse
     * input order, and p counts them; all other details keep their input order after them.
     * Example: counts 2, -1, 3, -4 give 3, 2, placeholder, -1, -4. The input list must not be
     * null.
     */
    private void reorderTransactions(List<Manifest.ManifestTransaction> transactions) {
        this.transactions.clear();
        int p = 0;
        for (Manifest.ManifestTransaction transaction : transactions) {
            if (transaction.productCount > 0) {
                this.transactions.add(0, transaction);
                p++;
            } else {
                this.transactions.add(transaction);
            }
        }
        // The header row depends on this placeholder reporting a productCount of zero in
        // getItemViewType.
        this.transactions.add(p, new Manifest.ManifestTransaction());
    }

    /**
     * Only rebuilds the ordered list; no change notification is sent from here.
     */
    public void setTransactions(List<Manifest.ManifestTransaction> transactions) {
        reorderTransactions(transactions);
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Positive counts map to type 0, exactly zero maps to the header type 1, and anything else
     * maps to type 2, so a real detail with a zero count is also drawn as the header.
     */
    @Override
    public int getItemViewType(int position) {
        Manifest.ManifestTransaction transaction = transactions.get(position);
        if (transaction.productCount > 0) {
            return 0;
        } else if (transaction.productCount == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case 0:
                convertView = getCuisineView(position, convertView, parent);
                break;
            case 1:
                // The header has no bound data, so it is inflated anew on every call instead of
                // reusing convertView.
                convertView = inflater.inflate(R.layout.item_manufacturing_bom_header, parent, false);
                break;
            case 2:
                convertView = getBomView(position, convertView, parent);
                break;
            default:
        }

        return convertView;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns, here 0 to 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
