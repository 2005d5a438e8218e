/*
 * Bundles the filters for a product query (free search text, category, unit and two three-state
 * flags) and passes them across components as a Parcelable. The Parcel constructor reads the five
 * fields in the same order writeToParcel writes them.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品查询条件
 */
public class ProductCondition implements Parcelable {

    public static final int FLAG_DISABLE = 0;
    public static final int FLAG_ENABLE = 1;
    /**
     * Each flag field holds FLAG_DISABLE, FLAG_ENABLE or FLAG_DEFAULT. Both start at FLAG_DEFAULT
     * (-1), distinct from 0 and 1, so a fresh condition selects neither filter value.
     */
    public static final int FLAG_DEFAULT = -1;

    //查询内容
    public String searchText = "";
    //菜谱分类筛选
    public String categoryUUID = "";
    //按计量单位筛选
    public String unitUUID = "";
    //是否按箱规筛选
    public int multiUnitFlag = FLAG_DEFAULT;
    //是否有规格
    public int skuFlag = FLAG_DEFAULT;

    public ProductCondition() {

    }

    protected ProductCondition(Parcel in) {
        searchText = in.readString();
        categoryUUID = in.readString();
        unitUUID = in.readString();
        multiUnitFlag = in.readInt();
        skuFlag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchText);
        dest.writeString(categoryUUID);
        dest.writeString(unitUUID);
        dest.writeInt(multiUnitFlag);
        dest.writeInt(skuFlag);
    }

    public static final Creator<ProductCondition> CREATOR = new Creator<ProductCondition>() {
        @Override
        public ProductCondition createFromParcel(Parcel in) {
            return new ProductCondition(in);
        }

        @Override
        public ProductCondition[] newArray(int size) {
            return new ProductCondition[size];
        }
    };
}
