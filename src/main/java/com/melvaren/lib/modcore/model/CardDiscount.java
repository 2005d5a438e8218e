package com.melvaren.lib.modcore.model;

public class CardDiscount implements java.io.Serializable {
    public String UUID = "";
    public double discount;
    public double amountLower;
    public double amountUpper;

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getAmountLower() {
        return amountLower;
    }

    public void setAmountLower(double amountLower) {
        this.amountLower = amountLower;
    }

    public double getAmountUpper() {
        return amountUpper;
    }

    public void setAmountUpper(double amountUpper) {
        this.amountUpper = amountUpper;
    }
}
