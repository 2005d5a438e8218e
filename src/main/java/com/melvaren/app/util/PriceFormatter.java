package com.melvaren.app.util;

import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;

/**
 * 商品价格的显示文字
 */
public class PriceFormatter {

    /**
     * 有箱规价格时显示其范围"￥min ~ ￥max"（相同时一个价格），否则显示售价，保留digits位小数
     */
    public static String formatPrice(Product product, int digits) {
        double min = Double.MAX_VALUE;
        double max = 0;
        if (product.productItems != null) {
            for (ProductItem item : product.productItems) {
                if (item.itemPrice > 0) {
                    min = Math.min(min, item.itemPrice);
                    max = Math.max(max, item.itemPrice);
                }
            }
        }
        if (max == 0) {
            return "￥" + MoneyUtils.formatDecimal(product.sellPrice, digits);
        }
        if (min != max) {
            return "￥" + MoneyUtils.formatDecimal(min, digits) + " ~ ￥" + MoneyUtils.formatDecimal(max, digits);
        }
        return "￥" + MoneyUtils.formatDecimal(min, digits);
    }
}
