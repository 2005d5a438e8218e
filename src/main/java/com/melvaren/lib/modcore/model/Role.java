package com.melvaren.lib.modcore.model;

public class Role implements android.os.Parcelable {
    public String roleUUID = "";
    public String roleName = "";
    public boolean canAddPurchaseManifest;
    public boolean canAddShipmentManifest;
    public boolean canReturnManifest;
    public boolean canDeleteManifest;
    public boolean displayCostPrice;
    public boolean displayThisMonthPurchase;
    public boolean displayInventory;
    public boolean displayThisMonthShipment;
    public boolean canTransferManifest;
    public boolean canAssemblingManifest;
    public boolean canDismountManifest;
    public boolean canCountManifest;
    public boolean displayPurchaseAnalysis;
    public boolean displayShipmentAnalysis;
    public boolean displayProfitAnalysis;
    public boolean displayInventoryAnalysis;
    public boolean displayCustomerAnalysis;
    public boolean displayCashAccount;
    public boolean displayEWalletAccount;
    public boolean displayDebitAccount;
    public boolean displayCreditAccount;
    public boolean displayCustomer;
    public boolean displaySupplier;
    public boolean displayBookMember;
    public boolean canModifyCategory;
    public boolean canModifyGoods;
    public boolean canModifyUnit;
    public boolean canUsePrinter;
    public boolean canModifySKU;
    public boolean canModifySettlementSrv;
    public boolean canModifyStoredCard;
    public boolean canModifyWarehouse;
    public boolean canModifyCashRegister;
    public boolean canModifyRole;

    public String getRoleUUID() {
        return roleUUID;
    }

