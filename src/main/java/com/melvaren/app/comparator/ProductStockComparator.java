/*
 * Orders product choice items by stock, fewest first when the constructor flag is true and most
 * first when it is false. compare casts both arguments and delegates to compareStock.
 */
package com.melvaren.app.comparator;

import com.melvaren.app.bean.ChooseProductItem;

import java.util.Comparator;

public class ProductStockComparator implements Comparator {

    /**
     * true 库存数从少到多
     * false 库存数从多到少
     */
    private boolean ascending;

    public ProductStockComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        ChooseProductItem productItemOne = (ChooseProductItem) o1;
        ChooseProductItem productItemTwo = (ChooseProductItem) o2;

        return compareStock(productItemOne, productItemTwo);
    }

    public int compareStock(ChooseProductItem left, ChooseProductItem right) {
        // Double.compare avoids subtraction overflow, and the sign is flipped for most-first
        // order.
        int value = Double.compare(left.stock, right.stock);
        return ascending ? value : -value;
    }
}
