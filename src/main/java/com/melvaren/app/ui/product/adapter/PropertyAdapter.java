/*
 * Lets a user edit product properties, where each row is a property name above a vertical list of
 * editable values. The constructor appends an empty string to every value list, so each property
 * ends with a blank entry whose icon adds another blank; the icons on the other entries remove
 * them. bindItem rebuilds a row's value views from propertyMap on every bind. Text watchers write
 * edits straight back into those lists, and getPropertyValues reads them out without the blanks.
 * keys mirrors the map's key order so a row position can find its property, and the delete icon
 * removes a property from both together.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.util.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品属性 Adapter
 * <p>添加商品时添加属性</p>
 */
public class PropertyAdapter extends RecyclerView.Adapter<PropertyAdapter.PropertyViewHolder> {

    private Context context;

    /**
     * Maps each property name to its values, each list ending in the blank entry added by the
     * constructor. The row listeners edit these lists in place.
     */
    private LinkedHashMap<String, List<String>> propertyMap;

    /**
     * Holds the row order. It must stay the same length as propertyMap, because getItemCount uses
     * the map size while bindItem indexes this list.
     */
    private List<String> keys;

    public PropertyAdapter(Context context, LinkedHashMap<String, List<String>> propertyMap) {
        this.context = context;
        // clone copies only the map, so the value lists that get the blank entry appended are the
        // same list objects the caller passed in. The loop then rebuilds the map with those same
        // lists in the same key order.
        this.propertyMap = (LinkedHashMap<String, List<String>>) propertyMap.clone();
        LinkedHashMap<String, List<String>> tempMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : this.propertyMap.entrySet()) {
            List<String> values = entry.getValue();
            // For example, {Color: [Red]} becomes {Color: [Red, ""]}, giving one filled entry and
            // one blank entry with the add icon.
            values.add("");
            tempMap.put(entry.getKey(), values);
        }
        this.propertyMap = tempMap;

        Set<String> set = this.propertyMap.keySet();
        this.keys = new ArrayList<>(set);
    }

    public PropertyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_property, parent, false);

        return new PropertyViewHolder(view);
    }

    /**
     * 获取添加的所有商品属性值
     *
     * @return map；该map数据类型中的value为list<string> 而不是string；(防止同一属性有多个值的情况)
     */
    public LinkedHashMap<String, List<String>> getPropertyValues() {
        // Builds new lists and drops empty strings, so trailing blanks and cleared entries are
        // left out; for example, [Red, "", Blue, ""] yields [Red, Blue]. A property whose values
        // are all blank still appears, with an empty list.
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();

        for (Map.Entry<String, List<String>> entry : propertyMap.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();

            List<String> temp = new ArrayList<>();
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    temp.add(value);
                }
            }
            map.put(key, temp);
        }
        return map;
    }

    public void bindItem(final PropertyViewHolder holder, final int position) {
        final String key = keys.get(position);
        holder.typeText.setText(key);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time instead of using the bound position,
                // because earlier deletions shift rows without rebinding this one.
                int index = keys.indexOf(key);
                propertyMap.remove(key);
                keys.remove(key);
                notifyItemRemoved(index);
            }
        });

        List<String> values = propertyMap.get(key);
        if (values != null) {

            // Child views are recreated on every bind, so the listeners from a previous bind are
            // discarded along with their views instead of piling up.
            holder.valueContainer.removeAllViews();
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);

                View childView = LayoutInflater.from(context)
                        .inflate(R.layout.item_property_child, holder.valueContainer, false);
                final EditText valueEdit = (EditText) childView.findViewById(R.id.p_value_et);
                // Both views carry the value's index, and the listeners read it from the tag
                // instead of capturing i.
                valueEdit.setTag(i);
                final ImageView actionIcon = (ImageView) childView.findViewById(R.id.p_func_iv);
                actionIcon.setTag(i);
                // setText runs before the watcher is added, so filling in the existing value does
                // not write back into the list.
                valueEdit.setText(value);
                // Only the last entry, which is the blank one after construction, shows the add
                // icon; every other entry shows remove.
                if (i == values.size() - 1) {
                    actionIcon.setImageResource(R.drawable.btn_setting_goods_add);
                } else {
                    actionIcon.setImageResource(R.drawable.btn_red_remove);
                }
                actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) actionIcon.getTag();
                        // Clicking the last entry appends a new blank and rebinds the row, so the
                        // clicked entry becomes a remove entry and the new blank gets the add
                        // icon. Clicking any other index removes that value, and the row is
                        // rebuilt with shifted indexes.
                        if (position == propertyMap.get(key).size() - 1) {
                            propertyMap.get(key).add("");
                            notifyItemChanged(holder.getLayoutPosition());
                        } else {
                            propertyMap.get(key).remove(position);
                            notifyItemChanged(holder.getLayoutPosition());
                        }
                    }
                });
                valueEdit.addTextChangedListener(new SimpleTextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int position = (int) valueEdit.getTag();
                        // Writes each keystroke into the list at this entry's index. The index
                        // stays valid because every removal rebinds the row and reassigns the
                        // tags.
                        propertyMap.get(key).set(position, s.toString());
                    }
                });

                holder.valueContainer.addView(childView);

                View dividerView = LayoutInflater.from(context)
                        .inflate(R.layout.divider_horizontal_px, holder.valueContainer, false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
                // Insets each divider 12dp from the left, converted to pixels for the current
                // screen density.
                params.leftMargin = DensityUtils.dip2px(context, 12.0F);
                dividerView.setLayoutParams(params);

                holder.valueContainer.addView(dividerView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return propertyMap.size();
    }

    @Override
    public void onBindViewHolder(PropertyViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class PropertyViewHolder extends RecyclerView.ViewHolder {

        TextView typeText;

        ImageView deleteIcon;

        LinearLayout valueContainer;

        PropertyViewHolder(View rootView) {
            super(rootView);

            this.typeText = (TextView) rootView.findViewById(R.id.type_tv);
            this.deleteIcon = (ImageView) rootView.findViewById(R.id.type_del_iv);
            this.valueContainer = (LinearLayout) rootView.findViewById(R.id.value_ly);
        }
    }
}
