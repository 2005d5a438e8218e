package com.melvaren.lib.modcore.model;

public class InventoryReport implements java.io.Serializable {
    public double totalInventoryAmount;
    public CategoryReport[] categoryReports = new CategoryReport[0];
    public ProductReport[] productReports = new ProductReport[0];

    public double getTotalInventoryAmount() {
        return totalInventoryAmount;
    }

    public CategoryReport[] getCategoryReports() {
        return categoryReports;
    }

    public void setCategoryReports(CategoryReport[] categoryReports) {
        this.categoryReports = categoryReports;
    }

    public ProductReport[] getProductReports() {
        return productReports;
    }

    public void setProductReports(ProductReport[] productReports) {
        this.productReports = productReports;
    }

    public static class CategoryReport implements java.io.Serializable {
        public String categoryName = "";
        public double totalAmount;
        public double rate;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }

    public static class ProductReport implements java.io.Serializable {
        public String productName = "";
        public String categoryName = "";
        public double totalCount;
        public double totalAmount;
        public double rate;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public double getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(double totalCount) {
            this.totalCount = totalCount;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }
    }
}
