/*
 * Holds one business document record, identified by the integer type codes below, along with its
 * line items, counting entries, fees and linked return documents, and moves it across Android
 * Parcel boundaries. The Parcel constructor reads the superclass part first and then every field
 * in exactly the order writeToParcel writes them, so a field must be added at the same position in
 * both. calculateFinalAmount derives a settlement total from amount, discount, erase amount, less
 * amount and the fee amounts, but it does not store the result in finalAmount. clone() copies the
 * record and then gives the copy its own arrays. The plate number has no field of its own; it is
 * kept as a marked suffix of manifestRemark and is read and rewritten through getPlateNumber and
 * setPlateNumber.
 */
package com.melvaren.lib.modcore.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:购销单
 */
public class Manifest extends ManifestInfo implements android.os.Parcelable, Cloneable {

    // 进货单
    public static final int TYPE_PURCHASES = 0;
    // 出货单
    public static final int TYPE_SHIPMENT = 1;
    // 进货退货单
    public static final int TYPE_PURCHASES_RETURN = 2;
    // 出货退货单
    public static final int TYPE_SHIPMENT_RETURN = 3;
    // 收款单
    public static final int TYPE_RECEIPT = 4;
    // 付款单
    public static final int TYPE_PAYMENT = 5;
    // 转移
    public static final int TYPE_MIGRATE = 6;
    // 拆分
    public static final int TYPE_DISMOUNTING = 7;
    // 盘点
    public static final int TYPE_INVENTORY = 8;
    // 组装
    public static final int TYPE_ASSEMBLING = 9;
    // 盘赢
    public static final int TYPE_INVENTORY_PROFIT = 10;
    // 盘亏
    public static final int TYPE_INVENTORY_LOSS = 11;
    // 报废
    public static final int TYPE_ABANDON = 12;
    // 删除单据
    public static final int TYPE_DELETE = 13;
    // 期初余额
    public static final int TYPE_BEGINNING_BALANCE = 14;
    // 转账
    public static final int TYPE_TRANSFER_ACCOUNT = 15;
    // 修正余额
    public static final int TYPE_MODIFY_BALANCE = 16;
    // 期初库存
    public static final int TYPE_BEGINNING_INVENTORY = 17;

    // 卡充值
    public static final int TYPE_CARD_RECHARGE = 18;
    // 卡退款
    public static final int TYPE_CARD_REFUND = 19;

    // 额外收入
    public static final int TYPE_EXTRA_INCOME = 21;
    // 额外支出
    public static final int TYPE_EXTRA_EXPENSES = 22;

    // 生产单
    public static final int TYPE_MANUFACTURING = 23;

    /**
     * Parceled as a single byte, 1 for true and 0 for false.
     */
    public boolean isReturned; // 是否已退货

    /**
     * Base amount that calculateFinalAmount multiplies by discount before any deductions or fees
     * are applied.
     */
    public double amount = 0;

    /**
     * Multiplier used in calculateFinalAmount. It defaults to 1, so a new Manifest's amount passes
     * through unchanged; 0.9 would yield 90% of amount.
     */
    public double discount = 1;

    /**
     * Starts as an empty array rather than null, because clone() calls clone() on this array and
     * on the other three array fields without checking for null.
     */
    public ManifestTransaction[] manifestTransactions = new ManifestTransaction[0];

    /**
     * Written and read as a typed array through CountingTransaction.CREATOR, in the slot right
     * after manifestTransactions.
     */
    public CountingTransaction[] countingTransactions = new CountingTransaction[0];

    /**
     * Nested documents of this same class, parceled recursively through Manifest.CREATOR; clone()
     * copies the array but shares the nested Manifest objects.
     */
    public Manifest[] returnManifests = new Manifest[0];

    /**
     * 抹零金额
     */
    public double eraseAmount;

    /**
     * 操作人id
     */
    public int operatorId;

    // 操作时间戳
    public int operateTime = 0;

    /**
     * 客户uuid和客户名
     */
    public String buyerUUID = "";
    public String buyerName = "";

    /**
     * 供应商uuid和供应商名
     */
    public String sellerUUID = "";
    public String sellerName = "";

