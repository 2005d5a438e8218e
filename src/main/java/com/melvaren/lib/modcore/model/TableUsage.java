package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable: the table screens and TableUsageOpService hand it on in intents and read it with getParcelableExtra. */
public class TableUsage implements Parcelable {
    public long tableID;
    public String tableName = "";
    public String regionName = "";
    public String orderID = "";
    public int numOfCustomer;
    public int diningBeginTime;
    public int diningEndTime;
    public int operatorID;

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

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public TableUsage() {
    }

    protected TableUsage(Parcel in) {
        tableID = in.readLong();
        tableName = in.readString();
        regionName = in.readString();
        orderID = in.readString();
        numOfCustomer = in.readInt();
        diningBeginTime = in.readInt();
        diningEndTime = in.readInt();
        operatorID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tableID);
        dest.writeString(tableName);
        dest.writeString(regionName);
        dest.writeString(orderID);
        dest.writeInt(numOfCustomer);
        dest.writeInt(diningBeginTime);
        dest.writeInt(diningEndTime);
        dest.writeInt(operatorID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TableUsage> CREATOR = new Creator<TableUsage>() {
        @Override
        public TableUsage createFromParcel(Parcel in) {
            return new TableUsage(in);
        }

        @Override
        public TableUsage[] newArray(int size) {
            return new TableUsage[size];
        }
    };
}
