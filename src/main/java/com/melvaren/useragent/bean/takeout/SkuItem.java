package com.melvaren.useragent.bean.takeout;

/**
 * 外卖菜品的一个规格：售价和剩余数量（"*"或空为不限）。
 */
public class SkuItem implements Cloneable {

    public String skuId = "";
    public String skuValueName = "";
    public double price;
    public String stock = "";
    public boolean isTakeOn;

    @Override
    public SkuItem clone() {
        try {
            return (SkuItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
