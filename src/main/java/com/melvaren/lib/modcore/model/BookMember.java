package com.melvaren.lib.modcore.model;

public class BookMember implements java.io.Serializable, android.os.Parcelable {
    public int id;
    public String userId = "";
    public String avatarUrl = "";
    public String nickname = "";
    public String displayName = "";
    public String roleUUID = "";
    public String phone = "";
    public String province = "";
    public String city = "";
    public String region = "";
    public String street = "";
    public String signature = "";
    public String remarks = "";
    public String post = "";
    public int star;
    public String email = "";
    public String extensionPhone = "";
    public String weixin = "";
    public String qq = "";
    public int type;
    public boolean disable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRoleUUID() {
        return roleUUID;
    }

    public void setRoleUUID(String roleUUID) {
        this.roleUUID = roleUUID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExtensionPhone() {
        return extensionPhone;
    }

    public void setExtensionPhone(String extensionPhone) {
        this.extensionPhone = extensionPhone;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public BookMember() {
    }

    protected BookMember(android.os.Parcel in) {
        id = in.readInt();
        userId = in.readString();
        avatarUrl = in.readString();
        nickname = in.readString();
        displayName = in.readString();
        roleUUID = in.readString();
        phone = in.readString();
        province = in.readString();
        city = in.readString();
        region = in.readString();
        street = in.readString();
        signature = in.readString();
        remarks = in.readString();
        post = in.readString();
        star = in.readInt();
        email = in.readString();
        extensionPhone = in.readString();
        weixin = in.readString();
        qq = in.readString();
        type = in.readInt();
        disable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(avatarUrl);
        dest.writeString(nickname);
        dest.writeString(displayName);
        dest.writeString(roleUUID);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeString(street);
        dest.writeString(signature);
        dest.writeString(remarks);
        dest.writeString(post);
        dest.writeInt(star);
        dest.writeString(email);
        dest.writeString(extensionPhone);
        dest.writeString(weixin);
        dest.writeString(qq);
        dest.writeInt(type);
        dest.writeByte((byte) (disable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookMember> CREATOR = new Creator<BookMember>() {
        public BookMember createFromParcel(android.os.Parcel in) {
            return new BookMember(in);
        }

        public BookMember[] newArray(int size) {
            return new BookMember[size];
        }
    };
}
