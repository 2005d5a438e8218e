/*
 * Opens a native database and hands out per-domain service objects bound to its path, while
 * holding session state for the current member. The static open, verifyDatabase and
 * isDatabaseEmpty each open the database natively first, then build a manager and run checks
 * through a DatabaseService; open keeps the manager on success, the other two always close it
 * before returning. With the constructor private, instances come only from these methods. Every
 * service getter builds a new object on each call.
 */
package com.melvaren.lib.modcore;

import android.support.annotation.Nullable;

import com.melvaren.lib.modcore.model.BookMember;

public class ServiceManager extends BaseServiceManager {
    /**
     * Null until setBookMember runs; getUserId falls back to "0" while it is null.
     */
    private BookMember bookMember;
    /**
     * getDbType returns this cached constructor value, while queryDbType asks native code about
     * the path on each call.
     */
    private int dbType = 0;
    /**
     * Unix time in seconds, truncated to int, recorded by setBookMember; zero until then.
     */
    private int loginTime;

    private native int checkBalance(String databasePath);

    private native int clearDatabase(String databasePath);

    public static native String generateUUID();

    public static native int getCoreVersion();

    public static native int getDBType(int dbType);

    private native int getDBType(String databasePath);

    public static native void setCurrentUserId(String userId);

    private ServiceManager(String databasePath, int dbType) {
        super(databasePath);
        this.dbType = dbType;
    }

    @Nullable
    public static ServiceManager open(String databasePath, int dbType) {
        // If the native open fails no manager exists yet, so there is nothing to close.
        if (!BaseServiceManager.openDatabaseNative(databasePath, dbType)) {
            return null;
        }
        ServiceManager manager = new ServiceManager(databasePath, dbType);
        // A nonzero checkDatabase result closes the new manager before null is returned.
        if (manager.getDatabaseService().checkDatabase() != 0) {
            manager.close();
            return null;
        }
        return manager;
    }

    public static boolean verifyDatabase(String databasePath, int dbType) {
        if (!BaseServiceManager.openDatabaseNative(databasePath, dbType)) {
            return false;
        }
        ServiceManager manager = new ServiceManager(databasePath, dbType);
        DatabaseService dbService = manager.getDatabaseService();
        boolean result = false;
        // result stays false unless checkDatabase and checkVersion both return 0 and the loop
        // reaches a state where needUpgrade is false.
        if (dbService.checkDatabase() == 0) {
            int version = dbService.getVersion();
            if (dbService.checkVersion() == 0) {
                // Upgrade step by step until no further upgrade is needed or a step fails
                while (dbService.upgrade(version) == 0) {
                    version = dbService.getVersion();
                    if (!dbService.needUpgrade()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        // Reached on every path once the native open succeeded, including failed checks.
        manager.close();
        return result;
    }

    public static boolean isDatabaseEmpty(String databasePath, int dbType) {
        if (!BaseServiceManager.openDatabaseNative(databasePath, dbType)) {
            return false;
        }
        ServiceManager manager = new ServiceManager(databasePath, dbType);
        DatabaseService dbService = manager.getDatabaseService();
        // checkVersion is skipped when checkDatabase fails, because && short-circuits.
        boolean result = dbService.checkDatabase() == 0 && dbService.checkVersion() == 0;
        manager.close();
        return result;
    }

    public int checkBalance2() {
        return checkBalance(this.databasePath);
    }

    public void setBookMember(BookMember bookMember) {
        this.bookMember = bookMember;
        // The timestamp is refreshed even when bookMember is null.
        this.loginTime = (int) (System.currentTimeMillis() / 1000);
    }

    public int getDbType() {
        return this.dbType;
    }

    public int queryDbType() {
        return getDBType(this.databasePath);
    }

    @Nullable
    public BookMember getBookMember() {
        return this.bookMember;
    }

    public int getLoginTime() {
        return this.loginTime;
    }

    /**
     * Returns "0" when no member is set or its id is null or empty, so callers never get null.
     */
    public String getUserId() {
        String userId = null;
        if (this.bookMember != null) {
            userId = this.bookMember.getUserId();
        }
        if (userId == null || userId.isEmpty()) {
            return "0";
        }
        return userId;
    }

    public int clearDatabase2() {
        return clearDatabase(this.databasePath);
    }

    public UnitService getUnitService() {
        return new UnitService(this.databasePath);
    }

    public SKUService getSkuService() {
        return new SKUService(this.databasePath);
    }

    public SyncDataOpService getSyncDataOpService() {
        return new SyncDataOpService(this.databasePath);
    }

    public AccountService getAccountService() {
        return new AccountService(this.databasePath);
    }

    public CategoryService getCategoryService() {
        return new CategoryService(this.databasePath);
    }

    public ProductService getProductService() {
        return new ProductService(this.databasePath);
    }

    public FinanceCalculateService getFinanceCalculateService() {
        return new FinanceCalculateService(this.databasePath);
    }

    /**
     * ManifestService and CardDiscountService receive the manager itself rather than the path,
     * unlike the other services here.
     */
    public ManifestService getManifestService() {
        return new ManifestService(this);
    }

    public DatabaseService getDatabaseService() {
        return new DatabaseService(this.databasePath);
    }

    public BookInfoService getBookInfoService() {
        return new BookInfoService(this.databasePath);
    }

    public PermissionService getPermissionService() {
        return new PermissionService(this.databasePath);
    }

    public ContactsService getContactsService() {
        return new ContactsService(this.databasePath);
    }

    public CardDiscountService getCardDiscountService() {
        return new CardDiscountService(this);
    }

    public WarehouseService getWarehouseService() {
        return new WarehouseService(this.databasePath);
    }

    public DiningTableService getDiningTableService() {
        return new DiningTableService(this.databasePath);
    }

    public TableUsageService getTableUsageService() {
        return new TableUsageService(this.databasePath);
    }

    public PartitionService getPartitionService() {
        return new PartitionService(this.databasePath);
    }

    public PrinterInfoService getPrinterInfoService() {
        return new PrinterInfoService(this.databasePath);
    }

    // 以下为调用方使用的名称
    public SKUService getSKUService() {
        return getSkuService();
    }

    public PermissionService getBookMemberService() {
        return getPermissionService();
    }

    public BookInfoService getBookService() {
        return getBookInfoService();
    }

    public BookInfoService getBookSyncRoutes() {
        return getBookInfoService();
    }

    @Nullable
    public BookMember getCurrentBookMember() {
        return getBookMember();
    }

    /**
     * Builds a new PermissionService and queries all members on every call; the count is not
     * cached.
     */
    public int getBookMemberCount() {
        return getPermissionService().queryAllMembers().length;
    }

    public BookInfoService getShopService() {
        return getBookInfoService();
    }

    public ImageService getImageService() {
        return new ImageService(this.databasePath);
    }
}