    public void setRoleUUID(String roleUUID) {
        this.roleUUID = roleUUID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public boolean isCanAddPurchaseManifest() {
        return canAddPurchaseManifest;
    }

    public void setCanAddPurchaseManifest(boolean canAddPurchaseManifest) {
        this.canAddPurchaseManifest = canAddPurchaseManifest;
    }

    public boolean isCanAddShipmentManifest() {
        return canAddShipmentManifest;
    }

    public void setCanAddShipmentManifest(boolean canAddShipmentManifest) {
        this.canAddShipmentManifest = canAddShipmentManifest;
    }

    public boolean isCanReturnManifest() {
        return canReturnManifest;
    }

    public void setCanReturnManifest(boolean canReturnManifest) {
        this.canReturnManifest = canReturnManifest;
    }

    public boolean isCanDeleteManifest() {
        return canDeleteManifest;
    }

    public void setCanDeleteManifest(boolean canDeleteManifest) {
        this.canDeleteManifest = canDeleteManifest;
    }

    public boolean isDisplayCostPrice() {
        return displayCostPrice;
    }

    public void setDisplayCostPrice(boolean displayCostPrice) {
        this.displayCostPrice = displayCostPrice;
    }

    public boolean isDisplayThisMonthPurchase() {
        return displayThisMonthPurchase;
    }

    public void setDisplayThisMonthPurchase(boolean displayThisMonthPurchase) {
        this.displayThisMonthPurchase = displayThisMonthPurchase;
    }

    public boolean isDisplayInventory() {
        return displayInventory;
    }

    public void setDisplayInventory(boolean displayInventory) {
        this.displayInventory = displayInventory;
    }

    public boolean isDisplayThisMonthShipment() {
        return displayThisMonthShipment;
    }

    public void setDisplayThisMonthShipment(boolean displayThisMonthShipment) {
        this.displayThisMonthShipment = displayThisMonthShipment;
    }

    public boolean isCanTransferManifest() {
        return canTransferManifest;
    }

    public void setCanTransferManifest(boolean canTransferManifest) {
        this.canTransferManifest = canTransferManifest;
    }

    public boolean isCanAssemblingManifest() {
        return canAssemblingManifest;
    }

    public void setCanAssemblingManifest(boolean canAssemblingManifest) {
        this.canAssemblingManifest = canAssemblingManifest;
    }

    public boolean isCanDismountManifest() {
        return canDismountManifest;
    }

    public void setCanDismountManifest(boolean canDismountManifest) {
        this.canDismountManifest = canDismountManifest;
    }

    public boolean isCanCountManifest() {
        return canCountManifest;
    }

    public void setCanCountManifest(boolean canCountManifest) {
        this.canCountManifest = canCountManifest;
    }

    public boolean isDisplayPurchaseAnalysis() {
        return displayPurchaseAnalysis;
    }

    public void setDisplayPurchaseAnalysis(boolean displayPurchaseAnalysis) {
        this.displayPurchaseAnalysis = displayPurchaseAnalysis;
    }

    public boolean isDisplayShipmentAnalysis() {
        return displayShipmentAnalysis;
    }

    public void setDisplayShipmentAnalysis(boolean displayShipmentAnalysis) {
        this.displayShipmentAnalysis = displayShipmentAnalysis;
    }

    public boolean isDisplayProfitAnalysis() {
        return displayProfitAnalysis;
    }

    public void setDisplayProfitAnalysis(boolean displayProfitAnalysis) {
        this.displayProfitAnalysis = displayProfitAnalysis;
    }

    public boolean isDisplayInventoryAnalysis() {
        return displayInventoryAnalysis;
    }

    public void setDisplayInventoryAnalysis(boolean displayInventoryAnalysis) {
        this.displayInventoryAnalysis = displayInventoryAnalysis;
    }

    public boolean isDisplayCustomerAnalysis() {
        return displayCustomerAnalysis;
    }

    public void setDisplayCustomerAnalysis(boolean displayCustomerAnalysis) {
        this.displayCustomerAnalysis = displayCustomerAnalysis;
    }

    public boolean isDisplayCashAccount() {
        return displayCashAccount;
    }

    public void setDisplayCashAccount(boolean displayCashAccount) {
        this.displayCashAccount = displayCashAccount;
    }

    public boolean isDisplayEWalletAccount() {
        return displayEWalletAccount;
    }

    public void setDisplayEWalletAccount(boolean displayEWalletAccount) {
        this.displayEWalletAccount = displayEWalletAccount;
    }

    public boolean isDisplayDebitAccount() {
        return displayDebitAccount;
    }

    public void setDisplayDebitAccount(boolean displayDebitAccount) {
        this.displayDebitAccount = displayDebitAccount;
    }

    public boolean isDisplayCreditAccount() {
        return displayCreditAccount;
    }

    public void setDisplayCreditAccount(boolean displayCreditAccount) {
        this.displayCreditAccount = displayCreditAccount;
    }

    public boolean isDisplayCustomer() {
        return displayCustomer;
    }

    public void setDisplayCustomer(boolean displayCustomer) {
        this.displayCustomer = displayCustomer;
    }

    public boolean isDisplaySupplier() {
        return displaySupplier;
    }

    public void setDisplaySupplier(boolean displaySupplier) {
        this.displaySupplier = displaySupplier;
    }

    public boolean isDisplayBookMember() {
        return displayBookMember;
    }

    public void setDisplayBookMember(boolean displayBookMember) {
        this.displayBookMember = displayBookMember;
    }

    public boolean isCanModifyCategory() {
        return canModifyCategory;
    }

    public void setCanModifyCategory(boolean canModifyCategory) {
        this.canModifyCategory = canModifyCategory;
    }

    public boolean isCanModifyGoods() {
        return canModifyGoods;
    }

    public void setCanModifyGoods(boolean canModifyGoods) {
        this.canModifyGoods = canModifyGoods;
    }

    public boolean isCanModifyUnit() {
        return canModifyUnit;
    }

    public void setCanModifyUnit(boolean canModifyUnit) {
        this.canModifyUnit = canModifyUnit;
    }

    public boolean isCanUsePrinter() {
        return canUsePrinter;
    }

    public void setCanUsePrinter(boolean canUsePrinter) {
        this.canUsePrinter = canUsePrinter;
    }

    public boolean isCanModifySKU() {
        return canModifySKU;
    }

    public void setCanModifySKU(boolean canModifySKU) {
        this.canModifySKU = canModifySKU;
    }

    public boolean isCanModifySettlementSrv() {
        return canModifySettlementSrv;
    }

    public void setCanModifySettlementSrv(boolean canModifySettlementSrv) {
        this.canModifySettlementSrv = canModifySettlementSrv;
    }

    public boolean isCanModifyStoredCard() {
        return canModifyStoredCard;
    }

    public void setCanModifyStoredCard(boolean canModifyStoredCard) {
        this.canModifyStoredCard = canModifyStoredCard;
    }

    public boolean isCanModifyWarehouse() {
        return canModifyWarehouse;
    }

    public void setCanModifyWarehouse(boolean canModifyWarehouse) {
        this.canModifyWarehouse = canModifyWarehouse;
    }

    public boolean isCanModifyCashRegister() {
        return canModifyCashRegister;
    }

    public void setCanModifyCashRegister(boolean canModifyCashRegister) {
        this.canModifyCashRegister = canModifyCashRegister;
    }

    public boolean isCanModifyRole() {
        return canModifyRole;
    }

    public void setCanModifyRole(boolean canModifyRole) {
        this.canModifyRole = canModifyRole;
    }

    // 经 Intent 传给角色权限页 (getParcelableExtra): 按名字排序的全部实例字段 (两个文本, 其余为权限开关)
    private static java.lang.reflect.Field[] parcelFields() {
        java.util.List<java.lang.reflect.Field> list = new java.util.ArrayList<>();
        for (java.lang.reflect.Field f : Role.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) list.add(f);
        }
        java.util.Collections.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
        return list.toArray(new java.lang.reflect.Field[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        try {
            for (java.lang.reflect.Field f : parcelFields()) dest.writeValue(f.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<Role> CREATOR = new Creator<Role>() {
        @Override
        public Role createFromParcel(android.os.Parcel in) {
            Role role = new Role();
            try {
                for (java.lang.reflect.Field f : parcelFields()) f.set(role, in.readValue(Role.class.getClassLoader()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return role;
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
}
