/*
 * Records one stock change for a product: the quantity and average cost price before and after it,
 * plus the product's identity, category, unit, image, SKU and warehouse data. It travels between
 * Android components as a Parcelable and can be duplicated with clone. setProduct fills the
 * descriptive fields from a Product, while counts, prices, warehouseID, productSKUUUIDs and
 * productSkuValue are set directly. The Parcel constructor and writeToParcel must keep the same
 * field order and types.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 库存记录实体类
 */

public class CountingTransaction implements Parcelable, Cloneable {

    /**
     * Strings start empty and productSKUUUIDs starts as an empty array, so clone can copy it;
     * counts, prices, warehouseID and unitDigits start at zero.
     */
    public CountingTransaction() {
        productUUID = "";
        productName = "";
        productSKUUUIDs = new String[0];
        productCountBefore = 0;
        averagePriceBefore = 0;
        productCountAfter = 0;
        averagePriceAfter = 0;
        productCategoryUUID = "";
        productCategory = "";
        unitUUID = "";
        productUnit = "";
        productImageName = "";
        warehouseID = 0;
        productSKUUUID = "";
        unitDigits = 0;
        productSkuValue = "";
    }

    /**
     * Reads in writeToParcel's order with matching widths: four doubles for the counts and prices,
     * a long for warehouseID and an int for unitDigits; reading warehouseID with readInt, for
     * instance, would misalign every field after it.
     */
    protected CountingTransaction(Parcel in) {
        productUUID = in.readString();
        productName = in.readString();
        productSKUUUIDs = in.createStringArray();
        productCountBefore = in.readDouble();
        averagePriceBefore = in.readDouble();
        productCountAfter = in.readDouble();
        averagePriceAfter = in.readDouble();
        productCategoryUUID = in.readString();
        productCategory = in.readString();
        unitUUID = in.readString();
        productUnit = in.readString();
        productImageName = in.readString();
        warehouseID = in.readLong();
        productSKUUUID = in.readString();
        unitDigits = in.readInt();
        productSkuValue = in.readString();
    }

    /**
     * Android unparcels CountingTransaction objects through this static CREATOR field; newArray
     * returns an array of null slots.
     */
    public static final Creator<CountingTransaction> CREATOR = new Creator<CountingTransaction>() {
        @Override
        public CountingTransaction createFromParcel(Parcel in) {
            return new CountingTransaction(in);
        }

        @Override
        public CountingTransaction[] newArray(int size) {
            return new CountingTransaction[size];
        }
    };

    @Override
    public CountingTransaction clone() {
        CountingTransaction countingTransaction;
        try {
            // A shallow field-by-field copy that succeeds because the class implements Cloneable;
            // the catch branch copies the scalar and string fields by hand.
            countingTransaction = (CountingTransaction) super.clone();
        } catch (CloneNotSupportedException e) {
            countingTransaction = new CountingTransaction();
            countingTransaction.productUUID = productUUID;
            countingTransaction.productName = productName;
            countingTransaction.productCountBefore = productCountBefore;
            countingTransaction.averagePriceBefore = averagePriceBefore;
            countingTransaction.productCountAfter = productCountAfter;
            countingTransaction.averagePriceAfter = averagePriceAfter;
            countingTransaction.productCategoryUUID = productCategoryUUID;
            countingTransaction.productCategory = productCategory;
            countingTransaction.unitUUID = unitUUID;
            countingTransaction.productUnit = productUnit;
            countingTransaction.productImageName = productImageName;
            countingTransaction.warehouseID = warehouseID;
            countingTransaction.productSKUUUID = productSKUUUID;
            countingTransaction.unitDigits = unitDigits;
            countingTransaction.productSkuValue = productSkuValue;
        }
        // Both branches end here, giving the copy its own SKU id array instead of sharing one; a
        // null productSKUUUIDs makes this throw NullPointerException.
        countingTransaction.productSKUUUIDs = productSKUUUIDs.clone();
        return countingTransaction;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }

    /**
     * 商品UUID
     */
    public String productUUID;

    /**
     * 商品名称
     */
    public String productName;

    /**
     * 商品的SKU id的集合
     */
    public String[] productSKUUUIDs;

    /**
     * 库存变化之前商品的库存
     */
    public double productCountBefore;

    /**
     * 库存变化之前商品的平均成本价
     */
    public double averagePriceBefore;

    /**
     * 库存变化之后商品的库存
     */
    public double productCountAfter;

    /**
     * 库存变化之后商品的平均成本价
     */
    public double averagePriceAfter;

    /**
     * 商品分类的UUID
     */
    public String productCategoryUUID;

    /**
     * 商品分类
     */
    public String productCategory;

    /**
     * 商品单位的UUID
     */
    public String unitUUID;

    /**
     * 商品单位
     */
    public String productUnit;

    /**
     * 商品图片名称
     */
    public String productImageName;

    /**
     * 商品所属仓库id
     */
    public long warehouseID;

    /**
     * 商品的SKU id
     */
    public String productSKUUUID;

    /**
     * 商品的计量单位小数点
     */
    public int unitDigits;

    /**
     * 商品的规格名称值
     */
    public String productSkuValue;

    /**
     * Copies the product's descriptive fields, taking productCategory from the product's type; the
     * before and after counts and prices, warehouseID, productSKUUUIDs and productSkuValue keep
     * their current values and must be set separately. A null product throws NullPointerException
     * at the first getter.
     */
    public void setProduct(Product product) {
        productUUID = product.getUuid();
        productName = product.getName();
        productCategoryUUID = product.getCategoryUUID();
        productCategory = product.getType();
        unitUUID = product.getUnitUUID();
        productUnit = product.getUnit();
        productImageName = product.getImageName();
        productSKUUUID = product.getSkuUUID();
        unitDigits = product.getUnitDigit();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads back, so a new
        // field must be written and read at the same position in both.
        dest.writeString(productUUID);
        dest.writeString(productName);
        // writeStringArray stores the length before the elements, which lets createStringArray
        // rebuild an array of the same size.
        dest.writeStringArray(productSKUUUIDs);
        dest.writeDouble(productCountBefore);
        dest.writeDouble(averagePriceBefore);
        dest.writeDouble(productCountAfter);
        dest.writeDouble(averagePriceAfter);
        dest.writeString(productCategoryUUID);
        dest.writeString(productCategory);
        dest.writeString(unitUUID);
        dest.writeString(productUnit);
        dest.writeString(productImageName);
        dest.writeLong(warehouseID);
        dest.writeString(productSKUUUID);
        dest.writeInt(unitDigits);
        dest.writeString(productSkuValue);
    }
}
