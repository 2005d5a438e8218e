/*
 * Represents a sellable product: names, images, prices, unit and category links, barcode,
 * inventory figures, sold-out and hidden flags, its ProductItem entries and a map of last purchase
 * prices. It crosses component boundaries as a Parcelable. writeToParcel writes every field in a
 * fixed order, and the Parcel constructor reads them back in that same order, with nested items
 * rebuilt through ProductItem.CREATOR. Most fields are public and also reachable through plain
 * getters and setters. inventoryCount and inventoryPrice are private and reachable only through
 * theirs. clone returns a copy with its own productItems array.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 商品对象
 */
public class Product implements Parcelable, Cloneable {

    //普通商品
    public static final int TYPE_GENERAL = 1;
    //菜谱
    public static final int TYPE_CUISINE = 2;

    public String domain = "";
    public String name = "";
    /**
     * 普通商品(1);菜谱(2)
     */
    public String type = "";
    public String memo = "";
    public String property = "";
    public String productMerchantCode = "";
    //商品图片
    public String imageName = "";
    public String imageName2 = "";
    public String imageName3 = "";
    public String imageName4 = "";
    public String imageName5 = "";
    public String unit = "";
    public String code = "";
    public String categoryPath = "";


    public double sellPrice = 0;
    public double lastPurchasePrice = 0;
    public String currency = "";
    public int unitDigit;
    public boolean isGoodsHidden;
    /**
     * isMultiUnitEnable and hasSoldOut have no getters or setters here and are reached only as
     * public fields, yet both are parcelled and cloned.
     */
    public boolean isSKUHidden;
    public boolean isMultiUnitEnable;
    public boolean hasSoldOut;

    public int sortIndex;

    public String uuid = "";
    public String unitUUID = "";
    public String categoryUUID = "";
    public String skuUUID = "";
    public String productBarCode = "";
    /**
     * Private, unlike its neighbours, so callers change inventory only through setInventoryCount
     * and setInventoryPrice; the values still travel through parcels and clones.
     */
    private double inventoryCount = 0d;
    private double inventoryPrice = 0d;
    //箱规
    public ProductItem[] productItems = new ProductItem[0];

    /**
     * Keyed by string with a Double per key; it is written with writeMap and read back with
     * readHashMap, so it round-trips as a plain HashMap.
     */
    public HashMap<String, Double> lastPurchasePriceMap = new HashMap<>();

    public Product() {
    }

