package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.widget.keyboard.AmountInput;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 选商品的多单位键盘：每个单位（规格）一行，可输入数量和单价（点菜模式只输数量）。
 * 确定后把输入写入各明细并提交，提交被接受时隐藏键盘。
 */
public class ProductKeyboardView extends KeyboardLayout {

    /**
     * 键盘回调，页面实现其中用到的方法。
     */
    public interface KeyboardListener {
        /** 提交明细，返回false时键盘不关闭。 */
        default boolean onTransactionsSubmitted(List<TransactionBean> data) {
            return true;
        }

        default boolean onConfirm(List<TransactionBean> data) {
            return true;
        }

        default void onKeyboardOpened() {
        }

        default void onShow() {
        }

        default void onKeyboardClosed() {
        }

        default void onCancel() {
        }

        default void hideProductKeyboard() {
        }

        /** 输入变化：输入项序号和文本。 */
        default void onKeyInput(int code, String value) {
        }

        default void onAmountInput(double value) {
        }

        default void onDoubleEvent(double value) {
        }

        /** 输入变化：输入项序号和文本。 */
        default void onStringEvent(int selectedFunction, String message) {
        }

        default void onClearInput() {
        }
    }

    public interface KeyBoardListener extends KeyboardListener {
    }

    public interface OnKeyBoardListener extends KeyboardListener {
    }

    private List<TransactionBean> transactions = new ArrayList<>();
    private boolean withPrice;
    private boolean confirmed;
    private KeyboardListener listener;

    public ProductKeyboardView(Context context) {
        this(context, null);
    }

    public ProductKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * @param manifestType 单据类型
     * @param keyboardType 1 数量和单价，2 点菜（只输数量）
     */
    public void setTransactions(List<TransactionBean> list, int manifestType, int keyboardType) {
        bind(list, keyboardType != 2, 0);
    }

    /**
     * @param position 先输入的一行
     */
    public void setTransactions(List<TransactionBean> list, int position) {
        bind(list, true, position);
    }

    public void setData(List<TransactionBean> list, int position) {
        bind(list, true, position);
    }

    private void bind(List<TransactionBean> list, boolean withPrice, int position) {
        this.transactions = list;
        this.withPrice = withPrice;
        clearFields();
        if (!list.isEmpty()) {
            setTitle(list.get(0).getManifestTransaction().getProductName());
        }
        for (TransactionBean bean : list) {
            Manifest.ManifestTransaction transaction = bean.getManifestTransaction();
            String unit = transaction.getProductUnit() + (bean.getCount() == null ? "" : "（库存" + bean.getCount() + "）");
            addField(unit + " 数量", transaction.getUnitDigits(), plain(transaction.getProductCount()));
            if (withPrice) {
                addField(transaction.getProductUnit() + " 单价", 2, plain(transaction.getProductPrice()));
            }
        }
        selectField(withPrice ? position * 2 : position);
    }

    @Override
    public void show() {
        confirmed = false;
        super.show();
        if (listener != null) {
            listener.onKeyboardOpened();
            listener.onShow();
        }
    }

    @Override
    protected void onInputChanged(int index, AmountInput input) {
        if (listener != null) {
            listener.onKeyInput(index, input.getText());
            listener.onAmountInput(input.getValue());
            listener.onDoubleEvent(input.getValue());
            listener.onStringEvent(index, input.getText());
            if (input.isEmpty()) {
                listener.onClearInput();
            }
        }
    }

    @Override
    protected void onConfirm() {
        int step = withPrice ? 2 : 1;
        for (int i = 0; i < transactions.size(); i++) {
            Manifest.ManifestTransaction transaction = transactions.get(i).getManifestTransaction();
            transaction.setProductCount(fields.get(i * step).input.getValue());
            if (withPrice) {
                transaction.setProductPrice(fields.get(i * step + 1).input.getValue());
            }
        }
        if (listener == null || (listener.onTransactionsSubmitted(transactions) && listener.onConfirm(transactions))) {
            confirmed = true;
            hide();
        }
    }

    @Override
    protected void onHidden() {
        if (listener != null) {
            if (!confirmed) {
                listener.onCancel();
            }
            listener.onKeyboardClosed();
            listener.hideProductKeyboard();
        }
    }
}