    /**
     * 应收金额（应收/应付）
     */
    public double arapAmount = 0;

    /**
     * 是否已付款（收款/付款）
     */
    public boolean hasManifestPayed;

    /**
     * 付款账户
     */
    public String payAccountCode = "";

    /**
     * 付款方式（收款/付款）
     */
    public String manifestPayMethod = "";

    /**
     * 单据的关联订单ID
     */
    public String arapOrderID = "";

    /**
     * 单据的备注
     */
    public String arapRemark = "";

    /**
     * 收付款时间
     */
    public int arapTime = 0;

    /**
     * 操作员
     */
    public String operator = "";

    /**
     * 利润率
     */
    public double profitRatio = 0;

    /**
     * 利润金额
     */
    public double profitAmount = 0;

    // 源仓库
    public long sourceWarehouseID = 0;

    // 目标仓库
    public long targetWarehouseID = 0;

    /**
     * Subtracted from the discounted amount in calculateFinalAmount, together with eraseAmount.
     */
    public double lessAmount = 0;

    // 附加费
    public Fee[] fees = new Fee[0];

    /**
     * Parceled and cloned like the other fields, but calculateFinalAmount never assigns it, so it
     * holds whatever a caller last set.
     */
    public double finalAmount = 0;

    /**
     * Relies on the field initializers, so arrays start empty, discount starts at 1 and strings
     * start as "".
     */
    public Manifest() {
        super();
    }

    /**
     * Rebuilds a Manifest from a Parcel. The superclass part is read first and then each field in
     * the same order writeToParcel used; reordering either side makes every later read land on the
     * wrong data.
     */
    protected Manifest(Parcel in) {
        super(in);
        // Any non-zero byte counts as true, which mirrors the 1/0 byte written for this flag.
        isReturned = in.readByte() != 0;
        amount = in.readDouble();
        discount = in.readDouble();
        manifestTransactions = in.createTypedArray(ManifestTransaction.CREATOR);
        countingTransactions = in.createTypedArray(CountingTransaction.CREATOR);
        // Uses this class's own CREATOR, so each nested return document is rebuilt through this
        // same constructor.
        returnManifests = in.createTypedArray(Manifest.CREATOR);
        eraseAmount = in.readDouble();
        operatorId = in.readInt();
        operateTime = in.readInt();
        buyerUUID = in.readString();
        buyerName = in.readString();
        sellerUUID = in.readString();
        sellerName = in.readString();
        arapAmount = in.readDouble();
        hasManifestPayed = in.readByte() != 0;
        payAccountCode = in.readString();
        manifestPayMethod = in.readString();
        arapOrderID = in.readString();
        arapRemark = in.readString();
        arapTime = in.readInt();
        operator = in.readString();
        profitRatio = in.readDouble();
        profitAmount = in.readDouble();
        sourceWarehouseID = in.readLong();
        targetWarehouseID = in.readLong();
        lessAmount = in.readDouble();
        fees = in.createTypedArray(Fee.CREATOR);
        finalAmount = in.readDouble();
    }

    /**
     * 计算结算额
     * 结算额 = 原价 * 折扣 - 抹零 - 让利 + 附加费
     * @return 结算额
     */
    public double calculateFinalAmount() {
        // Running total of the fee amounts; it stays 0 when fees is empty.
        double temp = 0;
        for (Fee fee : fees) {
            temp = temp + fee.amount;
        }
        // Example: amount 100, discount 0.9, eraseAmount 0.5, lessAmount 2 and fees 3 and 1.5 give
        // 90 - 0.5 - 2 + 4.5 = 92.
        return amount * discount - eraseAmount - lessAmount + temp;
    }

