/*
 * Carries the criteria used to filter documents: a search text, a date range, a daily time window,
 * an amount range, and integer code lists for document types, payment accounts, settlement
 * statuses, third-party payment types and order statuses. Unlike the other lists, thirdPartTypes
 * starts as {0} rather than empty. The object moves across Parcel boundaries, and the constructor
 * reads the fields in writeToParcel's order.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:单据筛选条件
 */

public class ManifestCondition implements Parcelable {

    /**
     * Integer payment-account codes numbered 0 to 6; nothing in this class reads them.
     */
    public static final int PAYMENT_CASH_RMB_ACCOUNT = 0;

    public static final int PAYMENT_CREDIT_BUYING_ACCOUNT = 1;

    public static final int PAYMENT_CREDIT_SALE_ACCOUNT = 2;

    public static final int PAYMENT_WEIXIN_PAY_ACCOUNT = 3;

    public static final int PAYMENT_ALI_PAY_ACCOUNT = 4;

    public static final int PAYMENT_STOREDCARD_PAY_ACCOUNT = 5;

    public static final int PAYMENT_PRE_INSERT_ACCOUNT = 6;


    // 模糊搜索
    public String searchText = "";

    // 开始时间
    public long beginDateTime = 0;

    // 结束时间
    public long endDateTime = 0;

    // 每天开始时间
    public long beginTimeOfDay = 0;

    // 每天结束时间
    public long endTimeOfDay = 0;

    //最小金额
    public double minAmount = 0;

    //最大金额
    public double maxAmount = 0;

    // 单据类型
    public int[] manifestTypes = new int[0];

    // 付款账户
    public int[] paymentAccounts = new int[0];

    // 结算状态
    public int[] settleStatuses = new int[0];

    // 第三方支付类型
    public int[] thirdPartTypes = new int[]{0};

    // 订单状态
    public int[] orderStatus = new int[0];

    public ManifestCondition() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any new field must take the
     * same slot on both sides.
     */
    protected ManifestCondition(Parcel in) {
        searchText = in.readString();
        beginDateTime = in.readLong();
        endDateTime = in.readLong();
        beginTimeOfDay = in.readLong();
        endTimeOfDay = in.readLong();
        minAmount = in.readDouble();
        maxAmount = in.readDouble();
        manifestTypes = in.createIntArray();
        paymentAccounts = in.createIntArray();
        settleStatuses = in.createIntArray();
        thirdPartTypes = in.createIntArray();
        orderStatus = in.createIntArray();
    }

    /**
     * Factory that Parcelable requires to rebuild conditions, delegating to the Parcel
     * constructor.
     */
    public static final Creator<ManifestCondition> CREATOR = new Creator<ManifestCondition>() {
        @Override
        public ManifestCondition createFromParcel(Parcel in) {
            return new ManifestCondition(in);
        }

        @Override
        public ManifestCondition[] newArray(int size) {
            return new ManifestCondition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, from searchText through orderStatus, is the wire format the
        // constructor depends on.
        dest.writeString(searchText);
        dest.writeLong(beginDateTime);
        dest.writeLong(endDateTime);
        dest.writeLong(beginTimeOfDay);
        dest.writeLong(endTimeOfDay);
        dest.writeDouble(minAmount);
        dest.writeDouble(maxAmount);
        dest.writeIntArray(manifestTypes);
        dest.writeIntArray(paymentAccounts);
        dest.writeIntArray(settleStatuses);
        dest.writeIntArray(thirdPartTypes);
        dest.writeIntArray(orderStatus);
    }
}
