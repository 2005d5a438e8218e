package com.melvaren.lib.modcore.model;

/**
 * 菜品：带做法属性和外卖信息的商品
 */
public class Cuisine extends Product {
    public String cuisineProperty = "";
    public Takeout takeout = new Takeout();

    public String getCuisineProperty() { return cuisineProperty; }
    public void setCuisineProperty(String cuisineProperty) { this.cuisineProperty = cuisineProperty; }
    public Takeout getTakeout() { return takeout; }
    public void setTakeout(Takeout takeout) { this.takeout = takeout; }
}