    @Override
    public int describeContents() {
        // Returns 0 to declare that the parceled content carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, matching the super(in) call that starts the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isReturned ? 1 : 0));
        dest.writeDouble(amount);
        dest.writeDouble(discount);
        // Each element is written with its own writeToParcel, and the constructor reads it back
        // with createTypedArray and the matching CREATOR.
        dest.writeTypedArray(manifestTransactions, flags);
        dest.writeTypedArray(countingTransactions, flags);
        dest.writeTypedArray(returnManifests, flags);
        dest.writeDouble(eraseAmount);
        dest.writeInt(operatorId);
        dest.writeInt(operateTime);
        dest.writeString(buyerUUID);
        dest.writeString(buyerName);
        dest.writeString(sellerUUID);
        dest.writeString(sellerName);
        dest.writeDouble(arapAmount);
        dest.writeByte((byte) (hasManifestPayed ? 1 : 0));
        dest.writeString(payAccountCode);
        dest.writeString(manifestPayMethod);
        dest.writeString(arapOrderID);
        dest.writeString(arapRemark);
        dest.writeInt(arapTime);
        dest.writeString(operator);
        dest.writeDouble(profitRatio);
        dest.writeDouble(profitAmount);
        dest.writeLong(sourceWarehouseID);
        dest.writeLong(targetWarehouseID);
        dest.writeDouble(lessAmount);
        dest.writeTypedArray(fees, flags);
        // Written last, so the constructor must also read it last.
        dest.writeDouble(finalAmount);
    }

    /**
     * Factory that Parcelable requires to rebuild Manifest objects and arrays; the constructor
     * also uses it for returnManifests.
     */
    public static final Creator<Manifest> CREATOR = new Creator<Manifest>() {
        public Manifest createFromParcel(Parcel source) {
            return new Manifest(source);
        }

        public Manifest[] newArray(int size) {
            return new Manifest[size];
        }
    };

    /**
     * Starts from a shallow copy made by super.clone(). If that throws CloneNotSupportedException,
     * it builds a new Manifest and copies the scalar and string fields listed in the catch block.
     * In both paths it then replaces the four array fields with copies.
     */
    @Override
    public Manifest clone() {
        Manifest clazz;

        try {
            clazz = (Manifest) super.clone();
        } catch (CloneNotSupportedException e) {
            clazz = new Manifest();
            clazz.id = this.id;
            clazz.type = this.type;
            clazz.isReturned = this.isReturned;
            clazz.dateInSecond = this.dateInSecond;
            clazz.amount = this.amount;
            clazz.discount = this.discount;
            clazz.manifestRemark = this.manifestRemark;
            clazz.eraseAmount = this.eraseAmount;
            clazz.operatorId = this.operatorId;
            clazz.operateTime = this.operateTime;
            clazz.buyerUUID = this.buyerUUID;
            clazz.buyerName = this.buyerName;
            clazz.sellerUUID = this.sellerUUID;
            clazz.sellerName = this.sellerName;
            clazz.arapAmount = this.arapAmount;
            clazz.hasManifestPayed = this.hasManifestPayed;
            clazz.manifestPayMethod = this.manifestPayMethod;
            clazz.profitAmount = this.profitAmount;
            clazz.profitRatio = this.profitRatio;
            clazz.sourceWarehouseID = this.sourceWarehouseID;
            clazz.targetWarehouseID = this.targetWarehouseID;
            clazz.lessAmount = this.lessAmount;
            clazz.finalAmount = this.finalAmount;
        }

        // array.clone() copies only the array, so adding or replacing slots in the copy leaves the
        // original's arrays unchanged. The ManifestTransaction, CountingTransaction, Fee and
        // nested Manifest elements themselves are still shared.
        clazz.manifestTransactions = manifestTransactions.clone();
        clazz.countingTransactions = countingTransactions.clone();
        clazz.fees = fees.clone();
        clazz.returnManifests = returnManifests.clone();

        return clazz;
    }

    /**
     * One line item of a document: product identity and display data, warehouse, count, prices,
     * discount, SKU data and operator stamps. It is parceled in a fixed field order and can be
     * filled from a Product through setProduct.
     */
    public static class ManifestTransaction implements Parcelable, Cloneable {

        public String productCategory = "";

        public String productName = "";

        public String productUnit = "";

        public String productImageName = "";

        public long warehouseID = 0;

        public String transactionUUID = "";

        public String productUnitUUID = "";

        public String productUUID = "";

        public String productCategoryUUID = "";

        public String productSKUUUID = "";

