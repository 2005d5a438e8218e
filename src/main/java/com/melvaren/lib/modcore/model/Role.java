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
