package com.melvaren.lib.modcore.model;

public class Account implements java.io.Serializable {
    public int id;
    public String uuid = "";
    public String accountCode = "";
    public String accountName = "";
    public String accountType = "";
    public String accountDomain = "";
    public String accountMemo = "";
    public String accountProperty = "";
    public String accountCategoryPath = "";
    public int bindGoodsSchema;
    public String bindGoodsDomain = "";
    public String bindGoodsName = "";
    public String bindGoodsType = "";
    public String bindGoodsUnit = "";
    public String bindGoodsCode = "";
    public double balanceGoodsAmount;
    public double balanceGoodsPrice;
    public int balanceTime;
    public String balanceGoodsCurrency = "";
    public int accountMark;
    public int accountCurrency;
    public String accountParentUUID = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountDomain() {
        return accountDomain;
    }

    public void setAccountDomain(String accountDomain) {
        this.accountDomain = accountDomain;
    }

    public String getAccountMemo() {
        return accountMemo;
    }

    public void setAccountMemo(String accountMemo) {
        this.accountMemo = accountMemo;
    }

    public String getAccountProperty() {
        return accountProperty;
    }

    public void setAccountProperty(String accountProperty) {
        this.accountProperty = accountProperty;
    }

    public String getAccountCategoryPath() {
        return accountCategoryPath;
    }

    public void setAccountCategoryPath(String accountCategoryPath) {
        this.accountCategoryPath = accountCategoryPath;
    }

    public int getBindGoodsSchema() {
        return bindGoodsSchema;
    }

    public void setBindGoodsSchema(int bindGoodsSchema) {
        this.bindGoodsSchema = bindGoodsSchema;
    }

    public String getBindGoodsDomain() {
        return bindGoodsDomain;
    }

    public void setBindGoodsDomain(String bindGoodsDomain) {
        this.bindGoodsDomain = bindGoodsDomain;
    }

    public String getBindGoodsName() {
        return bindGoodsName;
    }

    public void setBindGoodsName(String bindGoodsName) {
        this.bindGoodsName = bindGoodsName;
    }

    public String getBindGoodsType() {
        return bindGoodsType;
    }

    public void setBindGoodsType(String bindGoodsType) {
        this.bindGoodsType = bindGoodsType;
    }

    public String getBindGoodsUnit() {
        return bindGoodsUnit;
    }

    public void setBindGoodsUnit(String bindGoodsUnit) {
        this.bindGoodsUnit = bindGoodsUnit;
    }

    public String getBindGoodsCode() {
        return bindGoodsCode;
    }

    public void setBindGoodsCode(String bindGoodsCode) {
        this.bindGoodsCode = bindGoodsCode;
    }

    public double getBalanceGoodsAmount() {
        return balanceGoodsAmount;
    }

    public void setBalanceGoodsAmount(double balanceGoodsAmount) {
        this.balanceGoodsAmount = balanceGoodsAmount;
    }

    public double getBalanceGoodsPrice() {
        return balanceGoodsPrice;
    }

    public void setBalanceGoodsPrice(double balanceGoodsPrice) {
        this.balanceGoodsPrice = balanceGoodsPrice;
    }

    public int getBalanceTime() {
        return balanceTime;
    }

    public void setBalanceTime(int balanceTime) {
        this.balanceTime = balanceTime;
    }

    public String getBalanceGoodsCurrency() {
        return balanceGoodsCurrency;
    }

    public void setBalanceGoodsCurrency(String balanceGoodsCurrency) {
        this.balanceGoodsCurrency = balanceGoodsCurrency;
    }

    public int getAccountMark() {
        return accountMark;
    }

    public void setAccountMark(int accountMark) {
        this.accountMark = accountMark;
    }

    public int getAccountCurrency() {
        return accountCurrency;
    }

    public void setAccountCurrency(int accountCurrency) {
        this.accountCurrency = accountCurrency;
    }

    public String getAccountParentUUID() {
        return accountParentUUID;
    }

    public void setAccountParentUUID(String accountParentUUID) {
        this.accountParentUUID = accountParentUUID;
    }
}
