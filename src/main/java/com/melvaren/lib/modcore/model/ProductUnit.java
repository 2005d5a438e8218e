package com.melvaren.lib.modcore.model;

public class ProductUnit implements java.io.Serializable {
    public String goodsUUID = "";
    public String unitUUID = "";
    public String unitName = "";
    public double ratio;

    public String getGoodsUUID() {
        return goodsUUID;
    }

    public void setGoodsUUID(String goodsUUID) {
        this.goodsUUID = goodsUUID;
    }

    public String getUnitUUID() {
        return unitUUID;
    }

    public void setUnitUUID(String unitUUID) {
        this.unitUUID = unitUUID;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
