package com.melvaren.lib.modservice.provider;

import android.content.Context;
import android.net.Uri;

import com.melvaren.lib.modservice.parser.ChangeTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The uris of MMRContentProvider. Every helper takes the package name; the authority is derived
 * from it, so the provider works under whatever application id it is packaged into.
 */
public final class ProviderContract {

    private ProviderContract() {
    }

    public static String getAuthority(String packageName) {
        return packageName + ".provider";
    }

    /** content://authority/ (ends with "/", callers append paths as text) */
    static Uri base(String packageName) {
        return Uri.parse("content://" + getAuthority(packageName) + "/");
    }

    static Uri uri(String packageName, String path) {
        return Uri.parse("content://" + getAuthority(packageName) + "/" + path);
    }

    /** 通知所有数据观察者 */
    public static void notifyDataChanged(Context context) {
        context.getContentResolver().notifyChange(base(context.getPackageName()), null);
    }

    public static void notifyChanged(Context context) {
        notifyDataChanged(context);
    }

    /** 数据库已清空，通知所有观察者重新加载 */
    public static void clearDatabase(Context context) {
        ChangeTracker.markChanged(ChangeTracker.MANIFEST | ChangeTracker.SETTING);
        notifyDataChanged(context);
    }

    /** 本地数据已改，记下待同步的改动并通知观察者 */
    public static void requestRemoteSync(Context context) {
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        notifyDataChanged(context);
    }

    public static final class ProviderUris {
        public static Uri getContentUri(String p) { return uri(p, "warehouses"); }
        public static Uri buildUri(String p) { return uri(p, "warehouses"); }
        public static Uri getItemBaseUri(String p) { return uri(p, "warehouse/id"); }
    }

    public static final class WarehouseUris {
        public static Uri getContentUri(String p) { return uri(p, "warehouses"); }
    }

    public static final class CategoryUris {
        public static Uri categoriesUri(String p) { return uri(p, "categories"); }
        public static Uri getCategoriesUri(String p) { return uri(p, "categories"); }
        public static Uri categoryIdUri(String p) { return uri(p, "categories"); }
    }

    public static final class CategoryUriProvider {
        public static Uri getContentUri(String p) { return uri(p, "categories"); }
        public static Uri getDeleteUri(String p) { return uri(p, "categories/uuid"); }
    }

    public static final class CategoryProviderUris {
        public static Uri getContentUri(String p) { return uri(p, "categories"); }
    }

    public static final class ProductCategories {
        public static Uri getContentUri(String p) { return uri(p, "categories"); }
    }

    public static final class category {
        public static Uri getCategoryUri(String p) { return uri(p, "categories"); }
    }

    public static final class ContactUris {
        public static Uri getContentUri(String p) { return uri(p, "contacts"); }
        public static Uri contactsUri(String p) { return uri(p, "contacts"); }
        public static Uri getContactsUri(String p) { return uri(p, "contacts"); }
        public static Uri contactIdUri(String p) { return uri(p, "contacts"); }
        public static Uri contactUuidUri(String p) { return uri(p, "contacts/uuid"); }
        public static Uri getContactUri(String p) { return uri(p, "contacts/uuid"); }
        public static Uri getDeleteUri(String p) { return uri(p, "contacts/uuid"); }
        public static Uri contactUriPrefix(String p) { return uri(p, "contacts/uuid/"); }
        public static Uri forPackage(String p) { return uri(p, "contacts"); }
    }

    public static final class ProductUriProvider {
        public static Uri getContentUri(String p) { return uri(p, "products"); }
        public static Uri getProductsUri(String p) { return uri(p, "products"); }
        public static Uri getProductDetailUri(String p) { return uri(p, "products/detail"); }
        public static Uri getProductQueryUri(String p) { return uri(p, "products/query"); }
        public static Uri getProductGroupUri(String p) { return uri(p, "products/group"); }
        public static Uri getSoldOutUri(String p) { return uri(p, "products/soldOut"); }
        public static Uri getProductUri(String p) { return uri(p, "product/"); }
        public static Uri productUri(String p) { return uri(p, "product"); }
        public static Uri getProductItemUri(String p) { return uri(p, "productItems/"); }
        public static Uri getProductUnitsUri(String p) { return uri(p, "productUnits"); }
        public static Uri getBomUri(String p) { return uri(p, "boms"); }
        public static Uri getBeginningInventoryUri(String p) { return uri(p, "beginningInventory"); }
        public static Uri getCuisinesUri(String p) { return uri(p, "cuisines"); }
        public static Uri getAllCuisinesUri(String p) { return uri(p, "cuisines/all"); }
        public static Uri getCuisineDetailUri(String p) { return uri(p, "cuisines/detail"); }
        public static Uri getCuisineUri(String p) { return uri(p, "cuisine/"); }
        public static Uri cuisineUri(String p) { return uri(p, "cuisine"); }
        public static Uri buildAccountUri(String p) { return uri(p, "account"); }
    }

