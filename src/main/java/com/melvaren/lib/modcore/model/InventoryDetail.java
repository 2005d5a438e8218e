package com.melvaren.lib.modcore.model;

public class InventoryDetail implements java.io.Serializable, android.os.Parcelable {
    public String productUUID = "";
    public String productName = "";
    public String productCategory = "";
    public String productCategoryUUID = "";
    public String productImageName = "";
    public String productBarCode = "";
    public String productSKUUUID = "";
    public String productUnit = "";
    public String productUnitUUID = "";
    public int unitDigitCount;
    public double averageCostPrice;
    public double currentTotalPurchasesCount;
    public double currentTotalShipmentCount;
    public double currentTotalCount;
    public boolean isUnitInvalid;
    public SKUInventory[] skuInventories = new SKUInventory[0];

    public String getProductUUID() {
        return productUUID;
    }

    public void setProductUUID(String productUUID) {
        this.productUUID = productUUID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getProductCategoryUUID() {
        return productCategoryUUID;
    }

    public void setProductCategoryUUID(String productCategoryUUID) {
        this.productCategoryUUID = productCategoryUUID;
    }

    public String getProductImageName() {
        return productImageName;
    }

    public void setProductImageName(String productImageName) {
        this.productImageName = productImageName;
    }

    public String getProductBarCode() {
        return productBarCode;
    }

    public void setProductBarCode(String productBarCode) {
        this.productBarCode = productBarCode;
    }

    public String getProductSKUUUID() {
        return productSKUUUID;
    }

    public void setProductSKUUUID(String productSKUUUID) {
        this.productSKUUUID = productSKUUUID;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getProductUnitUUID() {
        return productUnitUUID;
    }

    public void setProductUnitUUID(String productUnitUUID) {
        this.productUnitUUID = productUnitUUID;
    }

    public int getUnitDigitCount() {
        return unitDigitCount;
    }

    public void setUnitDigitCount(int unitDigitCount) {
        this.unitDigitCount = unitDigitCount;
    }

    public double getAverageCostPrice() {
        return averageCostPrice;
    }

    public void setAverageCostPrice(double averageCostPrice) {
        this.averageCostPrice = averageCostPrice;
    }

    public double getCurrentTotalPurchasesCount() {
        return currentTotalPurchasesCount;
    }

    public void setCurrentTotalPurchasesCount(double currentTotalPurchasesCount) {
        this.currentTotalPurchasesCount = currentTotalPurchasesCount;
    }

    public double getCurrentTotalShipmentCount() {
        return currentTotalShipmentCount;
    }

    public void setCurrentTotalShipmentCount(double currentTotalShipmentCount) {
        this.currentTotalShipmentCount = currentTotalShipmentCount;
    }

    public SKUInventory[] getSkuInventories() {
        return skuInventories;
    }

    public InventoryDetail() {
    }

    protected InventoryDetail(android.os.Parcel in) {
        productUUID = in.readString();
        productName = in.readString();
        productCategory = in.readString();
        productCategoryUUID = in.readString();
        productImageName = in.readString();
        productBarCode = in.readString();
        productSKUUUID = in.readString();
        productUnit = in.readString();
        productUnitUUID = in.readString();
        unitDigitCount = in.readInt();
        averageCostPrice = in.readDouble();
        currentTotalPurchasesCount = in.readDouble();
        currentTotalShipmentCount = in.readDouble();
        currentTotalCount = in.readDouble();
        isUnitInvalid = in.readByte() != 0;
        skuInventories = in.createTypedArray(SKUInventory.CREATOR);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(productUUID);
        dest.writeString(productName);
        dest.writeString(productCategory);
        dest.writeString(productCategoryUUID);
        dest.writeString(productImageName);
        dest.writeString(productBarCode);
        dest.writeString(productSKUUUID);
        dest.writeString(productUnit);
        dest.writeString(productUnitUUID);
        dest.writeInt(unitDigitCount);
        dest.writeDouble(averageCostPrice);
        dest.writeDouble(currentTotalPurchasesCount);
        dest.writeDouble(currentTotalShipmentCount);
        dest.writeDouble(currentTotalCount);
        dest.writeByte((byte) (isUnitInvalid ? 1 : 0));
        dest.writeTypedArray(skuInventories, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InventoryDetail> CREATOR = new Creator<InventoryDetail>() {
        public InventoryDetail createFromParcel(android.os.Parcel in) {
            return new InventoryDetail(in);
        }

        public InventoryDetail[] newArray(int size) {
            return new InventoryDetail[size];
        }
    };
}
