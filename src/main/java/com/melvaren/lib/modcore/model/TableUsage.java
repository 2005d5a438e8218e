package com.melvaren.lib.modcore.model;

public class TableUsage implements java.io.Serializable {
    public long tableID;
    public String tableName = "";
    public String regionName = "";
    public String orderID = "";
    public int numOfCustomer;
    public int diningBeginTime;
    public int diningEndTime;
    public int operatorID;

    public long getTableID() {
        return tableID;
    }

    public void setTableID(long tableID) {
        this.tableID = tableID;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getNumOfCustomer() {
        return numOfCustomer;
    }

    public void setNumOfCustomer(int numOfCustomer) {
        this.numOfCustomer = numOfCustomer;
    }

    public int getDiningBeginTime() {
        return diningBeginTime;
    }

    public void setDiningBeginTime(int diningBeginTime) {
        this.diningBeginTime = diningBeginTime;
    }

    public int getDiningEndTime() {
        return diningEndTime;
    }

    public void setDiningEndTime(int diningEndTime) {
        this.diningEndTime = diningEndTime;
    }

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }
}
