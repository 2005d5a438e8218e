package com.melvaren.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;

import org.junit.Test;

/** The money rules that lists, receipts and reports show: half away from zero, fixed decimals, no grouping. */
public class MoneyUtilsTest {

    @Test
    public void amountsRoundHalfUpAndPricesShowTheirRange() {
        assertEquals("11.50", MoneyUtils.formatMoney(11.5));
        assertEquals("2.68", MoneyUtils.formatMoney(2.675));
        assertEquals("-1.01", MoneyUtils.formatMoney(-1.005));
        assertEquals("1234567.80", MoneyUtils.formatMoney(1234567.8));
        assertEquals("3.10", MoneyUtils.formatMoney(" 3.1"));
        assertEquals("abc", MoneyUtils.formatMoney("abc"));
        assertEquals("3", NumberFormatUtils.format(2.5, 0));
        assertEquals("1.250", MoneyUtils.formatCount(1.25, 3));
        assertEquals("7", MoneyUtils.formatNumber(7.0));
        assertEquals("7.5", MoneyUtils.formatNumber(7.499));
        assertEquals("0", MoneyUtils.formatNumber(-0.001));
        assertEquals("12.35%", MoneyUtils.formatRate(0.12345));
        assertTrue(MoneyUtils.isZero(-0.004));
        assertFalse(MoneyUtils.isZero(0.005));

        Product product = new Product();
        product.sellPrice = 9.9;
        assertEquals("￥9.90", PriceFormatter.formatPrice(product, 2));
        ProductItem box = new ProductItem();
        box.itemPrice = 120;
        ProductItem pack = new ProductItem();
        pack.itemPrice = 10.5;
        ProductItem unpriced = new ProductItem();
        product.productItems = new ProductItem[]{box, unpriced, pack};
        assertEquals("￥10.50 ~ ￥120.00", PriceFormatter.formatPrice(product, 2));
        product.productItems = new ProductItem[]{pack, unpriced};
        assertEquals("￥10.5", PriceFormatter.formatPrice(product, 1));
    }
}
