package com.melvaren.app.util;

/**
 * 数量格式化
 */
public class NumberFormatUtils {

    /**
     * 按小数位数格式化数量
     */
    public static String format(double count, int digits) {
        return MoneyUtils.formatDecimal(count, digits);
    }
}
