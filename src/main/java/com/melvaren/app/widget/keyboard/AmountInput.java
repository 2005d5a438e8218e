package com.melvaren.app.widget.keyboard;

/**
 * 键盘输入的数字文本：最多一个小数点、最多maxDecimals位小数（0 时不能输小数点），
 * 开头的0被下一个数字替换，先按小数点得"0."。预置的值在下一次按数字、小数点时被替换。
 */
public class AmountInput {

    private final StringBuilder text = new StringBuilder();
    private int maxDecimals;
    private boolean fresh;

    public AmountInput() {
        this(2);
    }

    public AmountInput(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    /**
     * 预置显示的值，下一次输入替换它。
     */
    public void preset(String value) {
        text.setLength(0);
        text.append(value == null ? "" : value);
        fresh = true;
    }

    /**
     * 输入一个数字或小数点。
     *
     * @return 文本是否变化
     */
    public boolean append(char key) {
        if (fresh) {
            if ((key == '.' && maxDecimals <= 0) || (key != '.' && (key < '0' || key > '9'))) {
                return false;
            }
            text.setLength(0);
            fresh = false;
        }
        int point = text.indexOf(".");
        if (key == '.') {
            if (maxDecimals <= 0 || point >= 0) {
                return false;
            }
            if (text.length() == 0) {
                text.append('0');
            }
            text.append('.');
            return true;
        }
        if (key < '0' || key > '9') {
            return false;
        }
        if (point >= 0 && text.length() - point - 1 >= maxDecimals) {
            return false;
        }
        if (text.length() == 1 && text.charAt(0) == '0') {
            text.setLength(0);
        }
        text.append(key);
        return true;
    }

    /**
     * 删除最后一个字符（预置的值整个删掉）。
     */
    public void delete() {
        if (fresh) {
            text.setLength(0);
            fresh = false;
        } else if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
    }

    public void clear() {
        text.setLength(0);
        fresh = false;
    }

    public String getText() {
        return text.toString();
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    /**
     * 数值，空文本或只有小数点时为0。
     */
    public double getValue() {
        String value = text.toString();
        if (value.isEmpty() || ".".equals(value)) {
            return 0d;
        }
        return Double.parseDouble(value);
    }
}
