/*
 * Wraps a product together with its SKU bean, opening stock, keyed count and stock maps, counting
 * records and transactions to add, and carries all of these as a Parcelable. The SKU bean is built
 * on demand from the distinct SKU values across the product's items, and the pinyin initials of
 * the name are computed once and cached. Parceling writes and reads fields in one fixed order, so
 * the Parcel constructor and writeToParcel must change together.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProductItem implements Parcelable {

    /**
     * Lazily filled cache of the name's pinyin initials; it is not parceled, so an unparceled copy
     * recomputes it on first use.
     */
    private String productNamePinyinFirstWords;

    /**
     * 商品详情
     */
    public Product product;

    /**
     * 商品Sku详情
     */
    public SkuBean productSkuBean;

    /**
     * 商品期初库存
     */
    public double stock = 0;

    public HashMap<String, Double> chooseCountMap = new HashMap<>();

    /**
     * 选中的商品期初库存
     */
    public HashMap<String, Double> stockMap = new HashMap<>();

    /**
     * 商品的盘库记录
     */
    public HashMap<String, List<CountingTransaction>> countTransMap = new HashMap<>();

    /**
     * 添加到盘库单中的记录
     */
    public ArrayList<Manifest.ManifestTransaction> transactionList = new ArrayList<>();

    /**
     * Reads fields in the exact order writeToParcel writes them: SKU bean, product, stock, the
     * three maps, then the transaction list.
     */
    protected ChooseProductItem(Parcel in) {
        productSkuBean = in.readParcelable(SkuBean.class.getClassLoader());
        product = in.readParcelable(Product.class.getClassLoader());
        stock = in.readDouble();
        chooseCountMap = in.readHashMap(HashMap.class.getClassLoader());
        stockMap = in.readHashMap(HashMap.class.getClassLoader());
        countTransMap = in.readHashMap(CountingTransaction.class.getClassLoader());
        transactionList = in.readArrayList(Manifest.ManifestTransaction.class.getClassLoader());
    }

    public ChooseProductItem(Product product) {
        this.product = product;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds productSkuBean from the union of SKU values over all product items, keyed by value
     * UUID so a value shared by several items appears once; leaves the bean untouched when SKUs
     * are hidden or there are no items.
     */
    public void generateSkuBeanFromProductItem() {
        if (product.isSKUHidden || product.productItems.length <= 0) {
            return;
        }
        ProductItem[] productItems = product.productItems;
        Map<String, SKUValue> skuValueMap = new HashMap<>();
        for (ProductItem item : productItems) {
            for (SKUValue skuV : item.skuValues) {
                // First occurrence wins: if items one and two both carry value UUID A, only item
                // one's SKUValue for A is kept.
                if (skuValueMap.containsKey(skuV.getSkuValueUUID())) {
                    continue;
                }
                skuValueMap.put(skuV.getSkuValueUUID(), skuV);
            }
        }

        // HashMap values come out in no fixed order, so the list handed to SkuBean is not ordered
        // by item.
        productSkuBean = SkuBean.newSkuBean(new ArrayList<SKUValue>(skuValueMap.values()));
    }

    public String getProductNamePinyinFirstWord() {
        if (productNamePinyinFirstWords == null) {
            productNamePinyinFirstWords = PinyinUtil.getPinyinFirstWords(product.getName());
        }
        return productNamePinyinFirstWords;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(productSkuBean, flags);
        dest.writeParcelable(product, 0);
        dest.writeDouble(stock);
        dest.writeMap(chooseCountMap);
        dest.writeMap(stockMap);
        dest.writeMap(countTransMap);
        dest.writeList(transactionList);
    }

    public static final Creator<ChooseProductItem> CREATOR = new Creator<ChooseProductItem>() {
        @Override
        public ChooseProductItem createFromParcel(Parcel in) {
            return new ChooseProductItem(in);
        }

        @Override
        public ChooseProductItem[] newArray(int size) {
            return new ChooseProductItem[size];
        }
    };
}
