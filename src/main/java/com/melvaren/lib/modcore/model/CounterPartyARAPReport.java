package com.melvaren.lib.modcore.model;

public class CounterPartyARAPReport implements java.io.Serializable {
    public double totalARAmount;
    public double totalAPAmount;
    public double thisMonthARAmountNew;
    public double thisMonthARAmountPayed;
    public double thisMonthAPAmountNew;
    public double thisMonthAPAmountPayed;

    public double getTotalARAmount() {
        return totalARAmount;
    }

    public void setTotalARAmount(double totalARAmount) {
        this.totalARAmount = totalARAmount;
    }

    public double getTotalAPAmount() {
        return totalAPAmount;
    }

    public void setTotalAPAmount(double totalAPAmount) {
        this.totalAPAmount = totalAPAmount;
    }

    public double getThisMonthARAmountNew() {
        return thisMonthARAmountNew;
    }

    public void setThisMonthARAmountNew(double thisMonthARAmountNew) {
        this.thisMonthARAmountNew = thisMonthARAmountNew;
    }

    public double getThisMonthARAmountPayed() {
        return thisMonthARAmountPayed;
    }

    public void setThisMonthARAmountPayed(double thisMonthARAmountPayed) {
        this.thisMonthARAmountPayed = thisMonthARAmountPayed;
    }

    public double getThisMonthAPAmountNew() {
        return thisMonthAPAmountNew;
    }

    public void setThisMonthAPAmountNew(double thisMonthAPAmountNew) {
        this.thisMonthAPAmountNew = thisMonthAPAmountNew;
    }

    public double getThisMonthAPAmountPayed() {
        return thisMonthAPAmountPayed;
    }

    public void setThisMonthAPAmountPayed(double thisMonthAPAmountPayed) {
        this.thisMonthAPAmountPayed = thisMonthAPAmountPayed;
    }
}
