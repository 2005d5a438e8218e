/*
 * Models one item of a product: goods and unit identifiers, the SKU UUIDs and SKUValue entries it
 * combines, images, price, barcode, sold-out state, a ratio, a unit name with digits and a nested
 * Takeout. It is parcelled with reads in the same order as writes, and SKUValue and Takeout are
 * rebuilt through their own creators. Product parcels arrays of it through CREATOR.
 * getSkuValueDisplayName builds a label from the SKU values. clone gives the copy new SKU arrays
 * and clones each SKUValue.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 复合商品
 */
public class ProductItem implements Parcelable, Cloneable {

    public long itemId;

    public String goodsName = "";
    public String goodsUUID = "";
    public String unitUUID = "";
    public String goodsSkuUUID = "";

    public String[] skuUUIDs = new String[0];

    public String imageName1 = "";
    public String imageName2 = "";
    public String imageName3 = "";
    public String imageName4 = "";
    public String imageName5 = "";

    public double itemPrice = 0d;

    public String itemBarCode = "";

    public boolean hasSoldOut;

    public double ratio = 0d;

    public String unitName = "";
    public int unitDigits = 0;

    public String productSkuValue = "";

    public SKUValue[] skuValues = new SKUValue[0];

    public Takeout takeout = new Takeout();

    public ProductItem() {
    }

    /**
     * Must mirror writeToParcel field by field. The boolean arrives as one byte where non-zero
     * means true, and takeout is whatever writeParcelable stored, null included.
     */
    protected ProductItem(Parcel in) {
        itemId = in.readLong();
        goodsName = in.readString();
        goodsUUID = in.readString();
        unitUUID = in.readString();
        goodsSkuUUID = in.readString();
        skuUUIDs = in.createStringArray();
        imageName1 = in.readString();
        imageName2 = in.readString();
        imageName3 = in.readString();
        imageName4 = in.readString();
        imageName5 = in.readString();
        itemPrice = in.readDouble();
        itemBarCode = in.readString();
        hasSoldOut = in.readByte() != 0;
        ratio = in.readDouble();
        unitName = in.readString();
        unitDigits = in.readInt();
        productSkuValue = in.readString();
        skuValues = in.createTypedArray(SKUValue.CREATOR);
        takeout = in.readParcelable(Takeout.class.getClassLoader());
    }

    public static final Creator<ProductItem> CREATOR = new Creator<ProductItem>() {
        @Override
        public ProductItem createFromParcel(Parcel in) {
            return new ProductItem(in);
        }

        @Override
        public ProductItem[] newArray(int size) {
            return new ProductItem[size];
        }
    };

    /**
     * Prefixes the getSkuValue text of every SKU value with "-", then drops the first character.
     * For example, values "Red" and "L" build "-Red-L" and return "Red-L". A null or empty array
     * returns "" without calling substring.
     */
    public String getSkuValueDisplayName() {
        String name = "";
        if (skuValues != null && skuValues.length > 0) {
            for (SKUValue value : skuValues) {
                name += ("-" + value.getSkuValue());
            }
            name = name.substring(1);
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeString(goodsName);
        dest.writeString(goodsUUID);
        dest.writeString(unitUUID);
        dest.writeString(goodsSkuUUID);
        dest.writeStringArray(skuUUIDs);
        dest.writeString(imageName1);
        dest.writeString(imageName2);
        dest.writeString(imageName3);
        dest.writeString(imageName4);
        dest.writeString(imageName5);
        dest.writeDouble(itemPrice);
        dest.writeString(itemBarCode);
        dest.writeByte((byte) (hasSoldOut ? 1 : 0));
        dest.writeDouble(ratio);
        dest.writeString(unitName);
        dest.writeInt(unitDigits);
        dest.writeString(productSkuValue);
        dest.writeTypedArray(skuValues, flags);
        // The write flags are passed through to the nested Takeout.
        dest.writeParcelable(takeout, flags);
    }

    @Override
    public ProductItem clone() {
        ProductItem product;
        try {
            product = (ProductItem) super.clone();
        } catch (CloneNotSupportedException e) {
            product = new ProductItem();
            product.goodsName = this.goodsName;
            product.goodsUUID = this.goodsUUID;
            product.unitUUID = this.unitUUID;
            product.goodsSkuUUID = this.goodsSkuUUID;
            product.imageName1 = this.imageName1;
            product.imageName2 = this.imageName2;
            product.imageName3 = this.imageName3;
            product.imageName4 = this.imageName4;
            product.imageName5 = this.imageName5;
            product.itemPrice = this.itemPrice;
            product.itemBarCode = this.itemBarCode;
            product.hasSoldOut = this.hasSoldOut;
            product.ratio = this.ratio;
            product.unitName = this.unitName;
            product.unitDigits = unitDigits;
            product.productSkuValue = productSkuValue;
            product.takeout = this.takeout;
        }
        // Builds new arrays for both SKU fields, then replaces each SKUValue element with its own
        // clone. Editing a value in the copy then leaves the original's array entries untouched.
        product.skuUUIDs = this.skuUUIDs.clone();
        product.skuValues = this.skuValues.clone();
        for (int i = 0, length = skuValues.length; i < length; i++) {
            product.skuValues[i] = this.skuValues[i].clone();
        }
        return product;
    }
}
