/*
 * Lists a manifest's details for choosing what to return, in a RecyclerView. Each TransactionBean
 * pairs a ManifestTransaction with the count already chosen, as a string. bindViewHolder shows the
 * product name, SKU values, count, price, discount or gift label, the chosen count with a checked
 * icon, and the image. Row clicks are passed with the row's position to the registered
 * OnItemClickListener; the adapter itself changes no selection state.
 */
package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.util.NumberFormatUtils;
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;

public class ReturnAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Starts as an empty array; the constructor and setItems may replace it with null, which
     * getItemCount treats as no rows.
     */
    private TransactionBean[] items = new TransactionBean[]{};

    public ReturnAdapter(Context context, TransactionBean[] items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public ReturnViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_manifest_return, parent, false);
        return new ReturnViewHolder(v);
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindViewHolder(ReturnViewHolder holder, int position) {
        // 产品信息
        Manifest.ManifestTransaction transaction = items[position].getManifestTransaction();
        // 选中的数量
        String selectedCount = items[position].getCount();

        // product name
        holder.name.setText(transaction.getProductName());

        // skuName
        StringBuilder sb = new StringBuilder();
        SKUValue[] skuValues = transaction.getSkuValues();
        // The loop needs a non-null array. Each value is followed by ";", so Red and L give
        // "Red;L;" with the last separator kept, and an empty array hides the SKU line.
        for (SKUValue skuValue : skuValues) {
            sb.append(skuValue.getSkuValue()).append(";");
        }

        if (TextUtils.isEmpty(sb.toString().trim())) {
            holder.sku.setVisibility(View.GONE);
        } else {
            holder.sku.setText(sb.toString().trim());
            holder.sku.setVisibility(View.VISIBLE);
        }

        // count
        String count = NumberFormatUtils.format(transaction.getProductCount(), transaction.getUnitDigits());
        holder.count.setText("x " + count + transaction.getProductUnit());

        // price
        double price = transaction.getProductPrice();
        holder.price.setAmount(price);

        // discount
        double discount = transaction.getProductDiscount();
        // Any discount not below 1 is clamped to 1, meaning no discount; this includes NaN, since
        // every comparison with NaN is false.
        if (!(discount < 1)) {
            discount = 1;
        }
        // A zero price wins over the discount: price 0 shows the gift label even at a discount of
        // 0.8, price 12 with 0.85 shows the discount, and 1.2 is clamped and hides it.
        if (price == 0) {
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText("赠品");
        } else if (discount < 1) {  // 折扣
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setDiscount(discount);
        } else {//没有折扣
            holder.discount.setVisibility(View.GONE);
        }

        // 已选数量
        if (selectedCount.equals("0")) {//还未选择退货数量
            holder.chosenCount.setVisibility(View.GONE);
            holder.checkIcon.setSelected(false);
        } else {
            holder.chosenCount.setVisibility(View.VISIBLE);
            holder.chosenCount.setText("已选 x" + selectedCount);
            holder.checkIcon.setSelected(true);
        }

        String icon = transaction.getProductImageName();
        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.icon_manifest_product_default);
        // An empty image name shows the default drawable and clears the tag.
        if (TextUtils.isEmpty(icon)) {
            holder.icon.setTag(null);
            holder.icon.setImageDrawable(defaultDrawable);
        } else if (!icon.equalsIgnoreCase((String) holder.icon.getTag())) {
            holder.icon.setTag(icon);
            ImageLoadTask task = new ImageLoadTask(icon, holder.icon, false, defaultDrawable);
            task.execute();
        }

        // The click reads the position captured at bind time and the listener field as it is at
        // click time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Replaces the array only; no change notification is sent from here.
     */
    public void setItems(TransactionBean[] items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ReturnViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * rootView keeps the whole row so that it can take the click listener.
     */
    class ReturnViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        ImageView icon;
        TextView name;

        TextView sku;
        MoneyTextView price;
        DiscountTextView discount;

        TextView count;
        TextView chosenCount;

        View rootView;

        ReturnViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkIcon = (ImageView) itemView.findViewById(R.id.return_product_check_iv);
            icon = (ImageView) itemView.findViewById(R.id.return_product_icon_iv);
            name = (TextView) itemView.findViewById(R.id.return_product_name_tv);
            sku = (TextView) itemView.findViewById(R.id.return_product_sku_tv);
            price = (MoneyTextView) itemView.findViewById(R.id.return_product_price_tv);
            discount = (DiscountTextView) itemView.findViewById(R.id.return_product_discount_tv);
            count = (TextView) itemView.findViewById(R.id.return_product_count_tv);
            chosenCount = (TextView) itemView.findViewById(R.id.return_product_chosen_count_tv);
        }

    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
