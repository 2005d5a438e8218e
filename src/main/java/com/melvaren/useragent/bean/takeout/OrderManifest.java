package com.melvaren.useragent.bean.takeout;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.HashMap;

/**
 * 外卖平台的订单 (resource 1 美团, 2 饿了么), 和由它生成的单据
 */
public class OrderManifest implements Parcelable {

    public int resource;
    public String daySeq;
    public long deliveryTime;
    public String orderIdView;
    public String recipientAddress;
    public String recipientName;
    public String recipientPhone;
    public boolean isThirdShipping;
    public int logisticsCode;
    public String orderId;
    public int payType;
    public String poiAddress;
    public String poiName;
    public String poiPhone;
    public double sendFee;
    public double boxFee;
    public String status;
    public double total;
    public double originalPrice;
    public String refundStatus;
    public String backStatus;
    public String refundReason;
    public String refundDealReason;
    public String complaintReason;
    public String complaintDealReason;
    public String backReason;
    public String backDealReason;
    public String backComplaintReason;
    public String backComplaintDealReason;
    public long backTime;
    public long backAgreeTime;
    public long backRejectTime;
    public long backCancelTime;
    public long backComplaintTime;
    public long backAgreeComplaintTime;
    public long backRejectComplaintTime;
    public long backCancelComplaintTime;
    public long refundTime;
    public long agreeTime;
    public long rejectRefundTime;
    public long cancelTime;
    public long complaintTime;
    public long agreeComplaintTime;
    public long rejectComplaintTime;
    public long cancelComplaintTime;
    public HashMap<String, String> skuUUidNameMap;
    public String caution;
    public Manifest manifest;

    public OrderManifest() {
    }

    @SuppressWarnings("unchecked")
    protected OrderManifest(Parcel in) {
        resource = in.readInt();
        daySeq = in.readString();
        deliveryTime = in.readLong();
        orderIdView = in.readString();
        recipientAddress = in.readString();
        recipientName = in.readString();
        recipientPhone = in.readString();
        isThirdShipping = in.readByte() != 0;
        logisticsCode = in.readInt();
        orderId = in.readString();
        payType = in.readInt();
        poiAddress = in.readString();
        poiName = in.readString();
        poiPhone = in.readString();
        sendFee = in.readDouble();
        boxFee = in.readDouble();
        status = in.readString();
        total = in.readDouble();
        originalPrice = in.readDouble();
        refundStatus = in.readString();
        backStatus = in.readString();
        String[] texts = in.createStringArray();
        refundReason = texts[0];
        refundDealReason = texts[1];
        complaintReason = texts[2];
        complaintDealReason = texts[3];
        backReason = texts[4];
        backDealReason = texts[5];
        backComplaintReason = texts[6];
        backComplaintDealReason = texts[7];
        caution = texts[8];
        long[] times = in.createLongArray();
        backTime = times[0];
        backAgreeTime = times[1];
        backRejectTime = times[2];
        backCancelTime = times[3];
        backComplaintTime = times[4];
        backAgreeComplaintTime = times[5];
        backRejectComplaintTime = times[6];
        backCancelComplaintTime = times[7];
        refundTime = times[8];
        agreeTime = times[9];
        rejectRefundTime = times[10];
        cancelTime = times[11];
        complaintTime = times[12];
        agreeComplaintTime = times[13];
        rejectComplaintTime = times[14];
        cancelComplaintTime = times[15];
        skuUUidNameMap = (HashMap<String, String>) in.readSerializable();
        manifest = in.readParcelable(Manifest.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resource);
        dest.writeString(daySeq);
        dest.writeLong(deliveryTime);
        dest.writeString(orderIdView);
        dest.writeString(recipientAddress);
        dest.writeString(recipientName);
        dest.writeString(recipientPhone);
        dest.writeByte((byte) (isThirdShipping ? 1 : 0));
        dest.writeInt(logisticsCode);
        dest.writeString(orderId);
        dest.writeInt(payType);
        dest.writeString(poiAddress);
        dest.writeString(poiName);
        dest.writeString(poiPhone);
        dest.writeDouble(sendFee);
        dest.writeDouble(boxFee);
        dest.writeString(status);
        dest.writeDouble(total);
        dest.writeDouble(originalPrice);
        dest.writeString(refundStatus);
        dest.writeString(backStatus);
        dest.writeStringArray(new String[]{refundReason, refundDealReason, complaintReason, complaintDealReason,
                backReason, backDealReason, backComplaintReason, backComplaintDealReason, caution});
        dest.writeLongArray(new long[]{backTime, backAgreeTime, backRejectTime, backCancelTime, backComplaintTime,
                backAgreeComplaintTime, backRejectComplaintTime, backCancelComplaintTime, refundTime, agreeTime,
                rejectRefundTime, cancelTime, complaintTime, agreeComplaintTime, rejectComplaintTime, cancelComplaintTime});
        dest.writeSerializable(skuUUidNameMap);
        dest.writeParcelable(manifest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderManifest> CREATOR = new Creator<OrderManifest>() {
        @Override
        public OrderManifest createFromParcel(Parcel in) {
            return new OrderManifest(in);
        }

        @Override
        public OrderManifest[] newArray(int size) {
            return new OrderManifest[size];
        }
    };
}
