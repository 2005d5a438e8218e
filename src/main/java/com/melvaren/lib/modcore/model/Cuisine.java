package com.melvaren.lib.modcore.model;

/**
 * 菜品：带做法属性和外卖信息的商品
 */
public class Cuisine extends Product {
    public String cuisineProperty = "";
    public Takeout takeout = new Takeout();

    public Cuisine() {
    }

    /** Between screens a dish keeps its properties and takeout info (Product's CREATOR would make a Product). */
    protected Cuisine(android.os.Parcel in) {
        super(in);
        cuisineProperty = in.readString();
        takeout = in.readParcelable(Takeout.class.getClassLoader());
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cuisineProperty);
        dest.writeParcelable(takeout, flags);
    }

    public static final Creator<Cuisine> CREATOR = new Creator<Cuisine>() {
        @Override
        public Cuisine createFromParcel(android.os.Parcel in) {
            return new Cuisine(in);
        }

        @Override
        public Cuisine[] newArray(int size) {
            return new Cuisine[size];
        }
    };
}