        /**
         * SKU identifiers for the item. clone() copies this array, and since Strings are immutable
         * the copy is fully independent.
         */
        public String[] skuUUIDs = new String[0];

        public double productCount = 0;

        /**
         * Per-item discount multiplier; it defaults to 1, meaning no discount.
         */
        public double productDiscount = 1;

        public double productPrice = 0;

        public double productRealPrice = 0;

        /**
         * Copied from Product.getUnitDigit() by setProduct.
         */
        public int unitDigits = 0;

        public int operatorID = 0;

        public int operateTimestamp = 0;

        // 当前项的时间戳
        public int transTime = 0;

        public String property = "";

        public SKUValue[] skuValues = new SKUValue[0];

        public ManifestTransaction() {
            super();
        }

        /**
         * Reads each field in the same order writeToParcel writes it. Note that skuValues comes
         * before property on the wire, unlike their order in the field declarations.
         */
        protected ManifestTransaction(Parcel in) {
            productCategory = in.readString();
            productName = in.readString();
            productUnit = in.readString();
            productImageName = in.readString();
            warehouseID = in.readLong();
            transactionUUID = in.readString();
            productUnitUUID = in.readString();
            productUUID = in.readString();
            productCategoryUUID = in.readString();
            productSKUUUID = in.readString();
            skuUUIDs = in.createStringArray();
            productCount = in.readDouble();
            productDiscount = in.readDouble();
            productPrice = in.readDouble();
            productRealPrice = in.readDouble();
            unitDigits = in.readInt();
            operatorID = in.readInt();
            operateTimestamp = in.readInt();
            transTime = in.readInt();
            // skuValues must be read before property because writeToParcel writes property last.
            skuValues = in.createTypedArray(SKUValue.CREATOR);
            property = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(productCategory);
            dest.writeString(productName);
            dest.writeString(productUnit);
            dest.writeString(productImageName);
            dest.writeLong(warehouseID);
            dest.writeString(transactionUUID);
            dest.writeString(productUnitUUID);
            dest.writeString(productUUID);
            dest.writeString(productCategoryUUID);
            dest.writeString(productSKUUUID);
            dest.writeStringArray(skuUUIDs);
            dest.writeDouble(productCount);
            dest.writeDouble(productDiscount);
            dest.writeDouble(productPrice);
            dest.writeDouble(productRealPrice);
            dest.writeInt(unitDigits);
            dest.writeInt(operatorID);
            dest.writeInt(operateTimestamp);
            dest.writeInt(transTime);
            dest.writeTypedArray(skuValues, flags);
            dest.writeString(property);
        }

        public static final Creator<ManifestTransaction> CREATOR = new Creator<ManifestTransaction>() {
            public ManifestTransaction createFromParcel(Parcel source) {
                return new ManifestTransaction(source);
            }

            public ManifestTransaction[] newArray(int size) {
                return new ManifestTransaction[size];
            }
        };

        /**
         * Makes a shallow copy and then detaches the SKU data: the skuUUIDs array is copied, and
         * the skuValues array is copied with each element cloned. If super.clone() throws, the
         * catch block copies the listed string and numeric fields into a new instance.
         */
        @Override
        public ManifestTransaction clone() {
            ManifestTransaction clazz;

            try {
                clazz = (ManifestTransaction) super.clone();
            } catch (CloneNotSupportedException e) {
                clazz = new ManifestTransaction();
                clazz.productCategory = this.productCategory;
                clazz.productName = this.productName;
                clazz.productUnit = this.productUnit;
                clazz.productImageName = this.productImageName;
                clazz.warehouseID = this.warehouseID;
                clazz.transactionUUID = this.transactionUUID;
                clazz.productUnitUUID = this.productUnitUUID;
                clazz.productUUID = this.productUUID;
                clazz.productCategoryUUID = this.productCategoryUUID;
                clazz.productSKUUUID = this.productSKUUUID;
                clazz.productCount = this.productCount;
                clazz.productDiscount = this.productDiscount;
                clazz.productPrice = this.productPrice;
                clazz.productRealPrice = this.productRealPrice;
            }

            clazz.skuUUIDs = skuUUIDs.clone();
            clazz.skuValues = skuValues.clone();

            // Replaces each shared SKUValue reference in the copied array with that element's own
            // clone, so editing a value on the copy leaves the original untouched.
            if (skuValues.length > 0) {
                for (int i = 0, length = skuValues.length; i < length; i++) {
                    clazz.skuValues[i] = skuValues[i].clone();
                }
            }

            return clazz;
        }