    public static final class ProductUris {
        public static Uri getContentUri(String p) { return uri(p, "products"); }
    }

    public static final class Inventory {
        public static Uri getContentUri(String p) { return uri(p, "inventory"); }
    }

    public static final class InventoryProviderUris {
        public static Uri getContentUri(String p) { return uri(p, "inventory"); }
    }

    public static final class UnitUris {
        public static Uri getContentUri(String p) { return uri(p, "units"); }
        public static Uri getUnitsUri(String p) { return uri(p, "units"); }
    }

    public static final class SkuTypes {
        public static Uri getContentUri(String p) { return uri(p, "skuTypes"); }
        public static Uri getDeleteUri(String p) { return uri(p, "skuTypes"); }
    }

    public static final class SKUTypes {
        public static Uri getContentUri(String p) { return uri(p, "skuTypes"); }
    }

    public static final class SkuTypeUris {
        public static Uri getSkuTypesUri(String p) { return uri(p, "skuTypes"); }
    }

    public static final class SKUValues {
        public static Uri getUriPrefix(String p) { return uri(p, "skuValues/"); }
    }

    public static final class Sku {
        public static Uri getUriPrefix(String p) { return uri(p, "sku/"); }
    }

    public static final class SkuUriProvider {
        public static Uri getSkuUri(String p) { return uri(p, "sku/"); }
        public static Uri getSkuValueUri(String p) { return uri(p, "skuValues/"); }
    }

    public static final class SkuProviderUris {
        public static Uri getSkuUri(String p) { return uri(p, "sku/"); }
    }

    public static final class ManifestUris {
        public static Uri getContentUri(String p) { return uri(p, "manifests"); }
        public static Uri buildUri(String p) { return uri(p, "manifests"); }
        public static Uri getNotifyUri(String p) { return uri(p, "manifests"); }
        public static Uri getManifestUri(String p) { return uri(p, "manifests/page"); }
        public static Uri getAwaitPayManifestUri(String p) { return uri(p, "manifests/awaitPay"); }
        public static Uri getDetailUri(String p) { return uri(p, "manifests/detail"); }
        public static Uri forManifest(String p, String manifestId) {
            return uri(p, "manifests/stash/" + Uri.encode(manifestId));
        }
        public static Uri stashCount(String p) { return uri(p, "manifests/stashCount"); }
        public static Uri stashList(String p) { return uri(p, "manifests/stash"); }
        public static Uri getArApCheckUri(String p) { return uri(p, "manifests/arapCheck"); }
        public static Uri getAccountTransactionUri(String p) { return uri(p, "accountTransactions"); }
        public static Uri getOtherCashUri(String p) { return uri(p, "accountTransactions/otherCash"); }
        public static Uri buildAccountsUri(String p) { return uri(p, "account"); }
        /** Announces balance changes: under the manifests uri, which the balance cursors watch (CalculateProvider). */
        public static Uri buildBalanceUri(String p) { return uri(p, "manifests/accountBalance"); }
        public static Uri receivableUri(String p) { return uri(p, "manifests/receivable"); }
        public static Uri getReceivableUri(String p) { return uri(p, "manifests/receivable"); }
        public static Uri payableUri(String p) { return uri(p, "manifests/payable"); }
        public static Uri getPayableUri(String p) { return uri(p, "manifests/payable"); }
        public static Uri getCardBalanceUri(String p) { return uri(p, "cards/balance"); }
        public static Uri getStoredValueUri(String p) { return uri(p, "cards/balance"); }
        public static Uri getCardManifestUri(String p) { return uri(p, "cards/manifest"); }
        public static Uri getCardUri(String p) { return uri(p, "cards/manifest"); }
    }

    public static final class TransactionUris {
        public static Uri getNotifyUri(String p) { return uri(p, "transactions"); }
    }

    public static final class DebtUris {
        public static Uri getContentUri(String p) { return uri(p, "counterParties"); }
        public static Uri getBalanceUri(String p) { return uri(p, "calculate/accountBalance"); }
        public static Uri receivableUri(String p) { return uri(p, "counterPartyAR"); }
        public static Uri payableUri(String p) { return uri(p, "counterPartyAP"); }
    }

    public static final class CashBox {
        public static Uri getContentUri(String p) { return uri(p, "cashBox"); }
        public static Uri buildUri(String p) { return uri(p, "cashBox"); }
        public static Uri getTransferUri(String p) { return uri(p, "account/transferAccount/"); }
        public static Uri getClearUri(String p) { return uri(p, "cashBox/clear"); }
    }

    public static final class CardDiscountUris {
        public static Uri getContentUri(String p) { return uri(p, "cardDiscount"); }
        public static Uri cardDiscountUri(String p) { return uri(p, "cardDiscount"); }
    }

