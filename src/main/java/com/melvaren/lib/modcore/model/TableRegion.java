package com.melvaren.lib.modcore.model;

/** Parcelable: the region editor (TableRegionEditActivity) reads it with getParcelableExtra. */
public class TableRegion implements android.os.Parcelable {
    public long regionID;
    public String regionName = "";
    public int sortIndex;

    public long getRegionID() {
        return regionID;
    }

    public void setRegionID(long regionID) {
        this.regionID = regionID;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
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
        dest.writeLong(regionID);
        dest.writeString(regionName);
        dest.writeInt(sortIndex);
    }

    public static final Creator<TableRegion> CREATOR = new Creator<TableRegion>() {
        @Override
        public TableRegion createFromParcel(android.os.Parcel in) {
            TableRegion x = new TableRegion();
            x.regionID = in.readLong();
            x.regionName = in.readString();
            x.sortIndex = in.readInt();
            return x;
        }

        @Override
        public TableRegion[] newArray(int size) {
            return new TableRegion[size];
        }
    };
}
