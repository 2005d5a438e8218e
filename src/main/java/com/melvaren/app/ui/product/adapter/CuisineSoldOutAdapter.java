/*
 * Shows products on a sold-out screen and collects the ProductItems the user ticks into one shared
 * selection list. getView binds the name, image, unit and a row checkbox. bindUnits then builds
 * one of three layouts, depending on whether the product has multiple units, visible SKUs, or
 * neither. Row, unit and SKU checkboxes all add to or remove from selectedItems and report the
 * whole list to SoldOutSelectListener. For multi-unit products, the mode given at construction
 * decides whether the unit row shows for sold-out products or for products that are not sold out.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.ui.product.CuisineSoldOutActivity;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CuisineSoldOutAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<CuisineSoldOutActivity.CuisineItem> cuisines;
    private Drawable defaultIcon = null;
    /**
     * ProductItems ticked so far across all rows. It survives row recycling, and the listener
     * receives this same list object rather than a copy.
     */
    private List<ProductItem> selectedItems;
    private SoldOutSelectListener listener;

    /**
     * Only 0 and 1 affect binding, in bindUnits: 0 shows the unit row of multi-unit products that
     * are not sold out, 1 shows it for those that are, and any other value hides it.
     */
    private int mode = -1;

    public CuisineSoldOutAdapter(Context context, List<CuisineSoldOutActivity.CuisineItem> cuisines, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.cuisines = cuisines;
        this.mode = mode;
        this.defaultIcon = context.getResources().getDrawable(R.drawable.icon_product_default);
        this.selectedItems = new ArrayList<>();
    }

    public void setListener(SoldOutSelectListener listener) {
        this.listener = listener;
    }

    public void setCuisines(List<CuisineSoldOutActivity.CuisineItem> cuisines) {
        this.cuisines = cuisines;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // cuisines must be non-null here; the constructor and setCuisines store whatever reference
        // they are given.
        return cuisines.size();
    }

    @Override
    public Object getItem(int position) {
        return cuisines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CuisineSoldOutHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cuisine_sold_out_list, parent, false);

            holder = new CuisineSoldOutHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.cuisine_icon_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.cuisine_name_tv);
            holder.unitLayout = (RelativeLayout) convertView.findViewById(R.id.cuisine_unit_rl);
            holder.unitContainer = (LinearLayout) convertView.findViewById(R.id.cuisine_unit_info_container_ll);
            holder.skuContainer = (LinearLayout) convertView.findViewById(R.id.cuisine_sku_info_container_ll);
            holder.unitView = (TextView) convertView.findViewById(R.id.cuisine_unit_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cuisine_select_cb);

            convertView.setTag(holder);
        } else {
            holder = (CuisineSoldOutHolder) convertView.getTag();
        }

        CuisineSoldOutActivity.CuisineItem cuisineItem = cuisines.get(position);

        holder.nameView.setText(cuisineItem.product.name);

        // The tag records the item this ImageView last started a load for, so rebinding the
        // same item does not start another load.
        Object tag = holder.iconView.getTag(R.id.tag_first);
        // Compared by reference, so a different CuisineItem object for the same product, such as
        // one from a new list passed to setCuisines, starts a new load.
        if (tag == null || tag != cuisineItem) {
            holder.iconView.setTag(R.id.tag_first,cuisineItem);
            String imageServerName = cuisineItem.product.imageName;
            new ImageLoadTask(imageServerName, holder.iconView, false, defaultIcon).execute();
        }

        holder.unitView.setText(cuisineItem.product.unit);

        // Only products with hidden SKUs get a row-level selection item: a whole-product
        // ProductItem whose unit and SKU UUIDs are empty strings. If one is already in
        // selectedItems, that same instance is reused so contains and remove find it; otherwise a
        // fresh, unselected item is built. Other products get null and are selected through
        // bindUnits instead.
        final ProductItem selectionItem;
        if (cuisineItem.product.isSKUHidden) {
            ProductItem selected = findWholeProductSelection(cuisineItem.product.uuid);
            if (selected != null) {
                selectionItem = selected;
            } else {
                selectionItem = new ProductItem();
                selectionItem.goodsUUID = cuisineItem.product.uuid;
                selectionItem.unitUUID = "";
                selectionItem.goodsSkuUUID = "";
            }
        } else {
            selectionItem = null;
        }

        // Clearing the listener first stops setChecked from firing the previous product's listener
        // on a recycled row and changing selectedItems.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectionItem != null && selectedItems.contains(selectionItem));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a row-level item, a tick changes only the box, not the selection.
                if (selectionItem == null) {
                    return;
                }
                if (isChecked) {
                    selectedItems.add(selectionItem);
                } else {
                    selectedItems.remove(selectionItem);
                }

                if (listener != null) {
                    listener.onSelectionChanged(selectedItems);
                }
            }
        });

        bindUnits(holder, cuisineItem.product);

        return convertView;
    }

    /**
     * Finds the whole-product entry for a goods UUID, meaning one whose unit and SKU UUIDs are
     * both the empty string, as built in getView. A null goodsUUID never matches, and no match
     * returns null.
     */
    private ProductItem findWholeProductSelection(Object goodsUUID) {
        for (ProductItem item : selectedItems) {
            if (goodsUUID != null && goodsUUID.equals(item.goodsUUID)
                    && "".equals(item.unitUUID) && "".equals(item.goodsSkuUUID)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Builds three layouts. Without multi-unit and with hidden SKUs, it shows only the unit row.
     * With multi-unit, it lists one checkbox row per ProductItem by unit name. Otherwise it lists
     * one checkbox row per ProductItem by SKU value. productItems must be non-null for
     * Arrays.asList.
     */
    private void bindUnits(CuisineSoldOutHolder holder, final Product product) {
        List<ProductItem> skus = Arrays.asList(product.productItems);

        // 无多单位无属性
        if (!product.isMultiUnitEnable && product.isSKUHidden) {
            holder.unitLayout.setVisibility(View.VISIBLE);
            holder.unitContainer.setVisibility(View.GONE);
            holder.skuContainer.setVisibility(View.GONE);
            return;
        }

        // 多单位
        if (product.isMultiUnitEnable) {

            // Example: a product with hasSoldOut true shows its unit row in mode 1 and hides it in
            // mode 0.
            boolean sold = false;
            if (mode == 0) {
                sold = !product.hasSoldOut;
            } else if (mode == 1) {
                sold = product.hasSoldOut;
            }

            if (sold) {
                holder.unitLayout.setVisibility(View.VISIBLE);
            } else {
                holder.unitLayout.setVisibility(View.GONE);
            }

            holder.skuContainer.setVisibility(View.GONE);

            // A recycled row still holds the previous product's unit rows, so they are removed
            // before rebuilding.
            holder.unitContainer.removeAllViews();
            if (skus.size() != 0) {
                for (final ProductItem sku : skus) {
                    RelativeLayout unitInfoView = (RelativeLayout) inflater.inflate(
                            R.layout.item_cuisine_sold_out_unit_info, holder.unitContainer, false);
                    holder.unitContainer.addView(unitInfoView);

                    TextView unitNameRatio = (TextView) unitInfoView.findViewById(
                            R.id.cuisine_unit_name_ratio_tv);
                    CheckBox unitSelectionCb = (CheckBox) unitInfoView.findViewById(
                            R.id.cuisine_unit_select_cb);

                    unitNameRatio.setText(String.format("%s", sku.unitName));

                    // Each unit checkbox adds or removes its own ProductItem from productItems, so
                    // that same object is what ends up in selectedItems.
                    unitSelectionCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedItems.add(sku);
                            } else {
                                selectedItems.remove(sku);
                            }

                            if (listener != null) {
                                listener.onSelectionChanged(selectedItems);
                            }
                        }
                    });

                    holder.unitContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // 无多单位有属性
            holder.unitContainer.setVisibility(View.GONE);
            holder.unitLayout.setVisibility(View.GONE);

            // Same rebuild as the unit list, but rows use the SKU layout and show the SKU value.
            holder.skuContainer.removeAllViews();
            if (skus.size() != 0) {
                for (final ProductItem sku : skus) {
                    RelativeLayout unitInfoView = (RelativeLayout) inflater.inflate(
                            R.layout.item_cuisine_sold_out_sku_info, holder.skuContainer, false);
                    holder.skuContainer.addView(unitInfoView);

                    TextView unitNameRatio = (TextView) unitInfoView.findViewById(
                            R.id.cuisine_sku_name_ratio_tv);
                    CheckBox unitSelectionCb = (CheckBox) unitInfoView.findViewById(
                            R.id.cuisine_sku_select_cb);

                    // Dashes become comma plus space, so "Large-Hot" shows as "Large, Hot".
                    // productSkuValue must be non-null for contains.
                    String skuValue = sku.productSkuValue;
                    if (skuValue.contains("-")) {
                        skuValue = skuValue.replace("-", ", ");
                    }

                    unitNameRatio.setText(skuValue);

                    unitSelectionCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedItems.add(sku);
                            } else {
                                selectedItems.remove(sku);
                            }

                            if (listener != null) {
                                listener.onSelectionChanged(selectedItems);
                            }
                        }
                    });

                    holder.skuContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Receives the shared selection list after every add or remove from any checkbox.
     */
    public interface SoldOutSelectListener {

        void onSelectionChanged(List<ProductItem> selectedItems);
    }

    private static class CuisineSoldOutHolder {
        ImageView iconView;
        TextView nameView;
        RelativeLayout unitLayout;
        LinearLayout unitContainer;
        LinearLayout skuContainer;
        TextView unitView;
        CheckBox checkBox;
    }
}
