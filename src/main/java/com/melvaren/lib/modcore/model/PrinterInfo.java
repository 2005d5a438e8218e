/*
 * Describes one configured printer: how it is reached (MAC, network IP and port, cloud bind ID),
 * its paper size, the templates and category UUIDs bound to it, and its connection status. It
 * moves between components as a Parcelable. Identity rests on the mac string alone, since equals
 * and hashCode both use it. Two records with different names or IPs but the same MAC are therefore
 * one printer in sets and maps.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打印机
 * <p>
 * 卡纸，出纸 大小
 * 80 ，58
 */
public class PrinterInfo implements Parcelable {

    /**
     * Values for printerType; a new PrinterInfo starts as TYPE_UNKNOWN until a kind is assigned.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_INNER = 1;
    //蓝牙
    public static final int TYPE_BLUETOOTH = 2;
    //网络打印机
    public static final int TYPE_NETWORK = 3;
    //云打印
    public static final int TYPE_CLOUD = 4;
    //usb打印机
    public static final int TYPE_USB = 5;

    //打印纸张大小
    public static final int PAPER_SIZE_58 = 1;
    public static final int PAPER_SIZE_80 = 2;
    public static final int PAPER_SIZE_40_30 = 3;


    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_ACTIVED = 2;
    public static final int STATUS_BINDED = 3;

    // 打印机型号或者代号
    public String model = "";
    //打印机名称
    public String name = "";
    //打印机mac地址，
    public String mac = "";
    //云打印 绑定id
    public String bindID = "";
    //网络打印机ip 地址
    public String ip = "";
    //端口
    public int port = 9100;

    //打印纸张大小
    public int paperSize = PAPER_SIZE_58;
    //打印机类型
    public int printerType = TYPE_UNKNOWN;
    //打印机绑定的模板
    public int[] templates = new int[0];

    //绑定的分类
    public String[] categoryUUIDs = new String[0];

    //连接状态，取值为 STATUS_* 常量
    public int status = STATUS_DISCONNECTED;


    public PrinterInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the two arrays come back as
     * new arrays built by the Parcel, or null if null was written.
     */
    protected PrinterInfo(Parcel in) {
        model = in.readString();
        name = in.readString();
        mac = in.readString();
        bindID = in.readString();
        ip = in.readString();
        port = in.readInt();
        paperSize = in.readInt();
        printerType = in.readInt();
        templates = in.createIntArray();
        categoryUUIDs = in.createStringArray();
        status = in.readInt();
    }

    public static final Creator<PrinterInfo> CREATOR = new Creator<PrinterInfo>() {
        @Override
        public PrinterInfo createFromParcel(Parcel in) {
            return new PrinterInfo(in);
        }

        @Override
        public PrinterInfo[] newArray(int size) {
            return new PrinterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the MAC takes part in the comparison; the instanceof check makes null and any
        // non-PrinterInfo unequal.
        if (obj instanceof PrinterInfo) {
            return mac.equals(((PrinterInfo) obj).mac);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Keeps hashCode consistent with equals by hashing the same mac field.
        return mac != null ? mac.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(model);
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeString(bindID);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(paperSize);
        dest.writeInt(printerType);
        dest.writeIntArray(templates);
        dest.writeStringArray(categoryUUIDs);
        dest.writeInt(status);
    }
}
