/*
 * Holds a report of three arrays of nested row types (amount rows with a time, product rows and
 * category rows) plus one overall amount, and carries the whole report across Android Parcel
 * boundaries. Each nested type writes its fields in a fixed order and reads them back in the same
 * order in its Parcel constructor, so the two sides must always change together. The outer
 * writeToParcel writes the three arrays as typed arrays and then the total. The outer Parcel
 * constructor rebuilds them in that order through each nested CREATOR. Fields start as empty
 * arrays and zero, so a new report has no null arrays unless a setter stores one.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 进销存报表
 */
public class PurchaseShipmentReport implements Parcelable {
    private AmountReport[] amountReports;
    private ProductReport[] productReports;
    private CategoryReport[] categoryReports;
    private double totalAmount;

    /**
     * Empty arrays rather than null let callers loop over the getters straight away on a report
     * that was never filled.
     */
    public PurchaseShipmentReport() {
        amountReports = new AmountReport[0];
        productReports = new ProductReport[0];
        categoryReports = new CategoryReport[0];
        totalAmount = 0;
    }

    /**
     * Getters hand back the stored array itself, so writing to its elements changes this report.
     */
    public AmountReport[] getAmountReports() {
        return amountReports;
    }

    public CategoryReport[] getCategoryReports() {
        return categoryReports;
    }

    public ProductReport[] getProductReports() {
        return productReports;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    /**
     * Setters store the given reference with no check, so passing null here replaces the
     * empty-array default.
     */
    public void setAmountReports(AmountReport[] amountReports) {
        this.amountReports = amountReports;
    }

    public void setCategoryReports(CategoryReport[] categoryReports) {
        this.categoryReports = categoryReports;
    }

    public void setProductReports(ProductReport[] productReports) {
        this.productReports = productReports;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * One amount paired with a time value held as a long; its Parcel form is a double followed by
     * a long.
     */
    public static class AmountReport implements Parcelable {
        private double totalAmount;
        private long time;

        public AmountReport() {
            totalAmount = 0;
            time = 0;
        }

        /**
         * Reads totalAmount then time, the same order writeToParcel writes them; swapping either
         * side would put the bytes into the wrong fields.
         */
        protected AmountReport(Parcel in) {
            totalAmount = in.readDouble();
            time = in.readLong();
        }

        /**
         * The outer Parcel constructor passes this CREATOR to createTypedArray to rebuild each
         * amount row.
         */
        public static final Creator<AmountReport> CREATOR = new Creator<AmountReport>() {
            @Override
            public AmountReport createFromParcel(Parcel in) {
                return new AmountReport(in);
            }

            @Override
            public AmountReport[] newArray(int size) {
                return new AmountReport[size];
            }
        };

        public long getTime() {
            return time;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(totalAmount);
            dest.writeLong(time);
        }
    }

    /**
     * Amount and count for one product, with its name, UUID, unit name and unitDigits.
     */
    public static class ProductReport implements Parcelable {
        private double totalAmount;
        /**
         * A double, so a count need not be a whole number.
         */
        private double totalCount;
        private String productName;
        private String productUUID;
        private String unitName;
        private int unitDigits;

        /**
         * Strings start as empty text rather than null.
         */
        public ProductReport() {
            totalAmount = 0;
            totalCount = 0;
            productName = "";
            productUUID = "";
            unitName = "";
            unitDigits = 0;
        }


        /**
         * Reads two doubles, three strings and one int, mirroring writeToParcel field for field.
         */
        protected ProductReport(Parcel in) {
            totalAmount = in.readDouble();
            totalCount = in.readDouble();
            productName = in.readString();
            productUUID = in.readString();
            unitName = in.readString();
            unitDigits = in.readInt();
        }

        public static final Creator<ProductReport> CREATOR = new Creator<ProductReport>() {
            @Override
            public ProductReport createFromParcel(Parcel in) {
                return new ProductReport(in);
            }

            @Override
            public ProductReport[] newArray(int size) {
                return new ProductReport[size];
            }
        };

        public String getProductName() {
            return productName;
        }

        public String getProductUUID() {
            return productUUID;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public double getTotalCount() {
            return totalCount;
        }

        public int getUnitDigits() {
            return unitDigits;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductUUID(String productUUID) {
            this.productUUID = productUUID;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setTotalCount(double totalCount) {
            this.totalCount = totalCount;
        }

        public void setUnitDigits(int unitDigits) {
            this.unitDigits = unitDigits;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalCount);
            dest.writeString(productName);
            dest.writeString(productUUID);
            dest.writeString(unitName);
            dest.writeInt(unitDigits);
        }
    }

    /**
     * Amount and count for one category, keyed by its name.
     */
    public static class CategoryReport implements Parcelable {
        private double totalAmount;
        private double totalCount;
        private String categoryName;

        public CategoryReport() {
            totalAmount = 0;
            totalCount = 0;
            categoryName = "";
        }


        /**
         * Reads two doubles then the name, the same order writeToParcel writes them.
         */
        protected CategoryReport(Parcel in) {
            totalAmount = in.readDouble();
            totalCount = in.readDouble();
            categoryName = in.readString();
        }

        public static final Creator<CategoryReport> CREATOR = new Creator<CategoryReport>() {
            @Override
            public CategoryReport createFromParcel(Parcel in) {
                return new CategoryReport(in);
            }

            @Override
            public CategoryReport[] newArray(int size) {
                return new CategoryReport[size];
            }
        };

        public String getCategoryName() {
            return categoryName;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public double getTotalCount() {
            return totalCount;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setTotalCount(double totalCount) {
            this.totalCount = totalCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(totalAmount);
            dest.writeDouble(totalCount);
            dest.writeString(categoryName);
        }
    }

    /**
     * Reads the amount, product and category arrays in that order, then the total; each
     * createTypedArray builds its elements through the matching nested CREATOR.
     */
    protected PurchaseShipmentReport(Parcel in) {
        amountReports = in.createTypedArray(AmountReport.CREATOR);
        productReports = in.createTypedArray(ProductReport.CREATOR);
        categoryReports = in.createTypedArray(CategoryReport.CREATOR);
        totalAmount = in.readDouble();
    }

    /**
     * Android uses this CREATOR to rebuild a report from a Parcel, for example one taken out of a
     * Bundle.
     */
    public static final Creator<PurchaseShipmentReport> CREATOR = new Creator<PurchaseShipmentReport>() {
        @Override
        public PurchaseShipmentReport createFromParcel(Parcel in) {
            return new PurchaseShipmentReport(in);
        }

        @Override
        public PurchaseShipmentReport[] newArray(int size) {
            return new PurchaseShipmentReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The arrays go out in the same order the Parcel constructor reads them; flags is passed
        // on to each element's writeToParcel.
        dest.writeTypedArray(amountReports, flags);
        dest.writeTypedArray(productReports, flags);
        dest.writeTypedArray(categoryReports, flags);
        dest.writeDouble(totalAmount);
    }
}
