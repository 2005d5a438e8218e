package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.widget.keyboard.KeyboardLayout;

/**
 * 退货退款金额键盘：预置应退金额，可改，确定后回调退款金额。
 */
public class ReturnManifestBillKeyboard extends KeyboardLayout {

    public interface BillKeyboardListener {
        void showReturnConfirm(double amount);
    }

    private BillKeyboardListener listener;

    public ReturnManifestBillKeyboard(Context context) {
        this(context, null);
    }

    public ReturnManifestBillKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle("退款金额");
    }

    public void setListener(BillKeyboardListener listener) {
        this.listener = listener;
    }

    public void setDefaultAmount(double amount) {
        clearFields();
        addField("退款金额(元)", 2, plain(Math.round(amount * 100) / 100d));
    }

    @Override
    protected void onConfirm() {
        if (fields.isEmpty()) {
            return;
        }
        double amount = fields.get(0).input.getValue();
        hide();
        if (listener != null) {
            listener.showReturnConfirm(amount);
        }
    }
}
