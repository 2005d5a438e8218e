package com.melvaren.app.widget.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 金额文本：按元保存金额，显示为"￥12.50"，负数为"-￥12.50"。
 * 数字键盘通过{@link #getTransmitChannel()}把输入写进来。
 */
public class MoneyTextView extends AppCompatTextView {

    /**
     * 金额变化回调。
     */
    public interface OnAmountChangeListener {
        void onPayAmountChanged(MoneyTextView one, double amount);
    }

    /**
     * 键盘向金额文本传送输入的通道：传入键盘上已输入的文本（如"12."），空文本为0。
     */
    public interface TransmitChannel {
        void transmit(String input);
    }

    private double amount;

    private OnAmountChangeListener onAmountChangeListener;

    private final TransmitChannel transmitChannel = new TransmitChannel() {
        @Override
        public void transmit(String input) {
            double value = 0d;
            if (input != null && input.length() > 0 && !".".equals(input)) {
                value = Double.parseDouble(input);
            }
            setAmount(value);
        }
    };

    public MoneyTextView(Context context) {
        this(context, null);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode() && (getText() == null || getText().length() == 0)) {
            setText(format(0d));
        }
    }

    public static String format(double amount) {
        String text = String.format(Locale.CHINA, "￥%.2f", Math.abs(amount));
        // -0.001 rounds to 0.00 and shows without the sign.
        return amount < 0 && !"￥0.00".equals(text) ? "-" + text : text;
    }

    public void setAmount(double amount) {
        this.amount = amount;
        setText(format(amount));
        if (onAmountChangeListener != null) {
            onAmountChangeListener.onPayAmountChanged(this, amount);
        }
    }

    public double getAmount() {
        return amount;
    }

    public TransmitChannel getTransmitChannel() {
        return transmitChannel;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.onAmountChangeListener = listener;
    }
}
