/*
 * Shows a manifest's detail rows in a SwipeMenuListView, with each row's layout driven by a fixed
 * mode. getView binds the name, count, price, SKU and property text, and the image for each
 * transaction, then applies the mode rules. Mode 0 hides the discount but keeps its space, and
 * mode 1 shows discounts in [0, 1). Modes 6 and 7 hide price and discount and show a button that
 * opens or closes the list's swipe menu. A zero price shows the gift label last, and the count of
 * the product whose UUID matches selectedUuid is drawn in the primary color.
 */
package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.widget.textview.DiscountTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

public class TransactionListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The caller's list object is kept, not copied; a null list yields no rows in getCount and
     * getItem.
     */
    private List<Manifest.ManifestTransaction> transactions;

    /**
     * 显示模式
     */
    private int mode;

    /**
     * 需要高亮显示数量的商品uuid
     */
    private String selectedUuid;

    /**
     * Both colors are resolved once in the constructor, so getView only reuses the ints.
     */
    private int fontPrimaryColor;
    private int fontMainColor;

    /**
     * Used only in modes 6 and 7, for the header offset and to open or close the swipe menu.
     */
    private SwipeMenuListView listView;

    /**
     * 列表适配器的构造方法。
     * 订单模式为1时，折扣值大于或者等于1（或小于0）的时候不显示折扣，否则才显示折扣
     *
     * @param context      context
     * @param transactions 订单明细列表
     * @param mode         订单模式，用于确定折扣、价格和菜单按钮的显示
     * @param listView     明细所在的列表，用于打开或关闭滑动菜单
     */
    public TransactionListAdapter(Context context, List<Manifest.ManifestTransaction> transactions, int mode, SwipeMenuListView listView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.transactions = transactions;
        this.mode = mode;
        this.listView = listView;
        this.fontMainColor = this.context.getResources().getColor(R.color.font_main);
        this.fontPrimaryColor = this.context.getResources().getColor(R.color.font_primary);
    }

    /**
     * 设置要显示数量颜色变化的Uuid
     *
     * @param selectedUuid product uuid
     */
    public void setSelectedUuid(String selectedUuid) {
        this.selectedUuid = selectedUuid;
    }

    @Override
    public int getCount() {
        return transactions != null ? transactions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return transactions != null ? transactions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("all")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_manifest_detail, parent, false);
            holder = new ItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.product_icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.product_name_tv);
            holder.count = (TextView) convertView.findViewById(R.id.product_count_tv);
            holder.discount = (DiscountTextView) convertView.findViewById(R.id.product_discount_tv);
            holder.price = (MoneyTextView) convertView.findViewById(R.id.product_price_tv);
            holder.sku = (TextView) convertView.findViewById(R.id.product_sku_tv);
            holder.pointIcon = (ImageView) convertView.findViewById(R.id.point_iv);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        final Manifest.ManifestTransaction transaction = transactions.get(position);
        holder.name.setText(transaction.getProductName());
        // Count and unit are concatenated without formatting; mode 7 later replaces this text
        // without the "x " prefix.
        holder.count.setText("x " + transaction.getProductCount() + transaction.getProductUnit());
        holder.price.setAmount(transaction.getProductPrice());

        // When selectedUuid is set, getProductUUID must not return null for any row.
        if (!TextUtils.isEmpty(selectedUuid) && transaction.getProductUUID().equals(selectedUuid)) {
            holder.count.setTextColor(fontPrimaryColor);
        } else {
            holder.count.setTextColor(fontMainColor);
        }

        // Modes other than 0, 1, 6 and 7 leave the discount, price and pointIcon visibility as
        // they were, whether from the layout or from a recycled row.
        if (mode == 0) {
            holder.discount.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            double discount = transaction.getProductDiscount();
            // A discount of 0.85 is shown; 1, 1.2 and -0.1 are hidden.
            if (discount >= 1 || discount < 0) {
                holder.discount.setVisibility(View.GONE);
            } else {
                holder.discount.setVisibility(View.VISIBLE);
                holder.discount.setDiscountContainGift(discount);
            }
        } else if (mode == 6) {
            // 隐藏价格，点击菜单按钮打开或关闭滑动菜单
            holder.discount.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.pointIcon.setVisibility(View.VISIBLE);
            // Adds the list's header count to turn the adapter position into a list position for
            // the menu; mode 7 below passes the raw position instead.
            final int headerPosition = listView.getHeaderViewsCount() + position;
            holder.pointIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView.isMenuOpen()) {
                        listView.smoothCloseMenu();
                    } else {
                        listView.smoothOpenMenu(headerPosition);
                    }
                }
            });
        } else if (7 == mode) {
            holder.discount.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.pointIcon.setVisibility(View.VISIBLE);
            holder.count.setText(transaction.getProductCount() + transaction.getProductUnit());
            holder.pointIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView.isMenuOpen()) {
                        // Unlike mode 6, an open menu here closes without animation.
                        listView.closeMenu();
                    } else {
                        listView.smoothOpenMenu(position);
                    }
                }
            });
        }

        // Runs after the mode branches, so a zero price shows the gift label even in modes 6 and
        // 7, where the discount was just hidden.
        if (transaction.getProductPrice() == 0) {
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText("赠品");
        }

        SKUValue[] skuValues = transaction.getSkuValues();
        String property = transaction.property;
        // Each SKU value, and then the property, is prefixed with ";", and the first character is
        // removed, so Red, L and property no ice give "Red;L;no ice". With neither present, the
        // no_sku string is shown.
        if ((skuValues != null && skuValues.length > 0) || !TextUtils.isEmpty(property)) {
            // 显示 SKU 属性
            holder.sku.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            if (skuValues != null) {
                for (SKUValue skuValue : skuValues) {
                    builder.append(";").append(skuValue.getSkuValue());
                }
            }
            if (!TextUtils.isEmpty(property)) {
                builder.append(";").append(property);
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(0);
            }

            holder.sku.setText(builder.toString());
        } else {
            holder.sku.setVisibility(View.VISIBLE);
            holder.sku.setText(R.string.no_sku);
        }

        String productImageName = transaction.getProductImageName();
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_manifest_product_default);
        // A new load task with the default drawable starts on every getView call, recycled rows
        // included.
        ImageLoadTask task = new ImageLoadTask(productImageName, holder.icon, false, drawable);
        task.execute();

        return convertView;
    }

    /**
     * Stored in the row view's tag, so a recycled row skips the view lookups.
     */
    private static class ItemHolder {
        ImageView icon;
        TextView name;
        TextView count;
        DiscountTextView discount;
        MoneyTextView price;
        TextView sku;
        ImageView pointIcon;

    }

}
