/*
 * Binds a list of ChooseProductItem entries into ListView rows inflated from item_search_product,
 * reusing each row through a ProductSearchHolder kept as the row view's tag. getView fills in the
 * name, icon, stock and a price line for each row. The price line depends on the mode fixed in the
 * constructor: mode 0 shows the last purchase price as a reference, and any other mode shows the
 * selling price. The placeholder icon and the two stock colors are read once in the constructor
 * and shared by every bind. setItems swaps the backing list and refreshes the view.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.widget.textview.UnitTextView;

import java.util.List;

/**
 * Description: 商品搜索列表的 adapter
 */
public class ProductSearchAdapter extends BaseAdapter {

    private Context context;

    /**
     * 业务模式
     */
    private int mode = 0;

    private Drawable placeholderIcon = null;

    private LayoutInflater inflater;

    /**
     * 当前全部展示的商品列表
     */
    private List<ChooseProductItem> items;

    private int primaryColor;
    private int grayColor;

    /**
     * Resources are looked up once here, so getView does no per-row resource lookups. mode has no
     * setter, so it holds for the whole life of the adapter.
     */
    public ProductSearchAdapter(Context context, int mode, List<ChooseProductItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;

        this.placeholderIcon = context.getResources().getDrawable(R.drawable.icon_product_default);
        this.primaryColor = context.getResources().getColor(R.color.primary);
        this.grayColor = context.getResources().getColor(R.color.font_gray);
    }

    public ChooseProductItem getChooseItem(int position) {
        return items.get(position);
    }

    /**
     * This compares by reference. Passing the same list instance after changing its contents does
     * not notify, so that caller must call notifyDataSetChanged itself.
     */
    public void setItems(List<ChooseProductItem> items) {
        if (this.items != items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getChooseItem(position);
    }

    /**
     * The id is just the position, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductSearchHolder holder;

        // A null convertView means no recycled row is available. The findViewById lookups below
        // then run once per inflated row, and their results are kept in the tag for later binds.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_search_product, parent, false);

            holder = new ProductSearchHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.product_icon_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.product_name_tv);
            holder.inventoryTitleText = (TextView) convertView.findViewById(R.id.product_inventory_title_tv);
            holder.inventoryValueText = (UnitTextView) convertView.findViewById(R.id.product_inventory_rest_value_tv);
            holder.costPriceText = (TextView) convertView.findViewById(R.id.product_cost_price_value_tv);
            holder.priceDescText = (TextView) convertView.findViewById(R.id.product_price_desc_tv);
            holder.topLayout = convertView.findViewById(R.id.product_item_top_rl);

            convertView.setTag(holder);
        } else {
            holder = (ProductSearchHolder) convertView.getTag();
        }

        ChooseProductItem item = items.get(position);

        // This is rewritten on every bind, so a recycled row's top layout carries the current
        // position and not the one it was first shown at.
        holder.topLayout.setTag(position);
        holder.nameText.setText(item.product.getName());

        // tag_first remembers which image name the icon was last loaded for. Rebinding a recycled
        // view with the same image skips a new ImageLoadTask, and any other image starts one.
        String imageName = item.product.getImageName();
        Object loadedName = holder.iconView.getTag(R.id.tag_first);
        if (loadedName == null || !loadedName.equals(imageName)) {
            holder.iconView.setTag(R.id.tag_first, imageName);
            ImageLoadTask task = new ImageLoadTask(imageName, holder.iconView, false, this.placeholderIcon);
            task.execute();
        }

        // Products whose unit has zero digits get value type 1 on the stock view, and all others
        // get type 0. Both branches set a type because a recycled row may still hold the other
        // one.
        if (item.product.getUnitDigit() == 0) {
            holder.inventoryValueText.setValueType(1);
        } else {
            holder.inventoryValueText.setValueType(0);
        }

        holder.inventoryValueText.setTailCharacter(item.product.getUnit());
        // Stock below 10 is drawn in the primary color, so a stock of 9 stands out while 10 is
        // gray. Both branches set a color because a recycled row may carry the previous one.
        if (item.stock < 10) {
            holder.inventoryValueText.setTextColor(primaryColor);
        } else {
            holder.inventoryValueText.setTextColor(grayColor);
        }

        holder.inventoryValueText.setText(String.valueOf(item.stock));

        // In mode 0, a last purchase price of 0 or less hides the price view with INVISIBLE, which
        // keeps its space, and shows the no-reference label instead. A later bind with a positive
        // price makes the view visible again.
        if (mode == 0) {
            if (item.product.getLastPurchasePrice() > 0) {
                holder.costPriceText.setVisibility(View.VISIBLE);
                holder.costPriceText.setText(String.valueOf(item.product.getLastPurchasePrice()));
                holder.priceDescText.setText("参考价:   ");
            } else {
                holder.costPriceText.setVisibility(View.INVISIBLE);
                holder.priceDescText.setText("无参考价");
            }
        } else {
            // Other modes never hide the price view, and mode cannot change after construction, so
            // no visibility reset is needed here.
            holder.costPriceText.setText(String.valueOf(item.product.getSellPrice()));
            holder.priceDescText.setText("销售价");
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ProductSearchHolder {

        ImageView iconView;

        TextView nameText;

        TextView inventoryTitleText;
        UnitTextView inventoryValueText;

        TextView costPriceText;
        TextView priceDescText;

        View topLayout;
    }
}
