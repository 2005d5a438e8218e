/*
 * Wraps native calls that manage members of a book and their roles, all against one database path.
 * Each public method unpacks its model object, or takes plain IDs, and passes them with the stored
 * path to a private native method, returning that method's result unchanged. The path is checked
 * once in the constructor and reused by every call, so the instance holds no other state and calls
 * need no set order. The block at the end adds alias methods and a fixed initial role ID that
 * delegate to the methods above.
 */
package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;

/**
 * 权限接口。
 */
public class PermissionService {

    /**
     * Path given as the first argument of every native call; set once in the constructor and never
     * changed afterwards.
     */
    private String databasePath;

    /**
     * Package-private, so only code in this package can build the service. A null or empty path
     * such as "" throws RuntimeException before the field is assigned, so no instance can exist
     * with an unusable path.
     */
    PermissionService(String databasePath) {

        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }

        this.databasePath = databasePath;
    }

    /**
     * Arguments are positional, and most are Strings, so swapping two of them still compiles;
     * addMember must pass its values in exactly this order.
     */
    private native int addBookMember(String databasePath, String userId, String imgPath,
                                     String name, String roleId, String phoneNum, String province,
                                     String city, String district, String streetAddress,
                                     String signature, String comment, String post, int star,
                                     String email, String extensionPhone, String weChat, String qq,
                                     int isOwner);

    private native int deleteBookMember(String databasePath, String userId);

    private native int updateBookMember(String databasePath, String userId, String imgPath,
                                        String name, String roleId, String phoneNum, String province,
                                        String city, String district, String streetAddress,
                                        String signature, String comment, String post, int star,
                                        String email, String extensionPhone, String weChat, String qq,
                                        int isOwner);

    /**
     * Returns every member as an array; whatever the native side returns, including null, reaches
     * callers through queryAllMembers and getMembers unchanged.
     */
    private native BookMember[] queryBookMemberNative(String databasePath);

    private native BookMember queryBookMember(String databasePath, String userId);

    /**
     * Takes a role ID, a name and 34 booleans, all by position. Because the flags share one type,
     * a reordered argument compiles and quietly stores a permission under the wrong flag.
     */
    private native int updateRole(String databasePath, String roleId, String roleName,
                                  boolean canAddPurchase, boolean canAddShipment, boolean canReturn,
                                  boolean canDelete, boolean canDisplayLatestCostPrice,
                                  boolean canDisplayMonthPurchaseCost, boolean canDisplayInventory,
                                  boolean canDisplayMonthShipmentAccount, boolean canTransfer,
                                  boolean canAssembly, boolean canAddDisassemblePurchase,
                                  boolean canAddInventory, boolean canDisplayPurchaseReport,
                                  boolean canDisplayShippingReport, boolean canDisplayProfitReport,
                                  boolean canDisplayInventoryReport, boolean canDisplayDebtReport,
                                  boolean canViewCashAccount, boolean canViewMobilePayAccount,
                                  boolean canViewDebitAccount, boolean canViewCreditAccount,
                                  boolean canViewCustomer, boolean canViewSupplier,
                                  boolean canViewMember, boolean canAddCategory,
                                  boolean canAddCommodity, boolean canAddUnit, boolean canPrint,
                                  boolean canAddSKU, boolean canEditSettlementService,
                                  boolean canEditStoredCard, boolean canAddStore,
                                  boolean canAddCashier, boolean canAddRole);

    private native Role[] queryRoleNative(String databasePath);

    private native String getDefaultRoleUUID(String databasePath);

    private native Role queryRole(String databasePath, String roleId);

    private native String addDefaultSalesClerkRole(String databasePath);

    private native String addDefaultManagerRole(String databasePath);

    private native Role queryRoleByUserId(String databasePath, String userId);

    private native BookMember[] queryCashRegister(String databasePath);

    /**
     * Its third parameter is named userId; verifyPermission passes its roleId value here.
     */
    private native int checkAndRepairPermission(String databasePath, String storeUserId,
                                                String userId);

    /**
     * 新增一个账本成员。
     *
     * @param bookMember 成员。
     * @return 添加结果。
     */
    public int addMember(BookMember bookMember) {

        // Each getter is read once into a local in native parameter order. A null bookMember
        // throws NullPointerException here, before any native call.
        String userId = bookMember.getUserId();
        String imgPath = bookMember.getAvatarUrl();
        String name = bookMember.getNickname();
        String roleId = bookMember.getRoleUUID();
        String phoneNum = bookMember.getPhone();
        String province = bookMember.getProvince();
        String city = bookMember.getCity();
        // The model's region value fills the native district parameter.
        String district = bookMember.getRegion();
        String streetAddress = bookMember.getStreet();
        String signature = bookMember.getSignature();
        String comment = bookMember.getRemarks();
        String post = bookMember.getPost();
        int star = bookMember.getStar();
        String email = bookMember.getEmail();
        String extensionPhone = bookMember.getExtensionPhone();
        String weChat = bookMember.getWeixin();
        String qq = bookMember.getQq();
        // The model's type value is sent as the native isOwner flag.
        int isOwner = bookMember.getType();

        // Argument order follows the addBookMember declaration field for field.
        return addBookMember(databasePath, userId, imgPath, name, roleId, phoneNum, province, city,
                district, streetAddress, signature, comment, post, star, email, extensionPhone,
                weChat, qq, isOwner);
    }

    /**
     * 修改角色信息
     *
     * @param role 角色信息。
     * @return 操作结果，role 为 null 时返回 -1。
     */
    public int saveRole(Role role) {

        // A null role returns -1 without touching the database, so callers can tell it apart from
        // a native result only if native never returns -1 itself.
        if (role == null) {
            return -1;
        }

        // Fields are read directly, not through getters, and several names differ from the native
        // ones, e.g. canDismountManifest becomes canAddDisassemblePurchase and canCountManifest
        // becomes canAddInventory.
        String roleId = role.roleUUID;
        String roleName = role.roleName;
        boolean canAddPurchase = role.canAddPurchaseManifest;
        boolean canAddShipment = role.canAddShipmentManifest;
        boolean canReturn = role.canReturnManifest;
        boolean canDelete = role.canDeleteManifest;
        boolean canDisplayLatestCostPrice = role.displayCostPrice;
        boolean canDisplayMonthPurchaseCost = role.displayThisMonthPurchase;
        boolean canDisplayInventory = role.displayInventory;
        boolean canDisplayMonthShipmentAccount = role.displayThisMonthShipment;
        boolean canTransfer = role.canTransferManifest;
        boolean canAssembly = role.canAssemblingManifest;
        boolean canAddDisassemblePurchase = role.canDismountManifest;
        boolean canAddInventory = role.canCountManifest;
        boolean canDisplayPurchaseReport = role.displayPurchaseAnalysis;
        boolean canDisplayShippingReport = role.displayShipmentAnalysis;
        boolean canDisplayProfitReport = role.displayProfitAnalysis;
        boolean canDisplayInventoryReport = role.displayInventoryAnalysis;
        boolean canDisplayDebtReport = role.displayCustomerAnalysis;
        boolean canViewCashAccount = role.displayCashAccount;
        boolean canViewMobilePayAccount = role.displayEWalletAccount;
        boolean canViewDebitAccount = role.displayDebitAccount;
        boolean canViewCreditAccount = role.displayCreditAccount;
        boolean canViewCustomer = role.displayCustomer;
        boolean canViewSupplier = role.displaySupplier;
        boolean canViewMember = role.displayBookMember;
        boolean canAddCategory = role.canModifyCategory;
        boolean canAddCommodity = role.canModifyGoods;
        boolean canAddUnit = role.canModifyUnit;
        boolean canPrint = role.canUsePrinter;
        boolean canAddSKU = role.canModifySKU;
        boolean canEditSettlementService = role.canModifySettlementSrv;
        boolean canEditStoredCard = role.canModifyStoredCard;
        boolean canAddStore = role.canModifyWarehouse;
        boolean canAddCashier = role.canModifyCashRegister;
        boolean canAddRole = role.canModifyRole;

        // Order must track the updateRole declaration exactly; adding a permission means changing
        // the Role read block, this call and the native signature together.
        return updateRole(databasePath, roleId, roleName, canAddPurchase, canAddShipment, canReturn,
                canDelete, canDisplayLatestCostPrice, canDisplayMonthPurchaseCost,
                canDisplayInventory, canDisplayMonthShipmentAccount, canTransfer, canAssembly,
                canAddDisassemblePurchase, canAddInventory, canDisplayPurchaseReport,
                canDisplayShippingReport, canDisplayProfitReport, canDisplayInventoryReport,
                canDisplayDebtReport, canViewCashAccount, canViewMobilePayAccount,
                canViewDebitAccount, canViewCreditAccount, canViewCustomer, canViewSupplier,
                canViewMember, canAddCategory, canAddCommodity, canAddUnit, canPrint, canAddSKU,
                canEditSettlementService, canEditStoredCard, canAddStore, canAddCashier, canAddRole);
    }

    /**
     * 检查并重置权限。
     *
     * @param storeUserId 员工ID。
     * @param roleId      角色ID。
     * @return 操作结果。
     */
    public int verifyPermission(String storeUserId, String roleId) {

        // storeUserId goes in as the second argument and roleId as the third, matching the native
        // parameter positions storeUserId and userId.
        return checkAndRepairPermission(databasePath, storeUserId, roleId);
    }

    /**
     * 查找角色信息。
     *
     * @param roleId 角色ID。
     * @return 角色信息。
     */
    public Role findRole(String roleId) {

        // Returns whatever the native lookup gives; getInitialRoleName relies on it returning null
        // when no role matches.
        return queryRole(databasePath, roleId);
    }

    /**
     * 获取默认角色ID。
     *
     * @return 返回角色ID。
     */
    public String getDefaultRoleId() {

        return getDefaultRoleUUID(databasePath);
    }

    /**
     * 修改成员信息。
     *
     * @param bookMember 成员。
     * @return 修改结果。
     */
    public int modifyMember(BookMember bookMember) {

        // Same unpacking as addMember, sent to the update call instead; a field added to one
        // method's list needs adding to the other as well.
        String userId = bookMember.getUserId();
        String imgPath = bookMember.getAvatarUrl();
        String name = bookMember.getNickname();
        String roleId = bookMember.getRoleUUID();
        String phoneNum = bookMember.getPhone();
        String province = bookMember.getProvince();
        String city = bookMember.getCity();
        String district = bookMember.getRegion();
        String streetAddress = bookMember.getStreet();
        String signature = bookMember.getSignature();
        String comment = bookMember.getRemarks();
        String post = bookMember.getPost();
        int star = bookMember.getStar();
        String email = bookMember.getEmail();
        String extensionPhone = bookMember.getExtensionPhone();
        String weChat = bookMember.getWeixin();
        String qq = bookMember.getQq();
        int isOwner = bookMember.getType();

        // Argument order follows updateBookMember, which shares addBookMember's parameter layout.
        return updateBookMember(databasePath, userId, imgPath, name, roleId, phoneNum, province, city,
                district, streetAddress, signature, comment, post, star, email, extensionPhone,
                weChat, qq, isOwner);
    }

    /**
     * 查找角色信息。
     *
     * @param userId 用户Id。
     * @return 角色信息。
     */
    public Role findRoleByUserId(String userId) {

        // Looks the role up by user rather than by role ID; the result is passed back without
        // checks.
        return queryRoleByUserId(databasePath, userId);
    }

    /**
     * 添加默认管理角色。
     *
     * @return 返回角色ID。
     */
    public String createDefaultManagerRole() {

        // Returns the ID string from native, so the caller learns the new role's ID from this
        // value.
        return addDefaultManagerRole(databasePath);
    }

    /**
     * 移除一个账本成员。
     *
     * @param userId 用户ID。
     * @return 移除结果。
     */
    public int removeMember(String userId) {

        // Result code comes straight from native; no Java-side check is made on userId.
        return deleteBookMember(databasePath, userId);
    }

    /**
     * 添加默认营业员角色。
     *
     * @return 返回角色ID。
     */
    public String createDefaultSalesClerkRole() {
        // Returns the ID string produced by the native call.
        return addDefaultSalesClerkRole(databasePath);
    }

    /**
     * 查找成员信息。
     *
     * @param userId 用户Id。
     * @return 成员信息。
     */
    public BookMember findMember(String userId) {
        // Also reached through getBookMember, so both names behave identically.
        return queryBookMember(databasePath, userId);
    }

    /**
     * 获取所有角色。
     *
     * @return 角色列表。
     */
    public Role[] queryAllRoles() {
        // No filtering or copying is done in Java; the native array is returned as is.
        return queryRoleNative(databasePath);
    }

    /**
     * 获取所有账本成员。
     *
     * @return 成员列表。
     */
    public BookMember[] queryAllMembers() {

        // Same as getMembers, which only delegates here.
        return queryBookMemberNative(databasePath);
    }

    /**
     * 获取收银员列表。
     *
     * @return 收银员列表。
     */
    public BookMember[] queryCashRegisterMembers() {
        // Returns the member array produced by the cash-register query.
        return queryCashRegister(databasePath);
    }


    // 以下为调用方使用的名称
    public static final String INITIAL_ROLE_ID = "05A7D86A-99B7-11E5-A26A-6D60D60F6875";

    /**
     * Alias for findMember; any change to lookup behaviour should go in findMember so both names
     * stay identical.
     */
    public BookMember getBookMember(String userId) {
        return findMember(userId);
    }

    /**
     * Alias for queryAllMembers.
     */
    public BookMember[] getMembers() {
        return queryAllMembers();
    }

    /**
     * Alias for getDefaultRoleId, so it reads the default role from the database on every call
     * rather than using INITIAL_ROLE_ID.
     */
    public String getRoleUuid() {
        return getDefaultRoleId();
    }

    /**
     * 账本创建者的角色（管理员）
     */
    public String getInitialRoleId() {
        // Returns the constant without a database lookup, so it can differ from getRoleUuid, which
        // asks native for the default role.
        return INITIAL_ROLE_ID;
    }

    public String getInitialRoleName() {
        // Looks up the constant ID; when no such role is found, an empty string is returned
        // instead of throwing on null.
        Role role = findRole(INITIAL_ROLE_ID);
        return role == null ? "" : role.getRoleName();
    }
}
