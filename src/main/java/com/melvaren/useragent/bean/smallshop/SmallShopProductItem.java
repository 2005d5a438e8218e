package com.melvaren.useragent.bean.smallshop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微店中一个商品规格的库存、上架状态和价格 (元)
 */
public class SmallShopProductItem implements Parcelable {

    public long itemId;
    public int inventory;
    public int onShelf;
    public double price;
    public double salePrice;

    public SmallShopProductItem() {
    }

    protected SmallShopProductItem(Parcel in) {
        itemId = in.readLong();
        inventory = in.readInt();
        onShelf = in.readInt();
        price = in.readDouble();
        salePrice = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(itemId);
        dest.writeInt(inventory);
        dest.writeInt(onShelf);
        dest.writeDouble(price);
        dest.writeDouble(salePrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SmallShopProductItem> CREATOR = new Creator<SmallShopProductItem>() {
        @Override
        public SmallShopProductItem createFromParcel(Parcel in) {
            return new SmallShopProductItem(in);
        }

        @Override
        public SmallShopProductItem[] newArray(int size) {
            return new SmallShopProductItem[size];
        }
    };
}