    /**
     * The read order must match writeToParcel exactly: strings, the two prices, currency,
     * unitDigit, and the four booleans as one byte each (non-zero means true). Then come
     * identifiers and barcode, inventory figures, sortIndex, items and the map.
     * productMerchantCode sits after productBarCode on the wire even though it is declared
     * earlier; moving any read shifts every later field.
     */
    protected Product(Parcel in) {
        domain = in.readString();
        name = in.readString();
        type = in.readString();
        memo = in.readString();
        property = in.readString();
        imageName = in.readString();
        imageName2 = in.readString();
        imageName3 = in.readString();
        imageName4 = in.readString();
        imageName5 = in.readString();
        unit = in.readString();
        code = in.readString();
        categoryPath = in.readString();
        sellPrice = in.readDouble();
        lastPurchasePrice = in.readDouble();
        currency = in.readString();
        unitDigit = in.readInt();
        isGoodsHidden = in.readByte() != 0;
        isSKUHidden = in.readByte() != 0;
        isMultiUnitEnable = in.readByte() != 0;
        hasSoldOut = in.readByte() != 0;
        uuid = in.readString();
        unitUUID = in.readString();
        categoryUUID = in.readString();
        skuUUID = in.readString();
        productBarCode = in.readString();
        productMerchantCode = in.readString();
        inventoryCount = in.readDouble();
        inventoryPrice = in.readDouble();
        sortIndex = in.readInt();
        // Matches writeTypedArray in writeToParcel, so each item is rebuilt by ProductItem's own
        // parcel constructor.
        productItems = in.createTypedArray(ProductItem.CREATOR);
        // Counterpart of the writeMap call that ends writeToParcel, so it must stay the last read.
        lastPurchasePriceMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getters and setters below just read or assign the public fields with no validation; a
     * null passed to a setter is stored as is.
     */
    public String getCategoryPath() {
        return categoryPath;
    }

    public String getCategoryUUID() {
        return categoryUUID;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Derives an int id from the uuid string's hashCode. Equal uuids always give the same id, but
     * different uuids are not guaranteed distinct ids. uuid must be non-null here.
     */
    public int getId() {
        return uuid.hashCode();
    }

    public String getImageName() {
        return imageName;
    }

    public double getInventoryCount() {
        return inventoryCount;
    }

    public double getInventoryPrice() {
        return inventoryPrice;
    }

    public double getLastPurchasePrice() {
        return lastPurchasePrice;
    }

    public String getMemo() {
        return memo;
    }

    public String getName() {
        return name;
    }

    public String getProductBarCode() {
        return productBarCode;
    }

    public String getProductMerchantCode() {
        return productMerchantCode;
    }

    public String getProperty() {
        return property;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public String getSkuUUID() {
        return skuUUID;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public int getUnitDigit() {
        return unitDigit;
    }

    public String getUnitUUID() {
        return unitUUID;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isGoodsHidden() {
        return isGoodsHidden;
    }

    public boolean isSKUHidden() {
        return isSKUHidden;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public void setCategoryUUID(String categoryUUID) {
        this.categoryUUID = categoryUUID;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setInventoryCount(double inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    public void setInventoryPrice(double inventoryPrice) {
        this.inventoryPrice = inventoryPrice;
    }

    public void setIsGoodsHidden(boolean isGoodsHidden) {
        this.isGoodsHidden = isGoodsHidden;
    }

    /**
     * Sets the same field as setIsGoodsHidden; either name updates isGoodsHidden.
     */
    public void setIsGoodsHiden(boolean isGoodsHidden) {
        this.isGoodsHidden = isGoodsHidden;
    }

    public void setIsSKUHidden(boolean isSKUHidden) {
        this.isSKUHidden = isSKUHidden;
    }

    public void setLastPurchasePrice(double lastPurchasePrice) {
        this.lastPurchasePrice = lastPurchasePrice;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductBarCode(String productBarCode) {
        this.productBarCode = productBarCode;
    }

    public void setProductMerchantCode(String productMerchantCode) {
        this.productMerchantCode = productMerchantCode;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setSkuUUID(String skuUUID) {
        this.skuUUID = skuUUID;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitDigit(int unitDigit) {
        this.unitDigit = unitDigit;
    }

    public void setUnitUUID(String unitUUID) {
        this.unitUUID = unitUUID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(memo);
        dest.writeString(property);
        dest.writeString(imageName);
        dest.writeString(imageName2);
        dest.writeString(imageName3);
        dest.writeString(imageName4);
        dest.writeString(imageName5);
        dest.writeString(unit);
        dest.writeString(code);
        dest.writeString(categoryPath);
        dest.writeDouble(sellPrice);
        dest.writeDouble(lastPurchasePrice);
        dest.writeString(currency);
        dest.writeInt(unitDigit);
        dest.writeByte((byte) (isGoodsHidden ? 1 : 0));
        dest.writeByte((byte) (isSKUHidden ? 1 : 0));
        dest.writeByte((byte) (isMultiUnitEnable ? 1 : 0));
        dest.writeByte((byte) (hasSoldOut ? 1 : 0));
        dest.writeString(uuid);
        dest.writeString(unitUUID);
        dest.writeString(categoryUUID);
        dest.writeString(skuUUID);
        dest.writeString(productBarCode);
        dest.writeString(productMerchantCode);
        dest.writeDouble(inventoryCount);
        dest.writeDouble(inventoryPrice);
        dest.writeInt(sortIndex);
        // Passes the same write flags on, so each ProductItem writes itself through its own
        // writeToParcel.
        dest.writeTypedArray(productItems, flags);
        // Written last to mirror the final readHashMap; each key and value goes through the
        // Parcel's generic value writing.
        dest.writeMap(lastPurchasePriceMap);
    }

    @Override
    public Product clone() {
        Product product;
        try {
            product = (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            product = new Product();
            product.domain = this.domain;
            product.name = this.name;
            product.type = this.type;
            product.memo = this.memo;
            product.property = this.property;
            product.imageName = this.imageName;
            product.imageName2 = this.imageName2;
            product.imageName3 = this.imageName3;
            product.imageName4 = this.imageName4;
            product.imageName5 = this.imageName5;
            product.unit = this.unit;
            product.code = this.code;
            product.categoryPath = this.categoryPath;
            product.sellPrice = this.sellPrice;
            product.lastPurchasePrice = this.lastPurchasePrice;
            product.currency = this.currency;
            product.unitDigit = this.unitDigit;
            product.isGoodsHidden = this.isGoodsHidden;
            product.isSKUHidden = this.isSKUHidden;
            product.isMultiUnitEnable = this.isMultiUnitEnable;
            product.hasSoldOut = this.hasSoldOut;
            product.uuid = this.uuid;
            product.unitUUID = this.unitUUID;
            product.categoryUUID = this.categoryUUID;
            product.skuUUID = this.skuUUID;
            product.productBarCode = this.productBarCode;
            product.productMerchantCode = this.productMerchantCode;
            product.inventoryCount = this.inventoryCount;
            product.inventoryPrice = this.inventoryPrice;
            product.sortIndex = this.sortIndex;
        }
        // Gives the copy its own productItems array, so replacing an element in one array does not
        // change the other; the ProductItem objects inside are still the same instances.
        product.productItems = this.productItems.clone();
        return product;
    }
}
