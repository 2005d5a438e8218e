package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.lib.common.strings.ToastUtils;

/**
 * 折扣键盘：以"折"输入（8.5 即 8.5折），确定后回调折扣率（0.85）。不输入直接确定保持原折扣。
 */
public class DiscountKeyboard extends KeyboardLayout {

    public interface DiscountKeyboardListener {
        void onDiscountChosen(double discount);
    }

    private DiscountKeyboardListener listener;
    private double discount = 1d;

    public DiscountKeyboard(Context context) {
        this(context, null);
    }

    public DiscountKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitle("折扣");
        infoView.setText("输入0-10折");
    }

    public void setDiscountKeyboardListener(DiscountKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * 显示，预置当前折扣率（如0.85显示"8.5"）。
     */
    public void show(double discount) {
        this.discount = discount;
        clearFields();
        addField("折扣(折)", 2, plain(Math.round(discount * 1000) / 100d));
        show();
    }

    @Override
    protected void onConfirm() {
        AmountInput input = fields.get(0).input;
        double value = input.isEmpty() ? discount : Math.round(input.getValue() * 100) / 1000d;
        if (value > 1) {
            ToastUtils.show(getContext(), "折扣不能大于10折");
            return;
        }
        hide();
        if (listener != null) {
            listener.onDiscountChosen(value);
        }
    }
}
