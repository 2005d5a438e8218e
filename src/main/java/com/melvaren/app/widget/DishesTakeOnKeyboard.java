package com.melvaren.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.useragent.bean.takeout.SkuItem;

/**
 * 外卖上架键盘：输入规格的售价和剩余数量（数量不填为不限，记为"*"），确定后写回并回调。
 */
public class DishesTakeOnKeyboard extends KeyboardLayout {

    public interface OnConfirmListener {
        void onConfirm(SkuItem model);
    }

    private SkuItem item;
    private OnConfirmListener listener;

    public DishesTakeOnKeyboard(Context context) {
        this(context, null);
    }

    public DishesTakeOnKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setSkuItem(SkuItem item) {
        this.item = item;
        setTitle(item.skuValueName);
        infoView.setText("数量不填为不限");
        clearFields();
        addField("售价(元)", 2, plain(item.price));
        boolean unlimited = TextUtils.isEmpty(item.stock) || "*".equals(item.stock);
        addField("数量", 0, unlimited ? null : item.stock);
    }

    @Override
    protected void onConfirm() {
        if (item == null) {
            return;
        }
        item.price = fields.get(0).input.getValue();
        String stock = fields.get(1).input.getText();
        item.stock = stock.isEmpty() ? "*" : stock;
        hide();
        if (listener != null) {
            listener.onConfirm(item);
        }
    }
}
