package com.melvaren.lib.modcore.model;

/** Parcelable: the table type editor (TableTypeEditActivity) reads it with getParcelableExtra. */
public class TableType implements android.os.Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(typeID);
        dest.writeString(deskType);
        dest.writeInt(sortIndex);
    }

    public static final Creator<TableType> CREATOR = new Creator<TableType>() {
        @Override
        public TableType createFromParcel(android.os.Parcel in) {
            TableType x = new TableType();
            x.typeID = in.readLong();
            x.deskType = in.readString();
            x.sortIndex = in.readInt();
            return x;
        }

        @Override
        public TableType[] newArray(int size) {
            return new TableType[size];
        }
    };
}
