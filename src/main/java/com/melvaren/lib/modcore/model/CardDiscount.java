package com.melvaren.lib.modcore.model;

public class CardDiscount implements java.io.Serializable {
    public String UUID = "";
    public double discount;
    public double amountLower;
    public double amountUpper;

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
