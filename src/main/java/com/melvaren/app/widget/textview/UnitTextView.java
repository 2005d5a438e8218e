package com.melvaren.app.widget.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * 数量文本：前缀 + 数值 + 单位，如"库存:12.5箱"。setText给的是数值时按小数位规则格式化，
 * 否则原样加前后缀显示。
 */
public class UnitTextView extends AppCompatTextView {

    /** 数值类型：0 小数，1 整数。 */
    private int valueType;
    /** 保留的小数位数，-1 为去掉末尾的0。 */
    private int keepNumber = -1;
    private String headerCharacter = "";
    private String tailCharacter = "";
    private CharSequence rawText = "";
    private boolean ready;

    public UnitTextView(Context context) {
        this(context, null);
    }

    public UnitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = true;
        rawText = getText();
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
        refresh();
    }

    public void setKeepNumber(int keepNumber) {
        this.keepNumber = keepNumber;
        refresh();
    }

    public void setHeaderCharacter(String header) {
        this.headerCharacter = header == null ? "" : header;
        refresh();
    }

    public void setTailCharacter(String tail) {
        this.tailCharacter = tail == null ? "" : tail;
        refresh();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!ready) {
            super.setText(text, type);
            return;
        }
        rawText = text == null ? "" : text;
        super.setText(headerCharacter + formatValue(rawText.toString()) + tailCharacter, type);
    }

    private void refresh() {
        setText(rawText);
    }

    private String formatValue(String text) {
        BigDecimal value;
        try {
            value = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return text;
        }
        if (valueType == 1) {
            return value.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
        }
        if (keepNumber >= 0) {
            return value.setScale(keepNumber, BigDecimal.ROUND_HALF_UP).toPlainString();
        }
        value = value.stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }
}
