/*
 * Inventory record for one product SKU in one unit: shipment price, average cost, purchase,
 * shipment and stock counts, plus a display value, a unit name and an array of SKU UUIDs. It is
 * carried across Android Parcel boundaries by a constructor and writeToParcel that handle the same
 * eleven fields in the same order. Most fields are public, and only some of them also have getters
 * and setters.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品库存
 */
public class SKUInventory implements Parcelable {
    /**
     * 库存id
     */
    public long itemId;

    /**
     * 商品规格id
     */
    public String productSKUUUID = "";

    /**
     * 计量单位id
     */
    public String unitUUID = "";

    /**
     * 出货价格
     */
    public double shipmentPrice = 0;

    /**
     * 平均成本
     */
    public double averageCostPrice = 0;

    /**
     * 进货总数量
     */
    public double currentTotalPurchasesCount = 0;

    /**
     * 销售总数量
     */
    public double currentTotalShipmentCount = 0;

    /**
     * 库存数量
     */
    public double currentTotalCount = 0;


    /**
     * The only private field; it is reached through getProductSkuValue and setProductSkuValue,
     * while the other fields are read and written directly.
     */
    private String productSkuValue = "";
    public String unitName = "";
    /**
     * Starts as an empty array and travels through writeStringArray and createStringArray.
     */
    public String[] skuUUIDs = new String[0];

    /**
     * Relies on the field initialisers: strings empty, numbers zero, skuUUIDs empty; itemId takes
     * Java's default of 0.
     */
    public SKUInventory() {
    }

    /**
     * Reads a long, two strings, five doubles, two strings and a string array, the exact order
     * writeToParcel writes them.
     */
    protected SKUInventory(Parcel in) {
        itemId = in.readLong();
        productSKUUUID = in.readString();
        unitUUID = in.readString();
        shipmentPrice = in.readDouble();
        averageCostPrice = in.readDouble();
        currentTotalPurchasesCount = in.readDouble();
        currentTotalShipmentCount = in.readDouble();
        currentTotalCount = in.readDouble();
        productSkuValue = in.readString();
        unitName = in.readString();
        skuUUIDs = in.createStringArray();
    }

    public static final Creator<SKUInventory> CREATOR = new Creator<SKUInventory>() {
        @Override
        public SKUInventory createFromParcel(Parcel in) {
            return new SKUInventory(in);
        }

        @Override
        public SKUInventory[] newArray(int size) {
            return new SKUInventory[size];
        }
    };

    /**
     * Getters and setters exist only for some fields; itemId, unitUUID, currentTotalCount,
     * unitName and skuUUIDs are used as public fields.
     */
    public double getAverageCostPrice() {
        return averageCostPrice;
    }

    public double getCurrentTotalPurchasesCount() {
        return currentTotalPurchasesCount;
    }

    public double getCurrentTotalShipmentCount() {
        return currentTotalShipmentCount;
    }

    public String getProductSKUUUID() {
        return productSKUUUID;
    }

    public String getProductSkuValue() {
        return productSkuValue;
    }


    public double getShipmentPrice() {
        return shipmentPrice;
    }

    public void setAverageCostPrice(double averageCostPrice) {
        this.averageCostPrice = averageCostPrice;
    }

    public void setCurrentTotalPurchasesCount(double currentTotalPurchasesCount) {
        this.currentTotalPurchasesCount = currentTotalPurchasesCount;
    }

    public void setCurrentTotalShipmentCount(double currentTotalShipmentCount) {
        this.currentTotalShipmentCount = currentTotalShipmentCount;
    }

    public void setProductSKUUUID(String productSKUUUID) {
        this.productSKUUUID = productSKUUUID;
    }

    public void setProductSkuValue(String productSkuValue) {
        this.productSkuValue = productSkuValue;
    }

    public void setShipmentPrice(double shipmentPrice) {
        this.shipmentPrice = shipmentPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; adding a field means adding it at the same
        // position on both sides.
        dest.writeLong(itemId);
        dest.writeString(productSKUUUID);
        dest.writeString(unitUUID);
        dest.writeDouble(shipmentPrice);
        dest.writeDouble(averageCostPrice);
        dest.writeDouble(currentTotalPurchasesCount);
        dest.writeDouble(currentTotalShipmentCount);
        dest.writeDouble(currentTotalCount);
        dest.writeString(productSkuValue);
        dest.writeString(unitName);
        dest.writeStringArray(skuUUIDs);
    }
}
