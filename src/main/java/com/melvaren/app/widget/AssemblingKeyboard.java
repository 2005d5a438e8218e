package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼装键盘：拼装单的每条明细一项，输入数量，说明行显示商品库存。
 * 确定后写入数量并回调明细列表；不确定就关闭时回调onAssemblingKeyboardClosed。
 */
public class AssemblingKeyboard extends KeyboardLayout {

    /**
     * 键盘回调，页面实现其中用到的方法。
     */
    public interface KeyboardListener {
        default void updateAssemblingTransactions(List<Manifest.ManifestTransaction> transactions) {
        }

        default void onAssemblingKeyboardClosed() {
        }
    }

    private List<Manifest.ManifestTransaction> transactions = new ArrayList<>();
    private KeyboardListener listener;
    private boolean confirmed;

    public AssemblingKeyboard(Context context) {
        this(context, null);
    }

    public AssemblingKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setProductName(String name) {
        setTitle(name);
    }

    public void setData(Product product, InventoryDetail inventoryDetail, List<Manifest.ManifestTransaction> list) {
        transactions = list == null ? new ArrayList<Manifest.ManifestTransaction>() : list;
        infoView.setText(inventoryDetail == null ? "" : "库存：" + plain(inventoryDetail.currentTotalCount) + inventoryDetail.productUnit);
        clearFields();
        for (Manifest.ManifestTransaction transaction : transactions) {
            addField(transaction.productName + " " + transaction.productUnit, transaction.unitDigits, plain(transaction.productCount));
        }
    }

    @Override
    public void show() {
        confirmed = false;
        super.show();
    }

    @Override
    protected void onConfirm() {
        for (int i = 0; i < transactions.size(); i++) {
            transactions.get(i).setProductCount(fields.get(i).input.getValue());
        }
        confirmed = true;
        hide();
        if (listener != null) {
            listener.updateAssemblingTransactions(transactions);
        }
    }

    @Override
    protected void onHidden() {
        if (!confirmed && listener != null) {
            listener.onAssemblingKeyboardClosed();
        }
    }
}
