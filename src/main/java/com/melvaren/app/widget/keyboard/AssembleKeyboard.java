package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.bean.ProductItemBean;
import com.melvaren.lib.modcore.model.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组装物料键盘：商品的每个单品一项，输入用量。确定后用量大于0的单品记入选中表（按itemId），
 * 为0的移出，然后回调。
 */
public class AssembleKeyboard extends KeyboardLayout {

    public interface OnConfirmListener {
        void onAssembleConfirmed();
    }

    private List<ProductItem> items = new ArrayList<>();
    private HashMap<Long, ProductItemBean> selected = new HashMap<>();
    private OnConfirmListener listener;

    public AssembleKeyboard(Context context) {
        this(context, null);
    }

    public AssembleKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setTitleName(String name) {
        setTitle(name);
    }

    public void setItems(List<ProductItem> items, HashMap<Long, ProductItemBean> selected) {
        this.items = items;
        this.selected = selected;
        clearFields();
        for (ProductItem item : items) {
            ProductItemBean bean = selected.get(item.itemId);
            String sku = item.getSkuValueDisplayName();
            addField(item.unitName + (sku == null || sku.isEmpty() ? "" : " " + sku), item.unitDigits,
                    bean == null ? null : plain(bean.count));
        }
    }

    @Override
    protected void onConfirm() {
        for (int i = 0; i < items.size(); i++) {
            ProductItem item = items.get(i);
            double count = fields.get(i).input.getValue();
            if (count > 0) {
                selected.put(item.itemId, new ProductItemBean(item, count));
            } else {
                selected.remove(item.itemId);
            }
        }
        hide();
        if (listener != null) {
            listener.onAssembleConfirmed();
        }
    }
}
