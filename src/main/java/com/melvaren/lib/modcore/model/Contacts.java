/*
 * Holds one contact's personal, company and card data as public fields, and lets it be passed
 * between Android components as a Parcelable and duplicated through clone. The Parcel constructor
 * reads the fields back in exactly the order writeToParcel writes them, so the two lists must
 * change together. The no-argument constructor gives every string field an empty value and
 * relationships an empty array, so clone and getId do not meet null fields on a freshly built
 * contact.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人实体类.
 */
public class Contacts implements Parcelable, Cloneable {
    public Contacts() {
        uuid = "";
        name = "";
        phone = "";
        relationships = new String[0];
        avatar = "";

        company = "";
        companyAddress = "";
        memo = "";

        cardID = "";
        address = "";
        // Card defaults are status 0 and a discount of 1, which the field's comment defines as the
        // original price; gender and birthday keep Java's default 0.
        cardStatus = 0;
        cardDiscount = 1;
    }

    /**
     * Rebuilds a contact from a Parcel filled by writeToParcel; a Parcel stores no field names, so
     * each read must match the type and position of its write, and reading gender before
     * relationships, for example, would shift every later value.
     */
    protected Contacts(Parcel in) {
        uuid = in.readString();
        avatar = in.readString();
        name = in.readString();
        phone = in.readString();
        relationships = in.createStringArray();
        gender = in.readInt();
        birthday = in.readInt();

        company = in.readString();
        companyAddress = in.readString();
        memo = in.readString();

        cardID = in.readString();
        address = in.readString();
        cardStatus = in.readInt();
        cardDiscount = in.readDouble();
    }

    /**
     * Android unparcels Contacts objects through this static CREATOR field; newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<Contacts> CREATOR = new Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel in) {
            return new Contacts(in);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };

    @Override
    public Contacts clone() {
        Contacts contacts;
        try {
            // Object.clone makes a shallow field-by-field copy and succeeds because the class
            // implements Cloneable; the catch branch copies the same fields by hand instead.
            contacts = (Contacts) super.clone();
        } catch (CloneNotSupportedException e) {
            contacts = new Contacts();
            contacts.uuid = uuid;
            contacts.avatar = avatar;
            contacts.name = name;
            contacts.phone = phone;
            contacts.gender = gender;
            contacts.birthday = birthday;

            contacts.company = company;
            contacts.companyAddress = companyAddress;
            contacts.memo = memo;

            contacts.cardID = cardID;
            contacts.address = address;
            contacts.cardStatus = cardStatus;
            contacts.cardDiscount = cardDiscount;
        }
        // Runs after either branch: a shallow copy would share one array, so relationships is
        // cloned to let the two contacts change their arrays independently, while the immutable
        // strings stay shared; a null relationships makes this throw NullPointerException.
        contacts.relationships = relationships.clone();
        return contacts;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(avatar);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeStringArray(relationships);
        dest.writeInt(gender);
        dest.writeInt(birthday);

        dest.writeString(company);
        dest.writeString(companyAddress);
        dest.writeString(memo);

        dest.writeString(cardID);
        dest.writeString(address);
        dest.writeInt(cardStatus);
        dest.writeDouble(cardDiscount);
    }

    //region 数据定义区域
    /**
     * 唯一标识
     */
    public String uuid;

    /**
     * 头像(地址或者图片)
     */
    public String avatar;

    /**
     * 姓名
     */
    public String name;

    /**
     * 手机号
     */
    public String phone;

    /**
     * 其它号码
     */
    public String[] relationships;

    /**
     * 性别
     */
    public int gender;

    /**
     * 生日
     */
    public int birthday;

    /**
     * 公司(名称)
     */
    public String company;

    /**
     * 公司地址
     */
    public String companyAddress;

    /**
     * 备注
     */
    public String memo;

    /**
     * 卡号
     */
    public String cardID;

    /**
     * 地址
     */
    public String address;

    /**
     * 联系人卡状态
     */
    public int cardStatus;

    /**
     * 折扣优惠，1代表原价
     */
    public double cardDiscount;
    //endregion 数据定义区域

    //region Setters & Getters

    /**
     * UUID hashCode as ID
     */
    public int getId() {
        // The id depends only on uuid, so contacts with equal uuids get equal ids while different
        // uuids can still collide; a null uuid makes this throw NullPointerException.
        return uuid.hashCode();
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public String getUuid() {
        return uuid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getAvatar() {
        return avatar;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPhone() {
        return phone;
    }

    public void setRelationships(String[] relationships) {
        // Stores the caller's array itself, so later edits to that array show through this
        // contact; only clone gives an independent copy.
        this.relationships = relationships;
    }
    public String[] getRelationships() {
        return relationships;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
    public int getGender() {
        return gender;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }
    public int getBirthday() {
        return birthday;
    }

    public void setCompany(String company) {
        this.company = company;
    }
    public String getCompany() {
        return company;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }
    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
    public String getMemo() {
        return memo;
    }
    //endregion Setters & Getters
}
