package com.melvaren.lib.modcore.model;

public class BeginningInventoryInfo implements java.io.Serializable, android.os.Parcelable {
    public String unitUUID = "";
    public String unitName = "";
    public String[] skuUUIDs = new String[0];
    public long warehouseId;
    public double beginningCount;
    public double beginningPrice;

    public String getUnitUUID() {
        return unitUUID;
    }

    public void setUnitUUID(String unitUUID) {
        this.unitUUID = unitUUID;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String[] getSkuUUIDs() {
        return skuUUIDs;
    }

    public void setSkuUUIDs(String[] skuUUIDs) {
        this.skuUUIDs = skuUUIDs;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public BeginningInventoryInfo() {
    }

    protected BeginningInventoryInfo(android.os.Parcel in) {
        unitUUID = in.readString();
        unitName = in.readString();
        skuUUIDs = in.createStringArray();
        warehouseId = in.readLong();
        beginningCount = in.readDouble();
        beginningPrice = in.readDouble();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(unitUUID);
        dest.writeString(unitName);
        dest.writeStringArray(skuUUIDs);
        dest.writeLong(warehouseId);
        dest.writeDouble(beginningCount);
        dest.writeDouble(beginningPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeginningInventoryInfo> CREATOR = new Creator<BeginningInventoryInfo>() {
        public BeginningInventoryInfo createFromParcel(android.os.Parcel in) {
            return new BeginningInventoryInfo(in);
        }

        public BeginningInventoryInfo[] newArray(int size) {
            return new BeginningInventoryInfo[size];
        }
    };
}
