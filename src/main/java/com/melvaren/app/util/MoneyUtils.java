package com.melvaren.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额与数量的格式化：四舍五入（远离零），不带千分位，结果可以再用 Double.parseDouble 读回
 */
public class MoneyUtils {

    /**
     * 保留digits位小数，四舍五入。NaN和无穷大按 Double.toString 输出
     */
    public static String formatDecimal(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 金额，两位小数，如 11.5 → "11.50"
     */
    public static String formatMoney(double value) {
        return formatDecimal(value, 2);
    }

    public static String formatMoney(double value, int digits) {
        return formatDecimal(value, digits);
    }

    /**
     * 把输入的金额文本规范成两位小数，不是数字时原样返回
     */
    public static String formatMoney(String text) {
        try {
            return formatMoney(Double.parseDouble(text.trim()));
        } catch (Exception e) {
            return text;
        }
    }

    public static String format(double value) {
        return formatDecimal(value, 2);
    }

    public static String format(double value, int digits) {
        return formatDecimal(value, digits);
    }

    public static String formatAmount(double value) {
        return formatDecimal(value, 2);
    }

    /**
     * 数量，按单位的小数位数
     */
    public static String formatCount(double count, int digits) {
        return formatDecimal(count, digits);
    }

    public static String formatQuantity(double count, int digits) {
        return formatDecimal(count, digits);
    }

    public static String formatNumber(double value, int digits) {
        return formatDecimal(value, digits);
    }

    /**
     * 最多两位小数，去掉末尾的0，如 7.0 → "7"，7.50 → "7.5"
     */
    public static String formatNumber(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        BigDecimal number = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return number.signum() == 0 ? "0" : number.toPlainString();
    }

    /**
     * 比率（小数）显示成百分数，如 0.1234 → "12.34%"
     */
    public static String formatRate(double rate) {
        return formatDecimal(rate * 100, 2) + "%";
    }

    public static String formatRatio(double ratio) {
        return formatRate(ratio);
    }

    /**
     * 金额按分计是否为0
     */
    public static boolean isZero(double value) {
        return Math.abs(value) < 0.005;
    }
}
