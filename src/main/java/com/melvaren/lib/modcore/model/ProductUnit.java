package com.melvaren.lib.modcore.model;

public class ProductUnit implements java.io.Serializable {
    public String goodsUUID = "";
    public String unitUUID = "";
    public String unitName = "";
    public double ratio;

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
}
