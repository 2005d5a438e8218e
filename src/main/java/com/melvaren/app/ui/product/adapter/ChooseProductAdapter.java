/*
 * Lists products for choosing and keeps a selected count for each product, keyed by product UUID.
 * The counts start from existing manifest transactions and change as the user taps.
 * setTransactions rebuilds the count map and redraws the list, and getView then binds each row in
 * one of two ways. Simple products get +/- buttons that edit the count in place. Products with
 * units, shown SKUs or a cuisine property show their total and a multi-spec entry instead. Count
 * changes and multi-spec taps are passed to the ProductSelectListener, while the adapter keeps
 * counts only for display.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.ui.product.ShowOriginPicActivity;
import com.melvaren.app.ui.product.ChooseProductFragment.ProductSelectListener;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PriceFormatter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProductAdapter extends BaseAdapter {

    /**
     * Rows to show; getCount treats null as an empty list.
     */
    private List<ChooseProductItem> items;

    private Context context;
    private LayoutInflater inflater;
    private Drawable defaultIcon = null;
    private ProductSelectListener soldOutListener;

    /**
     * Selected quantity per product UUID, summed over all of that product's SKUs, where a missing
     * key means zero. Both bind methods and the +/- handlers read and write it.
     */
    private Map<String, Integer> skuCounts = new HashMap<>();

    public ChooseProductAdapter(Context context, List<ChooseProductItem> productItems,
                                List<Manifest.ManifestTransaction> transactions) {
        this.context = context;
        this.items = productItems;
        this.inflater = LayoutInflater.from(this.context);
        this.defaultIcon = this.context.getResources().getDrawable(R.drawable.icon_product_default);
        setTransactions(transactions);
    }

    public void setListener(ProductSelectListener listener) {
        this.soldOutListener = listener;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so rows redraw only
     * when something else triggers it, such as setTransactions.
     */
    public void setItems(List<ChooseProductItem> items) {
        this.items = items;
    }

    /**
     * record the count of each product which has been selected already
     *
     * @param transactions the list selected
     */
    public void setTransactions(List<Manifest.ManifestTransaction> transactions) {
        // The map is rebuilt from scratch, so counts entered through the +/- buttons are replaced
        // by what the transactions say. Example: A with 2, A with 1 and B with 3 give {A=3, B=3}.
        // The cast narrows each count to int.
        skuCounts.clear();
        if (transactions != null) {
            for (Manifest.ManifestTransaction transaction : transactions) {
                String productUUID = transaction.getProductUUID();
                int productCount = (int) transaction.getProductCount();

                // a dish with more than one sku adds up its counts
                if (skuCounts.containsKey(productUUID)) {
                    int count = skuCounts.get(productUUID) + productCount;
                    skuCounts.put(productUUID, count);
                } else {
                    skuCounts.put(productUUID, productCount);
                }
            }
        }

        // Redraws so every visible row picks up the new counts; passing null clears all counts.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChooseProductHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_dish, parent, false);

            holder = new ChooseProductHolder();
            holder.productImage = (ImageView) convertView.findViewById(R.id.choose_dish_product_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.choose_dish_name_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.choose_dish_price_tv);
            holder.decreaseButton = (ImageView) convertView.findViewById(R.id.choose_dish_decrease_iv);
            holder.countView = (TextView) convertView.findViewById(R.id.choose_dish_count_tv);
            holder.increaseButton = (ImageView) convertView.findViewById(R.id.choose_dish_increase_iv);
            holder.multiSpecView = (TextView) convertView.findViewById(R.id.choose_dish_multi_spec_tv);


            convertView.setTag(holder);
        } else {
            holder = (ChooseProductHolder) convertView.getTag();
        }

        // Unlike getCount, this reads items without a null check, which holds whenever getCount
        // returned a positive count.
        final ChooseProductItem item = items.get(position);
        final Product product = item.product;

        holder.nameView.setText(product.getName());

        // The tag records the image name this ImageView last started a load for. Rebinding the same
        // image, for example after notifyDataSetChanged, does not start a second load.
        Object imageTag = holder.productImage.getTag(R.id.tag_first);
        String imageServerName = product.getImageName();
        if (imageTag == null || !imageTag.equals(imageServerName)) {
            holder.productImage.setTag(R.id.tag_first, imageServerName);
            new ImageLoadTask(imageServerName, holder.productImage, false, defaultIcon).execute();
        }

        // A cuisine property of exactly "[]" counts as no property, so an empty list written that
        // way does not move the product into the counted layout.
        String cuisineProperty = null;
        if (product instanceof Cuisine) {
            cuisineProperty = ((Cuisine) product).cuisineProperty;
            if ("[]".equals(cuisineProperty)) {
                cuisineProperty = null;
            }
        }

        // Price-only binding needs all three conditions: SKUs hidden, multi-unit off and no
        // cuisine property. If any one fails, the counted layout is used.
        if (product.isSKUHidden && !product.isMultiUnitEnable && TextUtils.isEmpty(cuisineProperty)) {
            // 无单位无属性商品
            bindPriceOnly(holder, item);
        } else {
            // 其他商品
            bindCountedItem(holder, item);
        }

        // Listeners are set again on every bind, replacing those of the row's previous product, so
        // each closure captures the product and item at the current position.
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(product.getImageName())) {
                    // The cast needs the adapter's context to be an Activity.
                    ShowOriginPicActivity.startShowOriginPic((Activity) context, product.getUuid(), product.getImageName());
                } else {
                    ToastUtils.showToast(context, "此商品暂无图片信息");
                }
            }
        });

        final ChooseProductHolder finalHolder = holder;
        holder.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.hasSoldOut) {
                    DialogUtils.showMessageWithButtonAndListener(
                            context, "", product.name+"已沽清，请重新选择", "确定", null)
                            .show();
                } else {
                    // The count is read back from the count TextView, which is why bindPriceOnly
                    // sets "0" when it hides the count. Non-numeric text would make parseInt
                    // throw. Example: showing "2", a tap gives 3.
                    String text = finalHolder.countView.getText().toString();
                    int count = Integer.parseInt(text) + 1;

                    finalHolder.decreaseButton.setVisibility(View.VISIBLE);
                    finalHolder.countView.setVisibility(View.VISIBLE);
                    finalHolder.countView.setText(String.valueOf(count));

                    // Stores the new total rather than adding to it, keeping the map in step with
                    // the TextView so a rebind shows the same number.
                    skuCounts.put(product.getUuid(), count);

                    if (soldOutListener != null) {
                        soldOutListener.onItemCountChanged(item, count);
                    }
                }
            }
        });

        holder.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.hasSoldOut) {
                    DialogUtils.showMessageWithButtonAndListener(
                            context, "", product.name+"已沽清，请重新选择", "确定", null)
                            .show();
                } else {
                    String text = finalHolder.countView.getText().toString();
                    // Example: from 1 the count becomes 0, which hides the decrease button and the
                    // count view. The button is hidden at zero in both places it is shown, so it
                    // cannot take the count below zero.
                    int count = Integer.parseInt(text) - 1;
                    if (count == 0) {
                        finalHolder.decreaseButton.setVisibility(View.GONE);
                        finalHolder.countView.setVisibility(View.GONE);
                    }

                    finalHolder.countView.setText(String.valueOf(count));
                    skuCounts.put(product.getUuid(), count);

                    if (soldOutListener != null) {
                        soldOutListener.onItemCountChanged(item, count);
                    }
                }
            }
        });

        holder.multiSpecView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soldOutListener != null) {
                    // The multi-spec entry hands the whole item to the listener through
                    // onItemRemoved; no count changes here.
                    soldOutListener.onItemRemoved(item);
                }
            }
        });

        return convertView;
    }

    /**
     * For simple products: shows the raw sell price after a yuan sign, and shows the +/- controls
     * according to the stored count.
     */
    private void bindPriceOnly(ChooseProductHolder holder, ChooseProductItem item) {
        holder.multiSpecView.setVisibility(View.GONE);
        holder.increaseButton.setVisibility(View.VISIBLE);

        Product product = item.product;
        holder.priceView.setText("￥" + product.getSellPrice());

        Integer countInt = skuCounts.get(product.getUuid());
        if (countInt == null) {
            countInt = 0;
        }

        if (countInt > 0) {
            holder.decreaseButton.setVisibility(View.VISIBLE);
            holder.countView.setText(String.valueOf(countInt));
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            // recycled rows must not keep another product's count
            holder.countView.setText("0");
            holder.decreaseButton.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
        }
    }

    private void bindCountedItem(ChooseProductHolder holder, ChooseProductItem item) {
        // Counts for these products change only through onItemRemoved (the multi-spec entry), so both +/- buttons
        // stay hidden even when the count is above zero.
        holder.increaseButton.setVisibility(View.GONE);
        holder.decreaseButton.setVisibility(View.GONE);

        // Shows the count summed over all SKUs of the product and hides it at zero.
        Integer countInt = skuCounts.get(item.product.getUuid());
        if (countInt == null) {
            countInt = 0;
        }

        if (countInt > 0) {
            holder.countView.setText(String.valueOf(countInt));
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        holder.multiSpecView.setVisibility(View.VISIBLE);

        // The price here is formatted by PriceFormatter with 2 as its second argument, unlike the
        // raw sell price used by bindPriceOnly.
        holder.priceView.setText(PriceFormatter.formatPrice(item.product, 2));
    }


    /**
     * Caches a row's child views in the row tag, so getView looks them up only when it inflates a
     * new row.
     */
    private static class ChooseProductHolder {
        ImageView productImage;
        TextView nameView;
        TextView priceView;
        ImageView decreaseButton;
        TextView countView;
        ImageView increaseButton;
        TextView multiSpecView;
    }
}
