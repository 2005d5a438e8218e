package com.melvaren.lib.modcore.model;

public class DiningTable implements java.io.Serializable, android.os.Parcelable {
    public long tableID;
    public String tableName = "";
    public long regionID;
    public String regionName = "";
    public long typeID;
    public String typeName = "";
    public String memo = "";
    public int sortIndex;

    public long getTableID() {
        return tableID;
    }

    public void setTableID(long tableID) {
        this.tableID = tableID;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getRegionID() {
        return regionID;
    }

    public void setRegionID(long regionID) {
        this.regionID = regionID;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public long getTypeID() {
        return typeID;
    }

    public void setTypeID(long typeID) {
        this.typeID = typeID;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public DiningTable() {
    }

    protected DiningTable(android.os.Parcel in) {
        tableID = in.readLong();
        tableName = in.readString();
        regionID = in.readLong();
        regionName = in.readString();
        typeID = in.readLong();
        typeName = in.readString();
        memo = in.readString();
        sortIndex = in.readInt();
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(tableID);
        dest.writeString(tableName);
        dest.writeLong(regionID);
        dest.writeString(regionName);
        dest.writeLong(typeID);
        dest.writeString(typeName);
        dest.writeString(memo);
        dest.writeInt(sortIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiningTable> CREATOR = new Creator<DiningTable>() {
        public DiningTable createFromParcel(android.os.Parcel in) {
            return new DiningTable(in);
        }

        public DiningTable[] newArray(int size) {
            return new DiningTable[size];
        }
    };
}
