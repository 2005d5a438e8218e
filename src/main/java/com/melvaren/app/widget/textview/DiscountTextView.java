package com.melvaren.app.widget.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * 折扣文本：0.85 显示为"8.5折"。
 */
public class DiscountTextView extends AppCompatTextView {

    public DiscountTextView(Context context) {
        this(context, null);
    }

    public DiscountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String format(double discount) {
        BigDecimal value = new BigDecimal(discount * 10).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return (value.signum() == 0 ? "0" : value.toPlainString()) + "折";
    }

    public void setDiscount(double discount) {
        setText(format(discount));
    }

    /**
     * 折扣为0时是赠品。
     */
    public void setDiscountContainGift(double discount) {
        if (discount == 0) {
            setText("赠品");
        } else {
            setDiscount(discount);
        }
    }
}