        public int getOperateTimestamp() {
            return operateTimestamp;
        }

        public void setOperateTimestamp(int operateTimestamp) {
            this.operateTimestamp = operateTimestamp;
        }

        public int getOperatorID() {
            return operatorID;
        }

        public void setOperatorID(int operatorID) {
            this.operatorID = operatorID;
        }

        public String getProductCategory() {
            return productCategory;
        }

        public void setProductCategory(String pCategory) {
            this.productCategory = pCategory;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String pName) {
            this.productName = pName;
        }

        public String getProductUnit() {
            return productUnit;
        }

        public void setProductUnit(String pUnit) {
            this.productUnit = pUnit;
        }

        public String getProductImageName() {
            return productImageName;
        }

        public void setProductImageName(String pImageName) {
            this.productImageName = pImageName;
        }

        public String getTransactionUUID() {
            return transactionUUID;
        }

        public void setTransactionUUID(String transactionUUID) {
            this.transactionUUID = transactionUUID;
        }

        public String getProductUnitUUID() {
            return productUnitUUID;
        }

        public void setProductUnitUUID(String pUnitUUID){
            this.productUnitUUID = pUnitUUID;
        }

        public String getProductUUID() {
            return productUUID;
        }

        public void setProductUUID(String pUUID) {
            this.productUUID = pUUID;
        }

        public String getProductCategoryUUID() {
            return productCategoryUUID;
        }

        public void setProductCategoryUUID(String pCategoryUUID) {
            this.productCategoryUUID = pCategoryUUID;
        }

        public int getUnitDigits() {
            return unitDigits;
        }

        public void setUnitDigits(int unitDigits) {
            this.unitDigits = unitDigits;
        }

        public double getProductCount() {
            return productCount;
        }

        public void setProductCount(double pCount) {
            this.productCount = pCount;
        }

        public double getProductDiscount() {
            return productDiscount;
        }

        public void setProductDiscount(double pDiscount) {
            this.productDiscount = pDiscount;
        }

        public double getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(double pPrice) {
            this.productPrice = pPrice;
        }

        public double getProductRealPrice() {
            return productRealPrice;
        }

        public void setProductRealPrice(double realPrice) {
            this.productRealPrice = realPrice;
        }

        public String getProductSKUUUID() {
            return productSKUUUID;
        }

        public void setProductSKUUUID(String productSKUUUID) {
            this.productSKUUUID = productSKUUUID;
        }

        public String[] getSkuUUIDs() {
            return skuUUIDs;
        }

        public void setSkuUUIDs(String[] skuUUIDs) {
            this.skuUUIDs = skuUUIDs;
        }

        public void setSkuValues(SKUValue[] skuValues) {
            this.skuValues = skuValues;
        }

        public SKUValue[] getSkuValues() {
            return skuValues;
        }

        /**
         * Fills the product identity and display fields from a Product; the category comes from
         * product.getType(). Warehouse, SKU data, count, prices, transaction UUID and the operator
         * fields are left as they were.
         */
        public void setProduct(Product product) {

            this.productCategory = product.getType();
            this.productName = product.getName();
            this.productUnit = product.getUnit();
            this.productImageName = product.getImageName();
            this.productUnitUUID = product.getUnitUUID();
            this.productUUID = product.getUuid();
            this.productCategoryUUID = product.getCategoryUUID();
            this.unitDigits = product.getUnitDigit();
        }
    }

    public double getAmount() {
        return amount;
    }

    public double getArapAmount() {
        return arapAmount;
    }

    public String getArapOrderID() {
        return arapOrderID;
    }

    public String getArapRemark() {
        return arapRemark;
    }