    public static final class TableUris {
        public static Uri getTypesUri(String p) { return uri(p, "tableTypes"); }
        public static Uri getTypeUri(String p) { return uri(p, "tableTypes"); }
        public static Uri getRegionsUri(String p) { return uri(p, "tableRegions"); }
        public static Uri getRegionUri(String p) { return uri(p, "tableRegions"); }
        public static Uri getTablesUri(String p) { return uri(p, "diningTables"); }
        public static Uri getTableUri(String p) { return uri(p, "diningTables"); }
    }

    public static final class TableUsageUris {
        public static Uri getContentUri(String p) { return uri(p, "tableUsages"); }
        public static Uri getNotifyUri(String p) { return uri(p, "tableUsages"); }
        public static Uri getTableUsagesUri(String p) { return uri(p, "tableUsages"); }
        public static Uri getTableUsageUri(String p, String manifestId) {
            return uri(p, "tableUsages/manifest/" + Uri.encode(manifestId));
        }
    }

    public static final class Roles {
        public static Uri getContentUri(String p) { return uri(p, "roles"); }
        public static Uri getRoleUri(String p) { return uri(p, "roles"); }
    }

    public static final class BookMemberUris {
        public static Uri buildMembersUri(String p) { return uri(p, "bookMembers"); }
        public static Uri getBookMembersUri(String p) { return uri(p, "bookMembers"); }
        public static Uri buildMemberUri(String p) { return uri(p, "bookMembers"); }
        public static Uri getBookMemberUri(String p) { return uri(p, "bookMembers/userId"); }
        public static Uri getCashRegisterUri(String p) { return uri(p, "cashRegisters"); }
    }

    public static final class BookMembers {
        public static Uri getContentUri(String p) { return uri(p, "bookMembers"); }
        public static Uri getUserUri(String p) { return uri(p, "bookMembers/userId"); }
    }

    public static final class BookProviderUris {
        public static Uri getContentUri(String p) { return uri(p, "bookInfo"); }
        public static Uri buildUri(String p) { return uri(p, "bookInfo"); }
        public static Uri getBookUri(String p) { return uri(p, "bookInfo"); }
        public static Uri getBookTargetUri(String p, String path) { return uri(p, path); }
    }

    public static final class UserUris {
        public static Uri getContentUri(String p) { return uri(p, "user"); }
        public static Uri getUri(String p) { return uri(p, "user"); }

        public static final class AccountBookUris {
            public static Uri getContentUri(String p) { return uri(p, "accountBooks"); }
            public static Uri buildAccountBookUri(String p) { return uri(p, "accountBooks"); }
        }
    }

    public static final class AccountBook {
        public static Uri getUri(String p) { return uri(p, "accountBooks"); }
    }

    public static final class Printer {
        public static Uri buildNotifyUri(String p) { return uri(p, "printer"); }
    }

    public static final class printer {
        public static Uri getPrinterUri(String p) { return uri(p, "printer"); }
        public static Uri getTemplateUri(String p) { return uri(p, "printer/template"); }
        /** PrinterProvider reads the maker at segment 2, the model at 3 and the mac at 4. */
        public static Uri getActiveInfoUri(String p, String mac, String company, String model) {
            return uri(p, "printer/activeinfo/" + Uri.encode(company) + "/" + Uri.encode(model) + "/" + Uri.encode(mac));
        }
    }

    public static final class Calculate {
        public static final String[] purchaseShipmentColumns = {"mountRecordCount", "amountDate", "amountCash",
                "categoryRecordCount", "categoryName", "categoryNum", "categoryCash",
                "productRecordCount", "productName", "productNum", "productCash", "productUnitName",
                "productUnitDigits", "totalAmount"};
        public static final String[] profitColumns = {"mountRecordCount", "amountDate", "amountCash",
                "amountProfit", "amountProfitRate", "categoryRecordCount", "categoryName", "categoryCash",
                "categoryProfit", "categoryProfitRate", "productRecordCount", "productName", "productCash",
                "productProfit", "productProfitRate", "totalAmount", "totalProfitRate"};
        public static final String[] bookMemberColumns = {"bookMemberReport", "operator", "workBeginTime"};

        public static Uri getBaseUri(String p) { return base(p); }
        public static Uri getContentUri(String p) { return base(p); }
        public static Uri getManageInfoUri(String p) { return uri(p, "calculate/manageInfo"); }

        /** 时间段作为查询参数附在报表路径之后 */
        public static String getTimeRangePath(long beginInSecond, long endInSecond) {
            return "?beginning_date_in_second=" + beginInSecond + "&ending_date_in_second=" + endInSecond;
        }

        public static Map<String, Long> getDateRange(Uri uri) {
            Map<String, Long> range = new HashMap<>();
            for (String key : new String[]{"beginning_date_in_second", "ending_date_in_second"}) {
                String value = uri.getQueryParameter(key);
                if (value != null) {
                    try {
                        range.put(key, Long.parseLong(value));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return range;
        }
    }
}
