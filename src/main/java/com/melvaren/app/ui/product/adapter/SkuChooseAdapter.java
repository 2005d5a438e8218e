/*
 * Lists the chosen SKU groups, one row per map key, each showing the group's type and its values
 * joined by semicolons, followed by one extra row for adding a specification. getItemCount and
 * getItemViewType both rely on the map size, so the add row sits at the last position, and
 * onCreateViewHolder inflates a different layout for it. Clicks on the add row's icon are
 * forwarded to OnAddSpecListener. skuNames copies the key order once in the constructor, so later
 * key changes in the map are not reflected in it.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SKU 选择适配器
 */
public class SkuChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ADD_SPEC = 1;

    private static final int TYPE_NORMAL = 0;

    public interface OnAddSpecListener {

        void onAddClick();
    }

    private OnAddSpecListener listener;

    public LayoutInflater inflater;

    private Map<String, List<SKUValue>> skuValuesMap;

    private List<String> skuNames;

    public SkuChooseAdapter(Context context, Map<String, List<SKUValue>> skuValuesMap, OnAddSpecListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.skuValuesMap = skuValuesMap;
        this.listener = listener;

        this.skuNames = new ArrayList<>();
        this.skuNames.addAll(this.skuValuesMap.keySet());
    }

    @Override
    public int getItemCount() {
        // One row per SKU name plus the trailing add row, so an empty map still shows the add row
        // by itself.
        return skuValuesMap.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // With 2 names, positions 0 and 1 are normal rows and position 2 is the add row.
        return position == skuValuesMap.size() ? TYPE_ADD_SPEC : TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final int type = getItemViewType(position);

        // The add row needs no binding, because its title and click listener are set once in its
        // holder's constructor.
        if (type == TYPE_NORMAL) {
            SkuNameViewHolder skuNameViewHolder = (SkuNameViewHolder) holder;

            String skuName = skuNames.get(position);
            List<SKUValue> values = skuValuesMap.get(skuName);
            // The row title comes from the first value's SKU type, not from the map key, so each
            // value list needs at least one element.
            String skuType = values.get(0).getSkuType();

            StringBuilder builder = new StringBuilder();
            for (SKUValue skuValue : values) {
                builder.append(skuValue.getSkuValue())
                        .append(";");
            }
            // Drops the trailing semicolon, so the values Red and Blue give Red;Blue.
            String value = builder.substring(0, builder.length() - 1);

            skuNameViewHolder.typeText.setText(skuType);
            skuNameViewHolder.valueText.setText(value);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_NORMAL) {
            View view = inflater.inflate(R.layout.item_sku_choose_name,
                    parent, false);

            holder = new SkuNameViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_step_recharge_add_more_view,
                    parent, false);

            holder = new AddMoreViewHolder(view);
        }
        return holder;
    }

    public class SkuNameViewHolder extends RecyclerView.ViewHolder {

        TextView typeText;

        TextView valueText;

        public SkuNameViewHolder(View itemView) {
            super(itemView);

            this.typeText = (TextView) itemView.findViewById(R.id.name_sku_choose_type_tv);
            this.valueText = (TextView) itemView.findViewById(R.id.name_sku_choose_value_tv);
        }
    }

    public class AddMoreViewHolder extends RecyclerView.ViewHolder {

        public AddMoreViewHolder(View itemView) {
            super(itemView);

            TextView title = (TextView) itemView.findViewById(R.id.ladder_title_tv);
            title.setText("添加规格");

            CircleDrawableTextView addIcon = (CircleDrawableTextView) itemView.findViewById(R.id.ladder_recharge_add_tv);
            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the listener is null, the add icon does nothing.
                    if (null != listener) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }
}
