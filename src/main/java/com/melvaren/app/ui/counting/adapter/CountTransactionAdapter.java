/*
 * Adapter that lists counting transactions in a ListView. It keeps its own ArrayList copy of the
 * data, which only setTransactions replaces. getView reuses rows through a ViewHolder stored in
 * the row tag and binds the name, the counted quantity with its unit, the average price after the
 * count, and an optional SKU line. It also binds a menu icon fixed at construction and a count
 * difference toggled by setShowProfit. loadProductImage uses the ImageView tag to avoid reloading
 * the same image on recycled rows. Menu clicks are passed to the OnItemActionListener with the row
 * position and its transaction.
 */
package com.melvaren.app.ui.counting.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.util.ExifUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.app.widget.textview.UnitTextView;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品适配器.
 */

public class CountTransactionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CountingTransaction> transactions;
    private boolean showMenu;
    private boolean showProfit;

    public interface OnItemActionListener {
        void onItemAction(int position, CountingTransaction transaction);
    }

    private OnItemActionListener listener;
    private Drawable defaultImage;

    public CountTransactionAdapter(Context context, List<CountingTransaction> transactions, boolean showMenu) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The caller's list is copied, so later changes to it do not reach the adapter; a null
        // list makes addAll throw.
        this.transactions = new ArrayList<>();
        this.transactions.addAll(transactions);
        // Resolved once and shared by every row as the placeholder and fallback image.
        this.defaultImage = ContextCompat.getDrawable(this.context,
                R.drawable.icon_product_default);
        this.showMenu = showMenu;
    }

    /**
     * 加载图片
     */
    private void loadProductImage(int position, ImageView iv,
                                  String imageName) {
        if (!TextUtils.isEmpty(imageName)) {
            String tag = (String) iv.getTag();
            // The tag holds the name last bound to this view; a case-insensitive match means the
            // image is already shown or loading, so nothing is redone.
            if (!imageName.equalsIgnoreCase(tag)) {

                Drawable fallbackImage = defaultImage;
                // A name of six digits plus ".png", such as "000123.png", first shows the bundled
                // resource "product_000123.png" and uses it as the fallback if the async load
                // fails; other names show the default image meanwhile.
                if (imageName.matches("\\d{6}\\.png")) {
                    //图片匹配到默认商品封面
                    iv.setImageResource(ExifUtils.getDrawableIdByName(context, "product_" + imageName));
                    fallbackImage = iv.getDrawable();
                } else {
                    iv.setImageDrawable(defaultImage);
                }

                ImageLoadTask task = new ImageLoadTask(imageName, iv, false, fallbackImage);
                task.execute();

            }
        } else {
            iv.setImageDrawable(defaultImage);
        }
        // The tag is updated even for an empty name, so a later non-empty name on this recycled
        // view always differs and gets loaded.
        iv.setTag(imageName);
    }

    /**
     * 获取交易对
     *
     * @param position position
     * @return CountingTransaction
     */
    public CountingTransaction getTransaction(int position) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return transactions.get(position);
    }

    public List<CountingTransaction> getTransactions() {
        // Returns the internal list itself; changing it bypasses notifyDataSetChanged.
        return transactions;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置盘点清单
     *
     * @param transactionList transactionList
     */
    public void setTransactions(List<CountingTransaction> transactionList) {
        // A null argument leaves the adapter empty rather than keeping the old rows.
        this.transactions.clear();
        if (transactionList != null) {
            this.transactions.addAll(transactionList);
        }
        notifyDataSetChanged();
    }

    public void setShowProfit(boolean show){
        this.showProfit = show;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return getTransaction(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow an item across setTransactions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // The parent is passed for layout parameters, with attach set to false as adapters
            // require.
            convertView = inflater.inflate(R.layout.item_has_count_view, parent,
                    false);
            holder = new ViewHolder();
            holder.photoView = (RoundedImageView) convertView.findViewById(R.id.photo_product_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_product_tv);
            holder.sizeView = (UnitTextView) convertView.findViewById(R.id.size_product_tv);
            holder.moneyView = (MoneyTextView) convertView.findViewById(R.id.money_product_tv);
            holder.menuView = (ImageView) convertView.findViewById(R.id.menu_item_iv);
            holder.skuView = (TextView) convertView.findViewById(R.id.sku_name_adapter_tv);
            holder.profitView = (UnitTextView) convertView.findViewById(R.id.profit_product_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CountingTransaction transaction = getTransaction(position);

        String imageName = transaction.productImageName;
        String name = transaction.productName;
        String unit = transaction.productUnit;
        String skuName = transaction.productSkuValue;   // 没有 记得要隐藏
        loadProductImage(position, holder.photoView, imageName);
        holder.nameView.setText(name);
        holder.sizeView.setText(transaction.productCountAfter + unit);
        holder.moneyView.setAmount(transaction.averagePriceAfter);
        // A new listener is set on every bind, so a recycled row never keeps an older position.
        // The transaction is read at click time from the current list.
        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    CountingTransaction clickedTransaction = transactions.get(position);
                    listener.onItemAction(position, clickedTransaction);
                }
            }
        });

        // Visibility is set in both branches because a recycled row may carry the state of a
        // different item.
        if (TextUtils.isEmpty(skuName)) {
            holder.skuView.setVisibility(View.GONE);
        } else {
            holder.skuView.setVisibility(View.VISIBLE);
            holder.skuView.setText(skuName);
        }

        if (showMenu) {
            holder.menuView.setVisibility(View.VISIBLE);
        } else {
            holder.menuView.setVisibility(View.GONE);
        }

        if (showProfit) {
            holder.profitView.setVisibility(View.VISIBLE);
            holder.profitView.setTailCharacter(transaction.productUnit);
            // The text is after minus before, so before 5 and after 8 shows "3" and before 5 and
            // after 2 shows "-3", followed by the product unit.
            holder.profitView.setText(String.valueOf(transaction.productCountAfter - transaction.productCountBefore));
        } else {
            holder.profitView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        RoundedImageView photoView;
        TextView nameView;
        UnitTextView sizeView;
        MoneyTextView moneyView;
        ImageView menuView;
        TextView skuView;
        UnitTextView profitView;
    }
}
