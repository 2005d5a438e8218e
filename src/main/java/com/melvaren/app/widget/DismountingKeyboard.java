package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

/**
 * 拆装键盘：输入要拆的数量，说明行显示库存。确定后写入明细并回调；
 * 不确定就关闭时回调onDismountingKeyboardClosed。
 */
public class DismountingKeyboard extends KeyboardLayout {

    /**
     * 键盘回调，页面实现其中用到的方法。
     */
    public interface ClickListener {
        default void onDismountingTransactionConfirmed(Manifest.ManifestTransaction transaction) {
        }

        default void updateTransaction(Manifest.ManifestTransaction transaction) {
        }

        default void onDismountingKeyboardClosed() {
        }
    }

    public interface KeyboardListener extends ClickListener {
    }

    private Manifest.ManifestTransaction transaction;
    private ClickListener listener;
    private boolean confirmed;

    public DismountingKeyboard(Context context) {
        this(context, null);
    }

    public DismountingKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setProductName(String name) {
        setTitle(name);
    }

    public void setData(Manifest.ManifestTransaction transaction, InventoryDetail inventoryDetail, Product product) {
        this.transaction = transaction;
        infoView.setText(inventoryDetail == null ? "" : "库存：" + plain(inventoryDetail.currentTotalCount) + inventoryDetail.productUnit);
        clearFields();
        addField("拆装数量(" + transaction.productUnit + ")", transaction.unitDigits, plain(transaction.productCount));
    }

    @Override
    public void show() {
        confirmed = false;
        super.show();
    }

    @Override
    protected void onConfirm() {
        if (transaction == null) {
            return;
        }
        transaction.setProductCount(fields.get(0).input.getValue());
        confirmed = true;
        hide();
        if (listener != null) {
            listener.onDismountingTransactionConfirmed(transaction);
            listener.updateTransaction(transaction);
        }
    }

    @Override
    protected void onHidden() {
        if (!confirmed && listener != null) {
            listener.onDismountingKeyboardClosed();
        }
    }
}
