/*
 * Warehouse record with an ID, name, address, contact UUID, remarks and status, carried across
 * Android Parcel boundaries by a constructor and writeToParcel that use the same field order.
 * Constants name two warehouse IDs and three status codes.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 仓库
 */
public class Warehouse implements Parcelable{

    //默认仓库ID
    public static final int WAREHOUSE_ID_DEFAULT = 0;
    public static final int WAREHOUSE_ID_MMR = 1;

    /**
     * These codes match the warehouseStatus field comment, and the field's default of 0 equals
     * STATUS_ENABLE.
     */
    public static final int STATUS_ENABLE = 0;
    public static final int STATUS_DISABLE = 1;
    public static final int STATUS_DELETE = 2;

    /**
     * 仓库ID
     */
    public long warehouseID = 0;

    /**
     * 仓库名称
     */
    public String warehouseName = "";

    /**
     * 仓库地址
     */
    public String warehouseAddr = "";

    /**
     * 负责人
     */
    public String contactUUID = "";

    /**
     * 备注
     */
    public String warehouseRemarks = "";


    /**
     * 仓库状态。0启用，1禁用，2删除
     */
    public int warehouseStatus = 0;

    public Warehouse() {

    }


    /**
     * warehouseID is read as a long, while the ID constants are ints. The order is long, four
     * strings, then int, matching writeToParcel.
     */
    protected Warehouse(Parcel in) {
        warehouseID = in.readLong();
        warehouseName = in.readString();
        warehouseAddr = in.readString();
        contactUUID = in.readString();
        warehouseRemarks = in.readString();
        warehouseStatus = in.readInt();
    }

    public static final Creator<Warehouse> CREATOR = new Creator<Warehouse>() {
        @Override
        public Warehouse createFromParcel(Parcel in) {
            return new Warehouse(in);
        }

        @Override
        public Warehouse[] newArray(int size) {
            return new Warehouse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(warehouseID);
        dest.writeString(warehouseName);
        dest.writeString(warehouseAddr);
        dest.writeString(contactUUID);
        dest.writeString(warehouseRemarks);
        dest.writeInt(warehouseStatus);
    }
}
