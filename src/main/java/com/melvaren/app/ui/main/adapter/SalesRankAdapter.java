/*
 * Binds product sales rows into a RecyclerView using one of two layouts fixed at construction: a
 * top-three layout, or a top-twenty layout with a rank badge. onCreateViewHolder and
 * onBindViewHolder delegate to createSalesViewHolder and bindViewHolder. Binding reloads a row's
 * image only when the image name changes, and labels the figure as a sold quantity or a profit
 * depending on a boolean resource. setItems replaces the contents of the list passed to the
 * constructor.
 */
package com.melvaren.app.ui.main.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.Product;

import java.util.List;

/**
 * 销售排行
 */

public class SalesRankAdapter extends RecyclerView.Adapter {

    private Context context;//上下文
    private LayoutInflater inflater;//inflater
    private List<ProductSales> items;//list
    private Drawable placeholderIcon;//默认图片
    /**
     * The flag chooses the inflated layout and whether holders look up rankTv; it cannot change
     * after construction, so every holder uses the same layout.
     */
    private boolean showTopTwenty;//true显示top20，false显示top3

    public SalesRankAdapter(Context context, List<ProductSales> items) {
        this(context, items, false);
    }

    public SalesRankAdapter(Context context, List<ProductSales> items, boolean showTopTwenty) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showTopTwenty = showTopTwenty;
        // The placeholder is loaded once and reused by every image load.
        placeholderIcon = context.getResources().getDrawable(R.drawable.icon_product_default);
    }

    private Object getItemAt(int position) {
        // List.get throws for out-of-range positions; a null entry in the list makes
        // bindViewHolder leave the row untouched.
        return items.get(position);
    }

    public SalesRankViewHolder createSalesViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (showTopTwenty) {
            view = inflater.inflate(R.layout.item_sales_top_twenty, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_sales_top_three, parent, false);
        }

        return new SalesRankViewHolder(view);
    }

    public void bindViewHolder(SalesRankViewHolder holder, int position) {
        Object item = getItemAt(position);
        if (item == null) {
            return;
        }

        ProductSales productSale = (ProductSales) item;

        //商品图片
        Object tag = holder.productImgIv.getTag(R.id.tag_first);
        String imgName = productSale.product.getImageName();
        // The tag holds the image name this view last loaded. A load starts only when the holder
        // is bound to a product with a different image, so rebinding the same row does not reload
        // it.
        if (tag == null || !tag.equals(imgName)) {

            // The tag is set before the load starts, so binding the same image again while it is
            // still loading does not start a second task.
            holder.productImgIv.setTag(R.id.tag_first, imgName);
            ImageLoadTask task = new ImageLoadTask(imgName, holder.productImgIv, false, placeholderIcon);
            task.execute();
        }

        //商品名称
        holder.productNameTv.setText(productSale.product.getName());

        //销售量
        boolean showQuantity = context.getResources().getBoolean(R.bool.show_sales_top);
        // Both branches format the profit field: the true branch shows it as "已售" followed by the
        // product unit, and the false branch as a profit in yuan.
        if (showQuantity) {
            StringBuilder sb = new StringBuilder();
            sb.append("已售");
            sb.append(MoneyUtils.formatMoney(productSale.profit));
            sb.append(productSale.product.unit);
            holder.salesAmountTv.setText(sb.toString());
        } else {
            holder.salesAmountTv.setText("毛利" + MoneyUtils.formatMoney(productSale.profit) + "元");
        }

        // In top-twenty mode, positions 0 to 2 get medal backgrounds with no text. Other positions
        // clear the background and show position + 1, so position 3 shows "4". Clearing matters
        // because a recycled holder could still carry a medal.
        if (showTopTwenty && holder.rankTv != null) {
            holder.rankTv.getPaint().setFakeBoldText(true);
            if (position >= 0 && position <= 2) {
                if (position == 0) {
                    holder.rankTv.setBackgroundResource(R.drawable.icon_sales_top_one);
                } else if (position == 1) {
                    holder.rankTv.setBackgroundResource(R.drawable.icon_sales_top_two);
                } else if (position == 2) {
                    holder.rankTv.setBackgroundResource(R.drawable.icon_sales_top_three);
                }
                holder.rankTv.setText("");
            } else {
                holder.rankTv.setBackgroundResource(0);
                holder.rankTv.setText(String.valueOf(position + 1));
            }
        }
    }

    public void setItems(List<ProductSales> items) {
        // The list object shared with the constructor's caller is cleared and refilled in place,
        // so it must be modifiable; clear on an unmodifiable list throws
        // UnsupportedOperationException.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SalesRankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSalesViewHolder(parent, viewType);
    }

    /**
     * Being an inner class lets the holder read showTopTwenty; rankTv stays null in top-three
     * mode, which bindViewHolder checks for.
     */
    class SalesRankViewHolder extends RecyclerView.ViewHolder {

        ImageView productImgIv;//商品图片
        TextView productNameTv;//商品名称
        TextView salesAmountTv;//销量
        TextView rankTv;//排行

        SalesRankViewHolder(View itemView) {
            super(itemView);
            productImgIv = (ImageView) itemView.findViewById(R.id.item_product_img_iv);
            productNameTv = (TextView) itemView.findViewById(R.id.item_product_name_tv);
            salesAmountTv = (TextView) itemView.findViewById(R.id.item_sales_amount_tv);
            if (showTopTwenty) {
                rankTv = (TextView) itemView.findViewById(R.id.item_product_rank_tv);
            }
        }
    }

    /**
     * Pairs a product with one figure, which binding shows as either the sold amount or the
     * profit.
     */
    public static class ProductSales {
        public Product product;
        public double profit;

        public ProductSales(Product product, double profit) {
            this.product = product;
            this.profit = profit;
        }
    }
}
