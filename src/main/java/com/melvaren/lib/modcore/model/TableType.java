package com.melvaren.lib.modcore.model;

public class TableType implements java.io.Serializable {
    public long typeID;
    public String deskType = "";
    public int sortIndex;

    public long getTypeID() {
        return typeID;
    }

    public void setTypeID(long typeID) {
        this.typeID = typeID;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
