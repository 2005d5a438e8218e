package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.bean.ShelfProductItem;
import com.melvaren.app.widget.keyboard.KeyboardLayout;

/**
 * 小店上架键盘：输入上架价格和上架数量，确定后写回商品并回调。
 */
public class ProductShelfOnKeyboard extends KeyboardLayout {

    public interface ConfirmListener {
        void updateItem(ShelfProductItem item);
    }

    private ShelfProductItem item;
    private ConfirmListener listener;

    public ProductShelfOnKeyboard(Context context) {
        this(context, null);
    }

    public ProductShelfOnKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setItem(ShelfProductItem item) {
        this.item = item;
        setTitle(item.name);
        infoView.setText("库存" + plain(item.inventory) + item.unitName);
        clearFields();
        addField("上架价格(元)", 2, plain(item.shelfPrice));
        addField("上架数量(" + item.unitName + ")", item.unitDigits, plain(item.shelfCount));
    }

    @Override
    protected void onConfirm() {
        if (item == null) {
            return;
        }
        item.shelfPrice = fields.get(0).input.getValue();
        item.shelfCount = fields.get(1).input.getValue();
        hide();
        if (listener != null) {
            listener.updateItem(item);
        }
    }
}