    public int getArapTime() {
        return arapTime;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public String getBuyerUUID() {
        return buyerUUID;
    }

    public long getDateInSecond() {
        return dateInSecond;
    }

    public double getDiscount() {
        return discount;
    }

    public double getEraseAmount() {
        return eraseAmount;
    }

    public String getId() {
        return id;
    }

    public String getManifestPayMethod() {
        return manifestPayMethod;
    }

    public String getManifestRemark() {
        return manifestRemark;
    }

    public ManifestTransaction[] getManifestTransactions() {
        return manifestTransactions;
    }

    public int getOperateTime() {
        return operateTime;
    }

    public String getOperator() {
        return operator;
    }

    public int getOperatorId() {
        return operatorId;
    }

    /**
     * Returns the text after the last " 牌号：" marker in manifestRemark. A null or empty remark
     * returns "", and so does a remark with no marker. Example: in "急件 牌号：A12" the marker starts
     * at index 2, and substring(6) gives "A12".
     */
    public String getPlateNumber() {
        String plateNumber = "";
        if (manifestRemark == null || manifestRemark.equals("")) {
            return "";
        }

        // 牌号以 " 牌号：" 为前缀附在备注末尾
        int position = manifestRemark.lastIndexOf(" 牌号：");
        if (position >= 0) {
            // Adding 4 skips the four characters of the marker: the space, 牌, 号 and the full-width
            // colon.
            plateNumber = manifestRemark.substring(position + 4);
        }
        return plateNumber;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerUUID() {
        return sellerUUID;
    }

    public int getType() {
        return type;
    }

    public boolean isHasManifestPayed() {
        return hasManifestPayed;
    }

    public boolean isReturned() {
        return isReturned;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setArapAmount(double arapAmount) {
        this.arapAmount = arapAmount;
    }

    public void setArapOrderID(String arapOrderID) {
        this.arapOrderID = arapOrderID;
    }

    public void setArapRemark(String arapRemark) {
        this.arapRemark = arapRemark;
    }

    public void setArapTime(int arapTime) {
        this.arapTime = arapTime;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setBuyerUUID(String buyerUUID) {
        this.buyerUUID = buyerUUID;
    }

    public void setDateInSecond(long dateInSecond) {
        this.dateInSecond = dateInSecond;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setEraseAmount(double eraseAmount) {
        this.eraseAmount = eraseAmount;
    }

    public void setHasManifestPayed(boolean hasManifestPayed) {
        this.hasManifestPayed = hasManifestPayed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setManifestPayMethod(String manifestPayMethod) {
        this.manifestPayMethod = manifestPayMethod;
    }

    public void setManifestRemark(String manifestRemark) {
        this.manifestRemark = manifestRemark;
    }

    public void setManifestTransactions(ManifestTransaction[] manifestTransactions) {
        this.manifestTransactions = manifestTransactions;
    }

    public void setOperateTime(int operateTime) {
        this.operateTime = operateTime;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Keeps the remark text before the last marker, drops the old plate, then appends the marker
     * and the new plate. A null or empty plate just removes the old one. Example: "急件 牌号：A12" with
     * "B34" becomes "急件 牌号：B34".
     */
    public void setPlateNumber(String plateNumber) {
        StringBuilder builder = new StringBuilder();

        // 去掉备注末尾原有的牌号，再追加新牌号
        if (manifestRemark != null && manifestRemark.length() != 0) {
            int position = manifestRemark.lastIndexOf(" 牌号：");
            // When the marker is at index 0 the whole remark is the old plate entry, so neither
            // branch appends anything and only the new plate (if any) remains.
            if (position > 0) {
                builder.append(manifestRemark.substring(0, position));
            } else if (position < 0) {
                builder.append(manifestRemark);
            }
        }

        if (plateNumber != null && plateNumber.length() != 0) {
            builder.append(" 牌号：").append(plateNumber);
        }
        // The result is never null. A null remark with an empty plate becomes "".
        this.manifestRemark = builder.toString();
    }

    public void setReturned(boolean returned) {
        isReturned = returned;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setSellerUUID(String sellerUUID) {
        this.sellerUUID = sellerUUID;
    }

    public void setType(int type) {
        this.type = type;
    }
}
