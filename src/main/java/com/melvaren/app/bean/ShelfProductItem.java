/*
 * Plain mutable field holder with no methods, grouping a unit, SKU values, a name, a digit count,
 * several counts and prices, and an on-shelf int.
 */
package com.melvaren.app.bean;

import com.melvaren.lib.modcore.model.SKUValue;

public class ShelfProductItem {
    public String unitUUID;
    public long itemId;
    public String unitName;
    public SKUValue[] skuValues;
    public String name;
    public int unitDigits;
    public double shopCount;
    public double shelfCount;
    public double shelfPrice;
    public int onShelf;
    public double inventory;
    public double price;
}
