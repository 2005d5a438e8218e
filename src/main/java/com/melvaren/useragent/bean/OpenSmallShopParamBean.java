/*
 * Carries the values for opening a small shop between Android components as a Parcelable. These
 * are the name, opening and closing times, a four-level address with a name and an id at each
 * level, the detail address, the contact person and the phone number. All fourteen fields are
 * strings that are written and read back in one fixed order, so writeToParcel and the Parcel
 * constructor must list them identically.
 */
package com.melvaren.useragent.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenSmallShopParamBean implements Parcelable {

    // 小店名称
    public String shopName;
    // 营业时间
    public String openTime;
    /**
     * Closing time, paired with openTime; both are kept as strings in whatever format the caller
     * supplies.
     */
    public String closedTime;

    // 省
    public String province;
    public String provinceId;
    // 市
    public String city;
    public String cityId;
    // 区
    public String district;
    public String districtId;
    // 街道
    public String street;
    public String streetId;

    // 详细地址
    public String detailAddress;
    // 联系人
    public String manager;
    // 联系电话
    public String phone;

    /**
     * Parameters put each id before its name (provinceId, province, cityId, city ...), unlike the
     * field declarations, so positional calls must follow this list.
     */
    public OpenSmallShopParamBean(String shopName, String openTime, String closedTime, String provinceId, String province,
                                  String cityId, String city, String districtId, String district,
                                  String streetId, String street, String detailAddress, String manager, String phone) {
        this.shopName = shopName;
        this.openTime = openTime;
        this.closedTime = closedTime;
        this.provinceId = provinceId;
        this.province = province;
        this.cityId = cityId;
        this.city = city;
        this.districtId = districtId;
        this.district = district;
        this.streetId = streetId;
        this.street = street;
        this.detailAddress = detailAddress;
        this.manager = manager;
        this.phone = phone;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be inserted at the same
     * position in both methods, or every later field shifts.
     */
    protected OpenSmallShopParamBean(Parcel in) {
        shopName = in.readString();
        openTime = in.readString();
        closedTime = in.readString();
        provinceId = in.readString();
        province = in.readString();
        cityId = in.readString();
        city = in.readString();
        districtId = in.readString();
        district = in.readString();
        streetId = in.readString();
        street = in.readString();
        detailAddress = in.readString();
        manager = in.readString();
        phone = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopName);
        dest.writeString(openTime);
        dest.writeString(closedTime);
        dest.writeString(provinceId);
        dest.writeString(province);
        dest.writeString(cityId);
        dest.writeString(city);
        dest.writeString(districtId);
        dest.writeString(district);
        dest.writeString(streetId);
        dest.writeString(street);
        dest.writeString(detailAddress);
        dest.writeString(manager);
        dest.writeString(phone);
    }

    /**
     * Android looks up a public static CREATOR field to rebuild instances from a Parcel; newArray
     * returns an array whose elements are all null.
     */
    public static final Creator<OpenSmallShopParamBean> CREATOR = new Creator<OpenSmallShopParamBean>() {
        @Override
        public OpenSmallShopParamBean createFromParcel(Parcel in) {
            return new OpenSmallShopParamBean(in);
        }

        @Override
        public OpenSmallShopParamBean[] newArray(int size) {
            return new OpenSmallShopParamBean[size];
        }
    };
}
