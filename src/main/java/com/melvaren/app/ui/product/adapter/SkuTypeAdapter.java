/*
 * Shows SKU types as rows, with their known values as chips the user can toggle, and tracks
 * selected values by UUID. The constructor seeds the selection from existing SKU values, then
 * setSkuTypes puts selected types first; addValues supplies the chips for each type. Chip taps go
 * to the adapter's own onClick, which toggles the selection and allows at most five types with a
 * selected value. Accepted changes are reported to SkuSelectListener, and getSelectedValues reads
 * the result back.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.TypeViewGroup;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SkuTypeAdapter extends BaseAdapter implements View.OnClickListener {

    private List<SKUType> skuTypes;
    /**
     * Known values per SKU type UUID; a type with no entry is shown without a value area.
     */
    private HashMap<String, List<SKUValue>> skuValuesByType = new HashMap<>();
    /**
     * Holds both type UUIDs and value UUIDs. Type UUIDs matter only to setSkuTypes ordering; value
     * UUIDs drive chip state and the type count.
     */
    private HashSet<String> selectedUuids = new HashSet<>();
    private LayoutInflater inflater;
    private SkuSelectListener listener;

    public SkuTypeAdapter(Context context, List<SKUType> allSku, List<SKUValue> selectedSku) {
        inflater = LayoutInflater.from(context);

        // Must run before setSkuTypes, because the ordering reads the type UUIDs collected here.
        for (SKUValue skuValue : selectedSku) {
            selectedUuids.add(skuValue.getSkuTypeUUID());
            selectedUuids.add(skuValue.getSkuValueUUID());
        }

        setSkuTypes(allSku);
    }

    /**
     * Counts the types that have at least one selected value. The break stops at the first match
     * in each list, so several selected values of one type count once.
     */
    private int countSelectedTypes() {
        HashSet<String> selectedTypeSet = new HashSet<>();

        for (List<SKUValue> valueList : skuValuesByType.values()) {
            for (SKUValue skuValue : valueList) {
                if (selectedUuids.contains(skuValue.getSkuValueUUID())) {
                    selectedTypeSet.add(skuValue.getSkuTypeUUID());
                    break;
                }
            }
        }

        return selectedTypeSet.size();
    }

    /**
     * Order follows HashMap iteration over types, not the order of skuTypes.
     */
    public ArrayList<SKUValue> getSelectedValues() {
        ArrayList<SKUValue> selectedValues = new ArrayList<>();

        for (List<SKUValue> valueList : skuValuesByType.values()) {
            for (SKUValue skuValue : valueList) {
                if (selectedUuids.contains(skuValue.getSkuValueUUID())) {
                    selectedValues.add(skuValue);
                }
            }
        }

        return selectedValues;
    }

    public void setOnSkuSelectListener(SkuSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the value without the five-type check that onClick applies.
     */
    public void selectValue(SKUValue value) {
        selectedUuids.add(value.getSkuValueUUID());
        notifyDataSetChanged();
    }

    /**
     * putAll replaces any existing list for a type UUID rather than merging with it.
     */
    public void addValues(HashMap<String, List<SKUValue>> skuValuesMap) {
        skuValuesByType.putAll(skuValuesMap);
        notifyDataSetChanged();
    }

    public void setSkuTypes(List<SKUType> types) {
        this.skuTypes = new ArrayList<>();

        // Selected types are inserted one after another at the front, keeping their relative
        // order. Example: types A, B, C, D with B and D selected give B, D, A, C.
        int addIndex = -1;
        for (SKUType skuType : types) {
            if (selectedUuids.contains(skuType.getSkuTypeUUID())) {
                skuTypes.add(++addIndex, skuType);
            } else {
                skuTypes.add(skuType);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skuTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return skuTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuTypeHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_product_sku_type, parent, false);

            holder = new SkuTypeHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.item_select_iv);
            holder.dividerView = convertView.findViewById(R.id.item_sku_value_container_divider);
            holder.valueContainer = (ViewGroup) convertView.findViewById(R.id.item_sku_value_container);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.item_add_sku_value_btn);
            holder.valueGroup = (TypeViewGroup) convertView.findViewById(R.id.item_sku_value_vg);

            holder.addButton.setOnTouchListener(new ButtonTouchListener());
            convertView.setTag(holder);
        } else {
            holder = (SkuTypeHolder) convertView.getTag();
        }

        final SKUType skuType = skuTypes.get(position);
        String skuTypeUUID = skuType.getSkuTypeUUID();
        holder.nameView.setText(skuType.getSkuTypeName());

        // Removes chips left from the row's previous type before rebuilding.
        holder.valueGroup.removeAllViews();

        List<SKUValue> skuValues = skuValuesByType.get(skuTypeUUID);
        if (skuValues != null) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.valueContainer.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);

            for (SKUValue skuValue : skuValues) {
                TextView textView = (TextView) inflater.inflate(
                        R.layout.item_product_sku_tv_gray_and_red, holder.valueGroup, false);
                textView.setText(skuValue.getSkuValue());
                // The tag carries the SKUValue that onClick reads back.
                textView.setTag(skuValue);
                holder.valueGroup.addView(textView);

                if (selectedUuids.contains(skuValue.getSkuValueUUID())) {
                    textView.setSelected(true);
                } else {
                    textView.setSelected(false);
                }

                textView.setOnClickListener(this);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.valueContainer.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddValueClicked(skuType);
                }
            }
        });

        return convertView;
    }


    @Override
    public void onClick(View v) {
        SKUValue skuValue = (SKUValue) v.getTag();

        // The chip's state is flipped first and reverted if the limit rejects the change.
        boolean isSelected = !v.isSelected();
        v.setSelected(isSelected);

        String skuValueUUID = skuValue.getSkuValueUUID();
        if (isSelected) {
            selectedUuids.add(skuValueUUID);

            // Example: with five types already holding selections, a value of a sixth type raises
            // the count to 6. The value is removed again, the chip is unselected, a toast is shown
            // and the listener is not called. Another value of an already counted type keeps the
            // count at five and is accepted.
            int currentTypeCount = countSelectedTypes();
            if (currentTypeCount > 5) {
                selectedUuids.remove(skuValueUUID);
                v.setSelected(false);
                ToastUtils.showToast(v.getContext(), "最多只能选择5种规格类型");
                return;
            }
        } else {
            selectedUuids.remove(skuValueUUID);
        }

        // Reached only for accepted changes.
        if (listener != null) {
            listener.onValueClicked(v, skuValue);
        }
    }

    private class SkuTypeHolder {
        TextView nameView;
        ImageView selectIcon;
        View dividerView;
        ViewGroup valueContainer;
        ImageButton addButton;
        TypeViewGroup valueGroup;
    }

    /**
     * onAddValueClicked comes from a row's add button with that row's type; onValueClicked follows
     * each accepted chip toggle.
     */
    public interface SkuSelectListener {

        void onAddValueClicked(SKUType type);

        void onValueClicked(View v, SKUValue value);
    }
}
