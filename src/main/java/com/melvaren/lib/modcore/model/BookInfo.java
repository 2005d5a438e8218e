package com.melvaren.lib.modcore.model;

public class BookInfo implements java.io.Serializable {
    public String bookName = "";
    public String bookAddress = "";
    public String bookType = "";
    // a new book allows negative stock, as the product picker assumes until the book is read
    public boolean enableNegativeInventory = true;
    public String shopImageName = "";
    public boolean alertHighInventory;
    public boolean alertLowInventory;
    public double highInventoryValue;
    public double lowInventoryValue;
    public int bookStatus;
    public String telephone = "";
    public String announcement = "";
    public String bizHours = "";

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAddress() {
        return bookAddress;
    }

    public void setBookAddress(String bookAddress) {
        this.bookAddress = bookAddress;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public boolean isEnableNegativeInventory() {
        return enableNegativeInventory;
    }

    public String getShopImageName() {
        return shopImageName;
    }

    public boolean isAlertHighInventory() {
        return alertHighInventory;
    }

    public boolean isAlertLowInventory() {
        return alertLowInventory;
    }

    public double getHighInventoryValue() {
        return highInventoryValue;
    }

    public double getLowInventoryValue() {
        return lowInventoryValue;
    }
}
