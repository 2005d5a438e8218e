package com.melvaren.lib.modcore.model;

public class StoredValueCardBalance implements java.io.Serializable {
    public String ownerUUID = "";
    public double incomeBalance;
    public double outcomeBalance;
}
