/*
 * Wraps an InventoryDetail with lazily computed pinyin forms of its product name, unit and
 * category, a flag marking SKU products, and the SKU values split into parts. Each getter fills
 * its cache from the wrapped detail on first call, so a detail must be set before any of them is
 * used. Equality and hashing use only the product name. The pinyin caches, flag and detail are
 * parceled; the split SKU list is not and is rebuilt after unparceling.
 */
package com.melvaren.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.SKUInventory;

import java.util.ArrayList;
import java.util.List;

public class PinYinInventoryDetail implements Parcelable {

    private String productNamePinYin;

    private String productNamePinyinFirstWords;

    private String productUnitPinYin;

    private String productCategoryPinYin;

    private boolean isSkuProduct;

    /**
     * Each entry is one SKU inventory's value string split on hyphens; built by getSkuValuesList
     * and never parceled.
     */
    private List<String[]> skuValuesList;

    private InventoryDetail mDetail;

    public PinYinInventoryDetail() {
    }

    public PinYinInventoryDetail(InventoryDetail detail) {
        this.mDetail = detail;
    }

    /**
     * Order must match writeToParcel: four pinyin strings, the SKU flag as a byte, then the
     * detail.
     */
    protected PinYinInventoryDetail(Parcel in) {
        productNamePinYin = in.readString();
        productNamePinyinFirstWords = in.readString();
        productUnitPinYin = in.readString();
        productCategoryPinYin = in.readString();
        isSkuProduct = in.readByte() != 0;
        mDetail = in.readParcelable(InventoryDetail.class.getClassLoader());
    }

    /**
     * Uses an emptiness check, so a name whose pinyin is empty is recomputed on every call; the
     * initials getter below checks only for null and caches an empty result.
     */
    public String getProductNamePinYin() {
        if (TextUtils.isEmpty(productNamePinYin)) {
            this.productNamePinYin = PinyinUtil.getPinyin(mDetail.getProductName());
        }
        return productNamePinYin;
    }

    public String getProductNamePinyinFirstWords() {
        if (productNamePinyinFirstWords == null) {
            productNamePinyinFirstWords = PinyinUtil.getPinyinFirstWords(mDetail.getProductName());
        }
        return productNamePinyinFirstWords;
    }

    public String getProductUnitPinYin() {
        if (TextUtils.isEmpty(productUnitPinYin)) {
            this.productUnitPinYin = PinyinUtil.getPinyin(mDetail.getProductUnit());
        }
        return productUnitPinYin;
    }

    public String getProductCategoryPinYin() {
        if (TextUtils.isEmpty(productCategoryPinYin)) {
            this.productCategoryPinYin = PinyinUtil.getPinyin(mDetail.getProductCategory());
        }
        return productCategoryPinYin;
    }

    public void setIsSkuProduct(boolean isSkuProduct) {
        this.isSkuProduct = isSkuProduct;
    }

    public double getProductStockCount() {
        return mDetail.currentTotalCount;
    }

    public boolean getIsSkuProduct() {
        return isSkuProduct;
    }

    public InventoryDetail getRawDetail() {
        return mDetail;
    }

    public void setRawDetail(InventoryDetail detail) {
        mDetail = detail;
    }

    /**
     * Rebuilds when the list is missing, or is empty while the detail now has inventories; for
     * example a value "Red-L" becomes the entry {"Red", "L"}. A null inventory array yields an
     * empty list.
     */
    public List<String[]> getSkuValuesList() {
        SKUInventory[] inventories = mDetail.getSkuInventories();
        if (skuValuesList == null || (skuValuesList.size() == 0 && inventories != null && inventories.length > 0)) {
            skuValuesList = new ArrayList<>();
            for (SKUInventory inventory : inventories != null ? inventories : new SKUInventory[0]) {
                String[] strings = inventory.getProductSkuValue().split("-");
                skuValuesList.add(strings);
            }
        }

        return skuValuesList;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Two wrappers are equal when their details have the same product name, null matching null;
     * other fields, including the SKU flag, are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PinYinInventoryDetail other = (PinYinInventoryDetail) o;
        String a = this.mDetail.getProductName();
        String b = other.getRawDetail().getProductName();
        return a != null ? a.equals(b) : b == null;
    }

    /**
     * Hashes the same product name that equals compares, so equal wrappers always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        String a = this.mDetail.getProductName();
        return a != null ? a.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productNamePinYin);
        dest.writeString(productNamePinyinFirstWords);
        dest.writeString(productUnitPinYin);
        dest.writeString(productCategoryPinYin);
        dest.writeByte((byte) (isSkuProduct ? 1 : 0));
        dest.writeParcelable(mDetail, flags);
    }

    public static final Creator<PinYinInventoryDetail> CREATOR = new Creator<PinYinInventoryDetail>() {
        @Override
        public PinYinInventoryDetail createFromParcel(Parcel in) {
            return new PinYinInventoryDetail(in);
        }

        @Override
        public PinYinInventoryDetail[] newArray(int size) {
            return new PinYinInventoryDetail[size];
        }
    };
}
