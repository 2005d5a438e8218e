/*
 * Shows the shelf entries of one product as checkable rows, each with a name, inventory, price, a
 * SKU or unit line, a shop count and a shelf price. bindItem fills the views from a
 * ShelfProductItem and the shared Product flags, then attaches listeners that capture that row's
 * position and item. Checking a box by touch toggles the item's onShelf value, records the
 * position in selectedPositions and reports the new count through ShelfListener. Clicking a row
 * reports its item. Taps are reported only after setListener has been called, and
 * getSelectedPositions exposes the live set.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvaren.app.bean.ShelfProductItem;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.app.widget.textview.UnitTextView;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 上架的商品
 */
public class ShelfProductAdapter extends RecyclerView.Adapter<ShelfProductAdapter.ShelfViewHolder> {

    private Context context;

    private Product product;

    private List<ShelfProductItem> items;

    /**
     * 标记被选中的
     */
    private Set<Integer> selectedPositions;

    private ShelfListener listener;

    /**
     * When true, bindItem hides the inventory view entirely.
     */
    private boolean hideCount = false;


    /**
     * Receives the selection count after each pressed check box change, and receives row clicks.
     * Both calls are skipped while no listener is set.
     */
    public interface ShelfListener {

        void onSelectionChanged(int selectedCount);

        void onItemClick(int position, ShelfProductItem item);
    }

    public ShelfProductAdapter(Context context, Product product, List<ShelfProductItem> items, boolean hideCount) {
        this.context = context;
        this.product = product;
        this.items = items;
        // selectedPositions starts empty and is filled only by presses on the check boxes, not
        // from items already marked onShelf. Its size can therefore differ from the number of
        // checked rows.
        selectedPositions = new HashSet<>();
        this.hideCount = hideCount;
    }

    @Override
    public ShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ShelfViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return null == items ? 0 : items.size();
    }

    public ShelfViewHolder createItemHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_product_shelf, parent, false);
        return new ShelfViewHolder(view);
    }

    public List<ShelfProductItem> getItems() {
        return items;
    }

    public void bindItem(final ShelfViewHolder holder, final int position) {
        final ShelfProductItem item = items.get(position);

        holder.nameText.setText(item.name);

        if (hideCount) {
            holder.countText.setVisibility(View.GONE);
        } else {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setHeaderCharacter("库存:");
            // Inventory is shown after the stock label, using the item's own number of unit digits
            // and its unit name.
            holder.countText.setKeepNumber(item.unitDigits);
            holder.countText.setTailCharacter(item.unitName);
            holder.countText.setText(String.valueOf(item.inventory));
        }

        holder.priceText.setText(context.getResources()
                .getString(R.string.local_product_price, item.price));

        // Multi-unit products show the unit name on the SKU line. Otherwise the SKU values are
        // listed, unless the product hides SKUs.
        if (product.isMultiUnitEnable) {
            holder.skuText.setVisibility(View.VISIBLE);
            holder.skuText.setText(context.getResources()
                    .getString(R.string.local_product_unit, item.unitName));
        } else {
            if (!product.isSKUHidden) {
                holder.skuText.setVisibility(View.VISIBLE);

                SKUValue[] skuValues = item.skuValues;
                // Each value is followed by a semicolon after a leading space, so the values Red
                // and L give " Red;L;".
                String value = " ";
                for (SKUValue skuValue : skuValues) {
                    value += skuValue.getSkuValue() + ";";
                }
                holder.skuText.setText(context.getResources()
                        .getString(R.string.local_product_sku, value));
            } else {
                holder.skuText.setVisibility(View.GONE);
            }
        }

        holder.shopCountText.setTailCharacter(item.unitName);
        // The combined shop and shelf count is shown as * from 99999 up. For example, 99990 plus
        // 20 gives 100010 and shows *, while 500 plus 20 shows the sum.
        if (item.shopCount + item.shelfCount >= 99999.0) {
            holder.shopCountText.setText("*");
        } else {
            holder.shopCountText.setText(String.valueOf(item.shopCount + item.shelfCount));
        }
        holder.shopPriceText.setAmount(item.shelfPrice);

        // The box reflects onShelf. This runs before the new listener is attached, so the listener
        // left over from the row's previous bind is the one that sees this change.
        if (item.onShelf == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user touch, so setChecked calls made during binding
                // neither change selectedPositions nor notify the listener.
                if (buttonView.isPressed()) {

                    if (isChecked) {
                        selectedPositions.add(position);
                        item.onShelf = 1;
                    } else {
                        // position is the one captured when this row was bound. Set has only the
                        // object form of remove, so this drops that position value from the set.
                        selectedPositions.remove(position);
                        item.onShelf = 0;
                    }
                    if (null != listener) {
                        listener.onSelectionChanged(selectedPositions.size());
                    }
                }
            }
        });

        // Row clicks report the captured position and item whether or not the box is checked.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    public void setListener(ShelfListener listener) {
        this.listener = listener;
    }

    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    class ShelfViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView nameText;

        UnitTextView countText;
        TextView priceText;

        TextView skuText;

        UnitTextView shopCountText;
        MoneyTextView shopPriceText;

        CheckBox checkBox;

        ShelfViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            nameText = (TextView) itemView.findViewById(R.id.shelf_product_name_tv);

            countText = (UnitTextView) itemView.findViewById(R.id.shelf_product_count_tv);
            priceText = (TextView) itemView.findViewById(R.id.shelf_product_price_tv);

            skuText = (TextView) itemView.findViewById(R.id.shelf_product_sku_tv);

            shopCountText = (UnitTextView) itemView.findViewById(R.id.shelf_product_shop_count_tv);
            shopPriceText = (MoneyTextView) itemView.findViewById(R.id.shelf_product_shop_price_tv);

            checkBox = (CheckBox) itemView.findViewById(R.id.shelf_product_choose_cb);

        }
    }
}
