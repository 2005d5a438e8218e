/*
 * Lists a product's unit entries in a swipeable RecyclerView and keeps the user's edits in its own
 * list. The constructor copies the given entries. bindItem shows each entry's unit name, its ratio
 * and the product's unit. Each holder's listeners write typed ratios back into the entry and
 * report row clicks to the OnUnitClickListener. addItem, removeItem and updateUnit change the list
 * and notify the view, and getItems returns that same list so callers read the edited values.
 */
package com.melvaren.app.ui.product.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.module.res.R;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.Unit;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssistUnitAdapter extends SwipeMenuAdapter<AssistUnitAdapter.AssistUnitViewHolder> {

    private LayoutInflater inflater;
    /**
     * Only its uuid is read later, to tag the rows that addItem creates.
     */
    private Product product;
    private List<ProductItem> items;
    /**
     * Taken from product.unit once, in the constructor, so every row shows the unit the product
     * had at that moment.
     */
    private String productUnit;
    /**
     * Null until setOnUnitClickListener is called; row clicks do nothing while it is null.
     */
    private OnUnitClickListener listener;

    public AssistUnitAdapter(Context context, Product product, List<ProductItem> data) {
        inflater = LayoutInflater.from(context);
        this.product = product;
        productUnit = product.unit;
        // Copying into a new list means adding and removing rows here leaves the caller's list
        // alone. The ProductItem objects are still shared, so ratio and unit edits reach the
        // caller's objects.
        items = new ArrayList<>();
        items.addAll(data);
    }

    @Override
    public View onCreateContentView(ViewGroup viewGroup, int i) {
        // Inflated without attaching, because RecyclerView attaches the row itself.
        return inflater.inflate(R.layout.item_unit_assist, viewGroup, false);
    }

    @Override
    public AssistUnitViewHolder onCompatCreateViewHolder(View view, int i) {
        return new AssistUnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssistUnitViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /***
     * 绑定数据
     */
    public void bindItem(AssistUnitViewHolder holder, int position) {

        holder.assistTitleText.setText(String.format(Locale.CHINA, "", position + 1));

        // The entry is read again on every bind, so after notifyItemChanged the new unit name and
        // ratio appear.
        ProductItem item = items.get(position);
        String unitName = item.unitName;

        holder.unitText.setText(unitName);
        // With no unit name the label is cleared; a recycled holder would otherwise keep the text
        // of the row it showed before.
        if (!TextUtils.isEmpty(unitName)) {
            holder.sizeAssistText.setText(String.format(Locale.CHINA, "", unitName));
        } else {
            holder.sizeAssistText.setText("");
        }

        // A ratio of 0 is treated as unset and leaves the field empty instead of showing 0.0. The
        // watcher stores 0 for an empty field, so binding and editing agree.
        if (item.ratio == 0) {
            holder.mainSizeEdit.setText("");
        } else {
            String ratioStr = String.valueOf(item.ratio);
            if (ratioStr.matches("")) {
                ratioStr = ratioStr.substring(0, ratioStr.indexOf("."));
            }
            holder.mainSizeEdit.setText(ratioStr);
        }
        // Every row shows the same main unit, taken from productUnit.
        holder.mainUnitText.setText(productUnit);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /***
     * 增加一项
     */
    public void addItem() {
        // The new entry carries the product's uuid and is appended at the end, so only the last
        // position is notified.
        ProductItem item = new ProductItem();
        item.goodsUUID = product.uuid;
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /***
     * 移除一项
     *
     * @param position 项在adapter中所处的位置
     */
    public void removeItem(int position) {
        // Positions at or past the end are ignored.
        if (position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one each move up by one, so they are rebound to refresh
            // anything derived from position. For example, removing position 1 of 4 leaves 3 items
            // and rebinds positions 1 and 2.
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    /***
     * 更新单位
     *
     * @param position 项在adapter中所处的位置
     * @param unit     修改的单位
     */
    public void updateUnit(int position, Unit unit) {
        // Only the unit uuid and name change; the entry's ratio is kept.
        ProductItem item = items.get(position);
        item.unitUUID = unit.getUuid();
        item.unitName = unit.getName();
        notifyItemChanged(position);
    }

    /**
     * Returns the live list, not a copy, so it reflects every ratio typed and every row added or
     * removed.
     */
    public List<ProductItem> getItems() {
        return items;
    }

    public void setOnUnitClickListener(OnUnitClickListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, not static, so its listeners can reach the adapter's items and listener.
     */
    public class AssistUnitViewHolder extends RecyclerView.ViewHolder {

        LinearLayout assistUnitLayout;
        TextView assistTitleText;
        TextView unitText;              // 辅助单位名称
        TextView sizeAssistText;
        EditText mainSizeEdit;            // 换算比例（X）
        TextView mainUnitText;            // 主单位名称

        public AssistUnitViewHolder(View itemView) {
            super(itemView);
            findWidget(itemView);
            setListener();
        }

        /***
         * find widget
         */
        private void findWidget(View view) {

            // 找控件、初始化控件
            assistUnitLayout = (LinearLayout) view.findViewById(R.id.assist_unit_ly);
            assistTitleText = (TextView) view.findViewById(R.id.title_assist_unit_tv);
            unitText = (TextView) view.findViewById(R.id.unit_assist_tv);
            sizeAssistText = (TextView) view.findViewById(R.id.size_assist_unit_tv);
            mainSizeEdit = (EditText) view.findViewById(R.id.size_main_unit_et);
            mainUnitText = (TextView) view.findViewById(R.id.unit_main_tv);

        }

        /***
         * 设置监听
         */
        private void setListener() {

            assistUnitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at click time rather than captured when the holder is
                    // built, because the holder is reused for different rows.
                    int position = getLayoutPosition();
                    String unitName = items.get(position).unitName;

                    if (listener != null) {
                        listener.onUnitClick(position, unitName);
                    }
                }
            });

            // Added once per holder and kept for its lifetime. It also fires when bindItem calls
            // setText.
            mainSizeEdit.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String valStr = s.toString().trim();
                    int position = getLayoutPosition();
                    ProductItem item = items.get(position);

                    // Clearing the field stores 0, the value bindItem shows as empty.
                    if (TextUtils.isEmpty(valStr)) {
                        item.ratio = 0d;
                    } else {
                        // Text that does not parse, such as a lone ".", throws and leaves the
                        // previous ratio in place.
                        try {
                            item.ratio = Double.parseDouble(valStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    /***
     * 辅助单位点击事件
     */
    public interface OnUnitClickListener {
        /***
         * 辅助单位点击
         *
         * @param position 位置
         * @param unitName 辅助单位名
         */
        void onUnitClick(int position, String unitName);
    }
}
