package com.melvaren.app.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 点菜选规格：商品的每种规格一行，各选一个值，可填备注，确定后回调（按规格类型uuid）。
 * 编辑已点的明细时先选中它的规格。
 */
public class SkuSelectDialog extends DialogFragment {

    public interface SkuSelectListener {
        void onSkuChosen(Product product, HashMap<String, List<SKUValue>> skuValuesList, String remark);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#FF8800");

    private SkuSelectListener listener;
    private ChooseProductItem item;
    private boolean editMode;
    private final Map<String, List<SKUValue>> valuesByType = new LinkedHashMap<>();
    private final Map<String, String> typeNames = new HashMap<>();
    private final HashMap<String, SKUValue> selected = new HashMap<>();
    private String remark = "";

    public static SkuSelectDialog newInstance() {
        return new SkuSelectDialog();
    }

    public void setListener(SkuSelectListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 要选规格的商品，清空已选。
     */
    public void setItem(ChooseProductItem item) {
        this.item = item;
        this.editMode = false;
        valuesByType.clear();
        selected.clear();
        remark = "";
        for (ProductItem productItem : item.product.productItems) {
            for (SKUValue value : productItem.skuValues) {
                List<SKUValue> values = valuesByType.get(value.getSkuTypeUUID());
                if (values == null) {
                    values = new ArrayList<>();
                    valuesByType.put(value.getSkuTypeUUID(), values);
                    typeNames.put(value.getSkuTypeUUID(), value.getSkuType());
                }
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
        }
    }

    /**
     * 编辑时选中明细的规格和备注。
     */
    public void setTransaction(Manifest.ManifestTransaction transaction) {
        selected.clear();
        for (SKUValue value : transaction.getSkuValues()) {
            selected.put(value.getSkuTypeUUID(), value);
        }
        remark = transaction.property == null ? "" : transaction.property;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView nameView = new TextView(getContext());
        nameView.setText(item == null ? "" : item.product.name);
        layout.addView(nameView);
        for (final Map.Entry<String, List<SKUValue>> entry : valuesByType.entrySet()) {
            TextView typeView = new TextView(getContext());
            typeView.setText(typeNames.get(entry.getKey()));
            typeView.setPadding(0, padding, 0, padding / 2);
            layout.addView(typeView);
            final FlowLayout valuesLayout = new FlowLayout(getContext());
            valuesLayout.setSpacing(padding, padding / 2);
            for (final SKUValue value : entry.getValue()) {
                final TextView valueView = new TextView(getContext());
                valueView.setText(value.getSkuValue());
                valueView.setPadding(padding, padding / 2, padding, padding / 2);
                valueView.setGravity(Gravity.CENTER);
                valueView.setTextColor(value.equals(selected.get(entry.getKey())) ? SELECTED_COLOR : Color.DKGRAY);
                valueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected.put(entry.getKey(), value);
                        for (int i = 0; i < valuesLayout.getChildCount(); i++) {
                            ((TextView) valuesLayout.getChildAt(i)).setTextColor(Color.DKGRAY);
                        }
                        valueView.setTextColor(SELECTED_COLOR);
                    }
                });
                valuesLayout.addView(valueView);
            }
            layout.addView(valuesLayout);
        }
        final EditText remarkEdit = new EditText(getContext());
        remarkEdit.setHint("备注");
        remarkEdit.setText(remark);
        layout.addView(remarkEdit);
        TextView okView = new TextView(getContext());
        okView.setText("确定");
        okView.setGravity(Gravity.CENTER);
        okView.setPadding(padding, padding, padding, padding);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String typeUUID : valuesByType.keySet()) {
                    if (!selected.containsKey(typeUUID)) {
                        ToastUtils.show(getContext(), "请选择" + typeNames.get(typeUUID));
                        return;
                    }
                }
                HashMap<String, List<SKUValue>> skuMap = new HashMap<>();
                for (Map.Entry<String, SKUValue> entry : selected.entrySet()) {
                    List<SKUValue> values = new ArrayList<>();
                    values.add(entry.getValue());
                    skuMap.put(entry.getKey(), values);
                }
                dismiss();
                if (listener != null && item != null) {
                    listener.onSkuChosen(item.product, skuMap, remarkEdit.getText().toString());
                }
            }
        });
        layout.addView(okView);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(layout);
        return scrollView;
    }
}
