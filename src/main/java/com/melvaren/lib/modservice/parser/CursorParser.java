/*
 * Turns Android Cursor rows into model objects, parsing JSON-text columns with fastjson. Some
 * readers take only the first row and parse one column that holds a whole JSON array or object.
 * Others walk every row and build one object per row, either from named columns or from a per-row
 * JSON object. The private hasRows check rejects only a null cursor and rewinds to before row 0,
 * so moveToNext loops start at the first row. The class keeps no fields; the cursor position is
 * the only shared state, each reader sets it itself, and none closes the cursor.
 */
package com.melvaren.lib.modservice.parser;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Bom;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.bean.AccountSummary;
import com.melvaren.useragent.bean.PrintTemplate;
import com.melvaren.useragent.result.CloudPrinterActiveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Used only through its static methods. Depending on the reader, empty input gives an empty list,
 * a default object, null or -1, so callers must check which case applies.
 */
public class CursorParser {

    /**
     * Reads the whole list from a JSON array stored in the countManifest column of the first row,
     * and ignores later rows. The result is an empty list when the cursor is null, has no rows or
     * lacks the column.
     */
    public static List<CountManifest> getCountManifests(Cursor cursor) {
        List<CountManifest> list = new ArrayList<>();
        // hasRows succeeds for any non-null cursor, even one with zero rows, so emptiness is
        // detected by moveToFirst below rather than here.
        if (!hasRows(cursor)) {
            return list;
        }

        // getColumnIndex gives -1 for an absent column; that check and a failed moveToFirst both
        // leave the initial empty list in place.
        int countManifestIndex = cursor.getColumnIndex("countManifest");
        if (countManifestIndex != -1 && cursor.moveToFirst()) {
            list = JSONObject.parseArray(cursor.getString(countManifestIndex), CountManifest.class);
        }
        return list;
    }

    /**
     * Builds the manage info from a JSON object in the manageInfo column of the first row. When a
     * row exists, the parsed object replaces the default outright, so the default's index value
     * does not carry over into the result.
     */
    public static ManageInfo getManageInfo(Cursor cursor) {
        // 没有数据时返回经营指数为350的默认对象
        ManageInfo manageInfo = new ManageInfo();
        manageInfo.setManageIndex(350.0);
        if (cursor == null || !cursor.moveToFirst()) {
            return manageInfo;
        }

        // There is no -1 check here, so this reader expects the manageInfo column to exist
        // whenever a row does.
        int index = cursor.getColumnIndex("manageInfo");
        manageInfo = JSONObject.parseObject(cursor.getString(index), ManageInfo.class);
        return manageInfo;
    }

    /**
     * 店铺货仓
     *
     * @param cursor cursor
     * @return 存在cursor则为货仓列表，否则返回空列表
     */
    public static List<Warehouse> getWarehouses(Cursor cursor) {
        // The warehouse list is one JSON array in the warehouse column of the first row, and
        // further rows are never read. Null or empty cursors give the empty list created here.
        List<Warehouse> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }

        int index = cursor.getColumnIndex("warehouse");
        list = JSONArray.parseArray(cursor.getString(index), Warehouse.class);
        return list;
    }

    /**
     * 桌台类型
     *
     * @param cursor cursor
     * @return 存在cursor则为桌台类型列表，否则返回空列表
     */
    public static List<TableType> getTableTypes(Cursor cursor) {
        // Same first-row layout as the warehouse reader, using the tableType column.
        List<TableType> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        int index = cursor.getColumnIndex("tableType");
        list = JSONArray.parseArray(cursor.getString(index), TableType.class);
        return list;
    }

    /**
     * 桌台区域
     *
     * @param cursor cursor
     * @return 存在cursor则为桌台区域列表，否则返回空列表
     */
    public static List<TableRegion> getTableRegions(Cursor cursor) {
        // Same first-row layout, taken from the tableRegion column; a null or empty cursor keeps
        // this empty list.
        List<TableRegion> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }

        int index = cursor.getColumnIndex("tableRegion");
        list = JSONArray.parseArray(cursor.getString(index), TableRegion.class);
        return list;

    }

    /**
     * 桌台
     *
     * @param cursor cursor
     * @return 存在cursor则为桌台列表，否则返回空列表
     */
    public static List<DiningTable> getDiningTables(Cursor cursor) {
        // Same first-row layout, taken from the diningTable column.
        List<DiningTable> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }

        int index = cursor.getColumnIndex("diningTable");
        list = JSONArray.parseArray(cursor.getString(index), DiningTable.class);
        return list;
    }

    /**
     * Unlike the first-row readers, each row here holds one TableUsage as a JSON object, and the
     * list keeps row order. For a cursor of 3 rows, hasRows rewinds to -1, moveToNext visits
     * positions 0, 1 and 2, and the list ends with 3 entries.
     */
    public static List<TableUsage> getTableUsages(Cursor cursor) {
        List<TableUsage> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        // The column index is looked up once before the loop, since it does not change between
        // rows.
        int index = cursor.getColumnIndex("tableUsage");
        while (cursor.moveToNext()) {
            list.add(JSONObject.parseObject(cursor.getString(index), TableUsage.class));
        }
        return list;
    }

    /**
     * An empty InventoryReport is returned for a null or empty cursor, so that path never gives
     * null; with a row, the parsed report replaces it.
     */
    public static InventoryReport getInventoryReport(Cursor cursor) {
        InventoryReport report = new InventoryReport();
        if (cursor == null || !cursor.moveToFirst()) {
            return report;
        }

        int index = cursor.getColumnIndex("inventoryReport");
        report = JSONObject.parseObject(cursor.getString(index), InventoryReport.class);
        return report;
    }

    /**
     * Reads the column named exactly Account, with a capital A, from the first row as a JSON
     * array.
     */
    public static List<Account> getAccounts(Cursor cursor) {
        List<Account> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }

        int index = cursor.getColumnIndex("Account");
        list = JSONArray.parseArray(cursor.getString(index), Account.class);
        return list;
    }

    /**
     * Everything comes from the first row: two numeric columns and one JSON array column. The
     * empty summary created here is returned untouched when the cursor is null or has no rows.
     */
    public static AccountSummary getAccountTransactionSummary(Cursor cursor) {
        AccountSummary summary = new AccountSummary();

        if (cursor == null || !cursor.moveToFirst()) {
            return summary;
        }
        int inAmountColumnIndex = cursor.getColumnIndex("inAmount");
        int outAmountColumnIndex = cursor.getColumnIndex("outAmount");
        int accountTransactionColumnIndex = cursor.getColumnIndex("accountTransaction");
        // The inAmount column fills the summary's amount and the outAmount column fills its
        // discount. For a row with inAmount 120.5 and outAmount 20, amount becomes 120.5 and
        // discount becomes 20.
        double amount = cursor.getDouble(inAmountColumnIndex);
        double discount = cursor.getDouble(outAmountColumnIndex);
        // The transactions list is parsed from the accountTransaction JSON array and assigned
        // directly to the new summary.
        List<AccountTransaction> transactions = JSONArray.parseArray(cursor.getString(accountTransactionColumnIndex),
                AccountTransaction.class);
        summary.amount = amount;
        summary.discount = discount;
        summary.transactions = transactions;
        return summary;
    }

    /**
     * Reads a first-row JSON array from the printer column. The -1 check makes a missing column
     * give the empty list instead of a read at index -1.
     */
    public static List<PrinterInfo> getPrinters(Cursor cursor) {
        List<PrinterInfo> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int printerColumnIndex = cursor.getColumnIndex("printer");
        if (printerColumnIndex != -1 && cursor.moveToFirst()) {
            list = JSONObject.parseArray(cursor.getString(printerColumnIndex), PrinterInfo.class);
        }
        return list;
    }

    /**
     * Same shape as the printer reader, from the template column.
     */
    public static List<PrintTemplate> getPrintTemplates(Cursor cursor) {
        List<PrintTemplate> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int templateColumnIndex = cursor.getColumnIndex("template");
        if (templateColumnIndex != -1 && cursor.moveToFirst()) {
            list = JSONObject.parseArray(cursor.getString(templateColumnIndex), PrintTemplate.class);
        }
        return list;
    }

    /**
     * Returns -1 when there is nothing to read: a null cursor, no rows or no templateVersion
     * column. Otherwise it returns the integer in the first row, so a row holding 7 yields 7.
     */
    public static int getTemplateVersion(Cursor cursor) {
        int version = -1;
        if (!hasRows(cursor)) {
            return version;
        }

        int printerColumnIndex = cursor.getColumnIndex("templateVersion");
        if (printerColumnIndex != -1 && cursor.moveToFirst()) {
            version = cursor.getInt(printerColumnIndex);
        }
        return version;
    }

    //--------------------------------------------BOM--------------------------------------------

    public static List<Bom> getBoms(Cursor cursor) {
        // Reads a first-row JSON array from the bom column, with the same null, empty and
        // missing-column cases as the other first-row readers.
        List<Bom> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int bomColumnIndex = cursor.getColumnIndex("bom");
        if (bomColumnIndex != -1 && cursor.moveToFirst()) {
            list = JSONObject.parseArray(cursor.getString(bomColumnIndex), Bom.class);
        }
        return list;
    }

    //--------------------------------------------通用方法--------------------------------------------

    /**
     * 判断cursor是否存在，存在则将游标重置到第一条数据之前。
     *
     * @param cursor 需要判断的cursor
     * @return 存在cursor则返回true，否则返回false。
     */
    private static boolean hasRows(Cursor cursor) {
        // Returns false only for a null cursor. A cursor with zero rows still returns true, so
        // callers detect emptiness when moveToNext or moveToFirst fails.
        if (cursor != null) {
            // 将游标定位到-1这样可以保证第一次调用moveToNext()时游标位于index为0的数据。
            cursor.moveToPosition(-1);
            return true;
        }
        return false;
    }

    /**
     * 用户信息
     */
    public static UserInfo getUserInfo(Cursor cursor) {
        // Reads one user from the first row, column by column; later rows are ignored.
        UserInfo userInfo = new UserInfo();

        if (!hasRows(cursor)) {
            // cursor为null则返回默认对象
            return userInfo;
        }

        // All ten indices are looked up before moving, since column positions are the same for
        // every row.
        int displayNameColumnIndex = cursor.getColumnIndex("displayName");
        int isLoginColumnIndex = cursor.getColumnIndex("isLogin");
        int userIdColumnIndex = cursor.getColumnIndex("userId");
        int tokenColumnIndex = cursor.getColumnIndex("token");
        int nicknameColumnIndex = cursor.getColumnIndex("nickname");
        int phoneColumnIndex = cursor.getColumnIndex("phone");
        int emailColumnIndex = cursor.getColumnIndex("email");
        int avatarUrlColumnIndex = cursor.getColumnIndex("avatarUrl");
        int cityColumnIndex = cursor.getColumnIndex("city");
        int jobColumnIndex = cursor.getColumnIndex("job");

        // With zero rows this test fails, and the default UserInfo comes back with none of its
        // fields set here.
        if (cursor.moveToFirst()) {
            userInfo.setDisplayName(cursor.getString(displayNameColumnIndex));
            // isLogin is stored as text and read with Boolean.parseBoolean. That gives true only
            // for the word true in any letter case; any other text, or a null value, gives false.
            userInfo.setIsLogin(Boolean.parseBoolean(cursor.getString(isLoginColumnIndex)));
            userInfo.setNickname(cursor.getString(nicknameColumnIndex));
            userInfo.setUserId(cursor.getString(userIdColumnIndex));
            userInfo.setToken(cursor.getString(tokenColumnIndex));
            userInfo.setPhone(cursor.getString(phoneColumnIndex));
            userInfo.setEmail(cursor.getString(emailColumnIndex));
            userInfo.setAvatarUrl(cursor.getString(avatarUrlColumnIndex));
            userInfo.setCity(cursor.getString(cityColumnIndex));
            userInfo.setJob(cursor.getString(jobColumnIndex));
        }
        return userInfo;
    }

    /**
     * 账本
     *
     * @return 存在cursor则为账本信息列表，否则返回空列表
     */
    public static List<AccountBooksInfo> getAccountBooksInfos(Cursor cursor) {
        // Builds one AccountBooksInfo per row from plain columns, plus a nested BookInfo parsed
        // from the JSON object in that row's bookInfo column.
        List<AccountBooksInfo> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int accountBooksIdIndex = cursor.getColumnIndex("accountBooksId");
        int accountBooksNameIndex = cursor.getColumnIndex("accountBooksName");
        int roleUUIDIndex = cursor.getColumnIndex("roleUUID");
        int uriIndex = cursor.getColumnIndex("accountBooksUri");
        int statusIndex = cursor.getColumnIndex("status");
        int interHostIndex = cursor.getColumnIndex("interHost");
        int bookInfoIndex = cursor.getColumnIndex("bookInfo");

        while (cursor.moveToNext()) {
            AccountBooksInfo booksInfo = new AccountBooksInfo();
            booksInfo.setAccountBooksId(cursor.getString(accountBooksIdIndex));
            booksInfo.setAccountBookName(cursor.getString(accountBooksNameIndex));
            booksInfo.setRoleUUID(cursor.getString(roleUUIDIndex));
            booksInfo.setAccountBooksUri(cursor.getString(uriIndex));
            // status is read as an integer, while the other plain columns are read as strings.
            booksInfo.setStatus(cursor.getInt(statusIndex));
            booksInfo.setInterHost(cursor.getString(interHostIndex));
            // The bookInfo JSON is parsed per row, so each book carries its own BookInfo object.
            booksInfo.setBookInfo(JSONObject.parseObject(cursor.getString(bookInfoIndex), BookInfo.class));
            list.add(booksInfo);
        }
        return list;
    }

    /**
     * 计量单位
     *
     * @return 存在cursor则为计量单位列表，否则返回空列表。
     */
    public static List<Unit> getUnits(Cursor cursor) {
        // Builds one Unit per row, field by field. decimalDigits and sortIndex are read as
        // integers and the other columns as strings.
        List<Unit> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int uuidIndex = cursor.getColumnIndex("uuid");
        int decimalDigitsIndex = cursor.getColumnIndex("decimalDigits");
        int nameIndex = cursor.getColumnIndex("name");
        int memoIndex = cursor.getColumnIndex("memo");
        int propertyIndex = cursor.getColumnIndex("property");
        int sortIndexIndex = cursor.getColumnIndex("sortIndex");

        Unit unit;
        // The loop relies on hasRows having rewound to -1, so the first moveToNext lands on row 0
        // and no row is skipped.
        while (cursor.moveToNext()) {
            unit = new Unit();
            unit.setUuid(cursor.getString(uuidIndex));
            unit.setDecimalDigits(cursor.getInt(decimalDigitsIndex));
            unit.setName(cursor.getString(nameIndex));
            unit.setMemo(cursor.getString(memoIndex));
            unit.setProperty(cursor.getString(propertyIndex));
            unit.setSortIndex(cursor.getInt(sortIndexIndex));
            list.add(unit);
        }
        return list;
    }

    /**
     * 类别
     *
     * @return 存在cursor则为类别列表，否则返回空列表。
     */
    public static List<Category> getCategories(Cursor cursor) {
        // Builds one Category per row, with the same column layout as units minus decimalDigits.
        List<Category> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int uuidIndex = cursor.getColumnIndex("uuid");
        int nameIndex = cursor.getColumnIndex("name");
        int memoIndex = cursor.getColumnIndex("memo");
        int propertyIndex = cursor.getColumnIndex("property");
        int sortIndexIndex = cursor.getColumnIndex("sortIndex");

        Category category;
        while (cursor.moveToNext()) {
            category = new Category();
            category.setUuid(cursor.getString(uuidIndex));
            category.setName(cursor.getString(nameIndex));
            category.setMemo(cursor.getString(memoIndex));
            category.setProperty(cursor.getString(propertyIndex));
            category.setSortIndex(cursor.getInt(sortIndexIndex));
            list.add(category);
        }
        return list;
    }

    /**
     * Manifest
     *
     * @param cursor cursor
     * @return 存在cursor则为Manifest列表，否则返回空列表。
     */
    public static List<Manifest> getManifests(Cursor cursor) {
        // Each row holds one Manifest as a JSON object in the manifest column, and the list keeps
        // row order.
        List<Manifest> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int index = cursor.getColumnIndex("manifest");
        while (cursor.moveToNext()) {
            Manifest manifest = JSONObject.parseObject(cursor.getString(index), Manifest.class);
            list.add(manifest);
        }
        return list;
    }

    /**
     * 账户余额
     *
     * @param cursor cursor
     * @return 存在cursor则为账户余额列表，否则返回空列表
     */
    public static List<AccountBalance> getAccountBalances(Cursor cursor) {
        // Builds one AccountBalance per row, copying the parent name and UUID columns alongside
        // the account's own.
        List<AccountBalance> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int accountNameColumIndex = cursor.getColumnIndex("accountName");
        int accountUUIDColumIndex = cursor.getColumnIndex("accountUUID");
        int accountParentNameColumIndex = cursor.getColumnIndex("accountParentName");
        int accountParentUUIDColumIndex = cursor.getColumnIndex("accountParentUUID");
        int accountCodeColumIndex = cursor.getColumnIndex("accountCode");
        int accountBalanceColumIndex = cursor.getColumnIndex("balance");

        while (cursor.moveToNext()) {
            AccountBalance accountBalance = new AccountBalance();
            accountBalance.setAccountName(cursor.getString(accountNameColumIndex));
            accountBalance.setAccountUUID(cursor.getString(accountUUIDColumIndex));
            accountBalance.setAccountParentName(cursor.getString(accountParentNameColumIndex));
            accountBalance.setAccountParentUUID(cursor.getString(accountParentUUIDColumIndex));
            // accountCode is assigned straight to the field rather than through a setter, and the
            // balance below is read as a double.
            accountBalance.accountCode = cursor.getString(accountCodeColumIndex);
            accountBalance.setBalance(cursor.getDouble(accountBalanceColumIndex));
            list.add(accountBalance);
        }

        return list;
    }

    /**
     * 期初库存信息
     *
     * @param cursor cursor
     * @return 存在cursor则为期初库存信息列表，否则返回空列表
     */
    public static List<BeginningInventoryInfo> getBeginningInventoryInfos(Cursor cursor) {
        // Reads a first-row JSON array from the beginningInventoryInfoList column.
        List<BeginningInventoryInfo> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int beginningInventoryInfoColumnIndex = cursor.getColumnIndex("beginningInventoryInfoList");
        if (beginningInventoryInfoColumnIndex != -1 && cursor.moveToFirst()) {
            list = JSONArray.parseArray(cursor.getString(beginningInventoryInfoColumnIndex), BeginningInventoryInfo.class);
        }
        return list;
    }

    /**
     * 进出货统计报表
     *
     * @param cursor cursor
     * @return 缺少所需列时返回null，否则为解析出的报表
     */
    public static PurchaseShipmentReport getPurchaseShipmentReport(Cursor cursor) {
        PurchaseShipmentReport shipmentReport = null;
        // There is no null check, so a null cursor throws here. The counts and the total below are
        // read from the row this lands on, so the first row must carry them. With zero rows (a
        // period with no manifests) there is no report: null.
        if (!cursor.moveToFirst()) return null;
        // Each section has its own count column so the arrays below can be sized before any data
        // row is read. Column names are matched exactly as written.
        int amountCountColumnIndex = cursor.getColumnIndex("mountRecordCount");
        int amountTimeColumnIndex = cursor.getColumnIndex("amountDate");
        int amountCashColumnIndex = cursor.getColumnIndex("amountCash");
        int categoryCountColumnIndex = cursor.getColumnIndex("categoryRecordCount");
        int categoryNameColumnIndex = cursor.getColumnIndex("categoryName");
        int categoryNumColumnIndex = cursor.getColumnIndex("categoryNum");
        int categoryCashColumnIndex = cursor.getColumnIndex("categoryCash");
        int productCountColumnIndex = cursor.getColumnIndex("productRecordCount");
        int productNameColumnIndex = cursor.getColumnIndex("productName");
        int productNumColumnIndex = cursor.getColumnIndex("productNum");
        int productCashColumnIndex = cursor.getColumnIndex("productCash");
        int unitNameColumnIndex = cursor.getColumnIndex("productUnitName");
        int unitDigitsColumnIndex = cursor.getColumnIndex("productUnitDigits");
        int totalAmountColumnIndex = cursor.getColumnIndex("totalAmount");
        // If any column in this list is absent, the method returns null rather than a partly
        // filled report.
        if (amountCountColumnIndex < 0 ||
                amountTimeColumnIndex < 0 ||
                amountCashColumnIndex < 0 ||
                categoryCountColumnIndex < 0 ||
                categoryNameColumnIndex < 0 ||
                categoryNumColumnIndex < 0 ||
                categoryCashColumnIndex < 0 ||
                productCountColumnIndex < 0 ||
                productNameColumnIndex < 0 ||
                productNumColumnIndex < 0 ||
                productCashColumnIndex < 0 ||
                totalAmountColumnIndex < 0) {
            return null;
        }
        shipmentReport = new PurchaseShipmentReport();
        // The three counts come from the first row and size the three arrays independently. For
        // example, mountRecordCount 3, categoryRecordCount 2 and productRecordCount 5 give arrays
        // of lengths 3, 2 and 5. The same row's totalAmount becomes the report total.
        PurchaseShipmentReport.AmountReport[] amountReports = new PurchaseShipmentReport.AmountReport[cursor.getInt(amountCountColumnIndex)];
        shipmentReport.setAmountReports(amountReports);
        PurchaseShipmentReport.CategoryReport[] categoryReports = new PurchaseShipmentReport.CategoryReport[cursor.getInt(categoryCountColumnIndex)];
        shipmentReport.setCategoryReports(categoryReports);
        PurchaseShipmentReport.ProductReport[] productReports = new PurchaseShipmentReport.ProductReport[cursor.getInt(productCountColumnIndex)];
        shipmentReport.setProductReports(productReports);
        shipmentReport.setTotalAmount(cursor.getDouble(totalAmountColumnIndex));
        // moveToFirst left the cursor on row 0. Rewinding to -1 lets the loop's first moveToNext
        // read row 0 again, this time for its section data.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // The cursor position doubles as the index into every array, so row n feeds slot n of
            // each section whose array is long enough. With lengths 3, 2 and 5 over 5 rows, rows 0
            // to 2 fill amounts, rows 0 and 1 fill categories, and all 5 rows fill products. A
            // section whose count exceeds the row count keeps null in its trailing slots.
            int position = cursor.getPosition();
            if (amountReports.length > position) {
                PurchaseShipmentReport.AmountReport amountReport = new PurchaseShipmentReport.AmountReport();
                // Each amount entry takes a time as a long and a cash total as a double from the
                // same row.
                amountReport.setTime(cursor.getLong(amountTimeColumnIndex));
                amountReport.setTotalAmount(cursor.getDouble(amountCashColumnIndex));
                amountReports[position] = amountReport;
            }
            if (categoryReports.length > position) {
                PurchaseShipmentReport.CategoryReport categoryReport = new PurchaseShipmentReport.CategoryReport();
                categoryReport.setCategoryName(cursor.getString(categoryNameColumnIndex));
                categoryReport.setTotalCount(cursor.getInt(categoryNumColumnIndex));
                categoryReport.setTotalAmount(cursor.getDouble(categoryCashColumnIndex));
                categoryReports[position] = categoryReport;
            }
            if (productReports.length > position) {
                PurchaseShipmentReport.ProductReport productReport = new PurchaseShipmentReport.ProductReport();
                productReport.setProductName(cursor.getString(productNameColumnIndex));
                // Product quantity is read as a double while the category quantity above is an
                // int, so product counts can hold fractions; unit name and unit digits come from
                // the same row.
                productReport.setTotalCount(cursor.getDouble(productNumColumnIndex));
                productReport.setTotalAmount(cursor.getDouble(productCashColumnIndex));
                productReport.setUnitName(cursor.getString(unitNameColumnIndex));
                productReport.setUnitDigits(cursor.getInt(unitDigitsColumnIndex));
                productReports[position] = productReport;
            }
        }
        return shipmentReport;
    }

    /**
     * Uses the same row layout as the purchase-shipment reader, but each section carries profit
     * and profit-rate columns instead of quantities. The report also gets a total profit value and
     * a total profit rate.
     */
    public static ProfitReport getProfitReport(Cursor cursor) {
        ProfitReport profitReport = null;
        // There is no null check, so a null cursor throws here. The counts and both totals are
        // taken from the first row; with no rows there is no report: null.
        if (!cursor.moveToFirst()) return null;
        // Column names are matched exactly as written, including mountRecordCount for the amount
        // count.
        int amountCountColumnIndex = cursor.getColumnIndex("mountRecordCount");
        int amountTimeColumnIndex = cursor.getColumnIndex("amountDate");
        int amountCashColumnIndex = cursor.getColumnIndex("amountCash");
        int amountProfitColumnIndex = cursor.getColumnIndex("amountProfit");
        int amountProfitRateColumnIndex = cursor.getColumnIndex("amountProfitRate");
        int categoryCountColumnIndex = cursor.getColumnIndex("categoryRecordCount");
        int categoryNameColumnIndex = cursor.getColumnIndex("categoryName");
        int categoryCashColumnIndex = cursor.getColumnIndex("categoryCash");
        int categoryProfitColumnIndex = cursor.getColumnIndex("categoryProfit");
        int categoryProfitRateColumnIndex = cursor.getColumnIndex("categoryProfitRate");
        int productCountColumnIndex = cursor.getColumnIndex("productRecordCount");
        int productNameColumnIndex = cursor.getColumnIndex("productName");
        int productCashColumnIndex = cursor.getColumnIndex("productCash");
        int productProfitColumnIndex = cursor.getColumnIndex("productProfit");
        int productProfitRateColumnIndex = cursor.getColumnIndex("productProfitRate");
        int totalAmountColumnIndex = cursor.getColumnIndex("totalAmount");
        int totalProfitRateColumnIndex = cursor.getColumnIndex("totalProfitRate");
        // A single missing column from this list makes the whole result null.
        if (amountCountColumnIndex < 0 ||
                amountTimeColumnIndex < 0 ||
                amountCashColumnIndex < 0 ||
                categoryCountColumnIndex < 0 ||
                categoryNameColumnIndex < 0 ||
                categoryCashColumnIndex < 0 ||
                productCountColumnIndex < 0 ||
                productNameColumnIndex < 0 ||
                productCashColumnIndex < 0 ||
                totalAmountColumnIndex < 0 ||
                amountProfitColumnIndex < 0 ||
                amountProfitRateColumnIndex < 0 ||
                categoryProfitColumnIndex < 0 ||
                categoryProfitRateColumnIndex < 0 ||
                productProfitColumnIndex < 0 ||
                productProfitRateColumnIndex < 0 ||
                totalProfitRateColumnIndex < 0) {
            return null;
        }
        profitReport = new ProfitReport();
        // Array sizes come from the first row's counts, exactly as in the purchase-shipment
        // reader.
        ProfitReport.AmountReport[] amountReports = new ProfitReport.AmountReport[cursor.getInt(amountCountColumnIndex)];
        profitReport.setAmountReports(amountReports);
        ProfitReport.CategoryReport[] categoryReports = new ProfitReport.CategoryReport[cursor.getInt(categoryCountColumnIndex)];
        profitReport.setCategoryReports(categoryReports);
        ProfitReport.ProductReport[] productReports = new ProfitReport.ProductReport[cursor.getInt(productCountColumnIndex)];
        profitReport.setProductReports(productReports);
        // The totalAmount column supplies the report's total profit value and totalProfitRate
        // supplies its rate; both come from the first row only.
        profitReport.setTotalProfitValue(cursor.getDouble(totalAmountColumnIndex));
        profitReport.setTotalProfitRate(cursor.getDouble(totalProfitRateColumnIndex));
        // Rewinds so the loop re-reads row 0 for section data after the counts were taken from it.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // The row position picks the array slot, and rows past a section's length are not
            // written to that section. With an amount count of 2 and 4 rows, only rows 0 and 1
            // produce amount entries.
            int position = cursor.getPosition();
            if (amountReports.length > position) {
                ProfitReport.AmountReport amountReport = new ProfitReport.AmountReport();
                amountReport.setTime(cursor.getLong(amountTimeColumnIndex));
                amountReport.setTotalAmount(cursor.getDouble(amountCashColumnIndex));
                amountReport.setTotalProfit(cursor.getDouble(amountProfitColumnIndex));
                amountReport.setProfitRate(cursor.getDouble(amountProfitRateColumnIndex));
                amountReports[position] = amountReport;
            }
            if (categoryReports.length > position) {
                ProfitReport.CategoryReport categoryReport = new ProfitReport.CategoryReport();
                categoryReport.setCategoryName(cursor.getString(categoryNameColumnIndex));
                categoryReport.setTotalAmount(cursor.getDouble(categoryCashColumnIndex));
                categoryReport.setTotalProfit(cursor.getDouble(categoryProfitColumnIndex));
                categoryReport.setProfitRate(cursor.getDouble(categoryProfitRateColumnIndex));
                categoryReports[position] = categoryReport;
            }
            if (productReports.length > position) {
                ProfitReport.ProductReport productReport = new ProfitReport.ProductReport();
                productReport.setProductName(cursor.getString(productNameColumnIndex));
                productReport.setTotalAmount(cursor.getDouble(productCashColumnIndex));
                productReport.setTotalProfit(cursor.getDouble(productProfitColumnIndex));
                productReport.setProfitRate(cursor.getDouble(productProfitRateColumnIndex));
                productReports[position] = productReport;
            }
        }
        return profitReport;
    }

    /**
     * Unlike getProduct, this returns null rather than a default object when the cursor is null or
     * empty.
     */
    public static BookInfo getBookInfo(Cursor cursor) {
        BookInfo bookInfo = null;
        if (cursor != null && cursor.moveToFirst()) {
            int bookInfoColumnIndex = cursor.getColumnIndex("bookInfo");
            // Only the first row is read; its bookInfo column holds one JSON object.
            bookInfo = JSONObject.parseObject(cursor.getString(bookInfoColumnIndex), BookInfo.class);
        }
        return bookInfo;
    }

    /**
     * Returns a zero-length array for a null cursor, so callers can iterate without a null test.
     */
    public static BookMember[] getBookMembers(Cursor cursor) {
        BookMember[] bookMembers;
        if (cursor == null) {
            bookMembers = new BookMember[0];
        } else {
            // move is relative to the current position, unlike the moveToPosition(-1) used by
            // hasRows. It steps back one row so that the loop's first moveToNext returns to the
            // current row. A cursor still before the first row stays there, and the loop starts at
            // row 0.
            cursor.move(-1);
            // The array holds one slot per row. With 4 rows it has length 4, and positions 0 to 3
            // fill slots 0 to 3.
            bookMembers = new BookMember[cursor.getCount()];
            int userIdIndex = cursor.getColumnIndex("userId");
            int avatarUrlIndex = cursor.getColumnIndex("avatarUrl");
            int nicknameIndex = cursor.getColumnIndex("nickname");
            int userRoleUUIDIndex = cursor.getColumnIndex("roleUUID");
            int phoneIndex = cursor.getColumnIndex("phone");
            int userProvinceIndex = cursor.getColumnIndex("province");
            int userCityIndex = cursor.getColumnIndex("city");
            int userRegionIndex = cursor.getColumnIndex("region");
            int userStreetIndex = cursor.getColumnIndex("street");
            int userSignatureIndex = cursor.getColumnIndex("signature");
            int generalRemarkIndex = cursor.getColumnIndex("remarks");
            int postIndex = cursor.getColumnIndex("post");
            int starIndex = cursor.getColumnIndex("star");
            int emailIndex = cursor.getColumnIndex("email");
            int extensionPhoneIndex = cursor.getColumnIndex("extensionPhone");
            int weixinIndex = cursor.getColumnIndex("weixin");
            int qqIndex = cursor.getColumnIndex("qq");
            int typeIndex = cursor.getColumnIndex("type");

            // Each field is a plain column; star and type are read as integers and everything else
            // as strings.
            while (cursor.moveToNext()) {
                BookMember bookMember = new BookMember();
                bookMember.setUserId(cursor.getString(userIdIndex));
                bookMember.setAvatarUrl(cursor.getString(avatarUrlIndex));
                bookMember.setNickname(cursor.getString(nicknameIndex));
                bookMember.setRoleUUID(cursor.getString(userRoleUUIDIndex));
                bookMember.setPhone(cursor.getString(phoneIndex));
                bookMember.setProvince(cursor.getString(userProvinceIndex));
                bookMember.setCity(cursor.getString(userCityIndex));
                bookMember.setRegion(cursor.getString(userRegionIndex));
                bookMember.setStreet(cursor.getString(userStreetIndex));
                bookMember.setSignature(cursor.getString(userSignatureIndex));
                bookMember.setRemarks(cursor.getString(generalRemarkIndex));
                bookMember.setPost(cursor.getString(postIndex));
                bookMember.setStar(cursor.getInt(starIndex));
                bookMember.setEmail(cursor.getString(emailIndex));
                bookMember.setExtensionPhone(cursor.getString(extensionPhoneIndex));
                bookMember.setWeixin(cursor.getString(weixinIndex));
                bookMember.setQq(cursor.getString(qqIndex));
                bookMember.setType(cursor.getInt(typeIndex));
                // Storing by getPosition keeps each member at its row's index, matching the array
                // sized from getCount.
                bookMembers[cursor.getPosition()] = bookMember;
            }
        }
        return bookMembers;
    }

    /**
     * A null cursor gives null here, not an empty array as in getBookMembers, so callers must test
     * for null.
     */
    public static Role[] getRoles(Cursor cursor) {
        Role[] roles = null;
        if (cursor != null) {
            cursor.move(-1);
            roles = new Role[cursor.getCount()];
            int roleIndex = cursor.getColumnIndex("role");
            Role role;
            while (cursor.moveToNext()) {
                // Each row holds one Role as a JSON object, stored at the slot matching its row
                // position.
                role = JSONObject.parseObject(cursor.getString(roleIndex), Role.class);
                roles[cursor.getPosition()] = role;
            }
        }
        return roles;
    }

    //----------------------------------------------SKU----------------------------------------------

    public static List<SKUType> getSkuTypes(Cursor cursor) {
        // The getCount check returns the empty list for both null and empty cursors before any
        // column lookup.
        List<SKUType> types = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            int uuidIndex = cursor.getColumnIndex("skuTypeUUID");
            int nameIndex = cursor.getColumnIndex("skuTypeName");
            int sortIndex = cursor.getColumnIndex("skuSortIndex");
            // Steps back one row from wherever the cursor is, so the loop's first moveToNext
            // returns to that same row. A cursor still before the first row stays there, and
            // reading begins at row 0.
            cursor.move(-1);
            SKUType skuType;
            while (cursor.moveToNext()) {
                skuType = new SKUType();
                // The SKU type UUID, name and sort index come from the skuType-prefixed columns,
                // with the sort index read as an integer.
                skuType.setSkuTypeUUID(cursor.getString(uuidIndex));
                skuType.setSkuTypeName(cursor.getString(nameIndex));
                skuType.setSkuSortIndex(cursor.getInt(sortIndex));
                types.add(skuType);
            }
        }
        return types;
    }

    public static List<SKUValue> getSkuValues(Cursor cursor) {
        List<SKUValue> values = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            // The value reader maps typeUUID to the SKU type UUID and valueUUID to the value's own
            // UUID. The type and value columns become the type and value text, all read as
            // strings.
            int uuidIndex = cursor.getColumnIndex("typeUUID");
            int valueUUIDIndex = cursor.getColumnIndex("valueUUID");
            int typeIndex = cursor.getColumnIndex("type");
            int valueIndex = cursor.getColumnIndex("value");
            SKUValue skuValue;
            cursor.move(-1);
            while (cursor.moveToNext()) {
                skuValue = new SKUValue();
                skuValue.setSkuTypeUUID(cursor.getString(uuidIndex));
                skuValue.setSkuValueUUID(cursor.getString(valueUUIDIndex));
                skuValue.setSkuType(cursor.getString(typeIndex));
                skuValue.setSkuValue(cursor.getString(valueIndex));
                values.add(skuValue);
            }
        }
        return values;
    }

    //----------------------------------------------商品----------------------------------------------


    public static Product getProduct(Cursor cursor) {
        // A fresh Product is returned when there is no row, so that path never gives null. With a
        // row, the product JSON object from the first row replaces it.
        Product product = new Product();
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("product");
            product = JSONObject.parseObject(cursor.getString(index), Product.class);
        }
        return product;
    }

    /**
     * Uses the same product column as getProduct, but here the column holds a JSON array read from
     * the first row.
     */
    public static List<Product> getProducts(Cursor cursor) {
        List<Product> products = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("product");
            products = JSONArray.parseArray(cursor.getString(index), Product.class);
        }
        return products;
    }

    /**
     * Same pattern as getProduct, for the cuisine column: a default object when there is no row,
     * otherwise the object parsed from the first row.
     */
    public static Cuisine getCuisine(Cursor cursor) {
        Cuisine cuisine = new Cuisine();
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("cuisine");
            cuisine = JSONObject.parseObject(cursor.getString(index), Cuisine.class);
        }
        return cuisine;
    }

    /**
     * Reads a first-row JSON array from the cuisine column, or returns an empty list when there is
     * no row.
     */
    public static List<Cuisine> getCuisines(Cursor cursor) {
        List<Cuisine> cuisines = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("cuisine");
            cuisines = JSONArray.parseArray(cursor.getString(index), Cuisine.class);
        }
        return cuisines;
    }

    /**
     * Reads a first-row JSON array from the productUnit column, or returns an empty list when
     * there is no row.
     */
    public static List<ProductUnit> getProductUnits(Cursor cursor) {
        List<ProductUnit> units = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("productUnit");
            units = JSONArray.parseArray(cursor.getString(index), ProductUnit.class);
        }
        return units;
    }

    /**
     * Reads a first-row JSON array from the productItem column, or returns an empty list when
     * there is no row.
     */
    public static List<ProductItem> getProductItems(Cursor cursor) {
        List<ProductItem> items = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("productItem");
            items = JSONArray.parseArray(cursor.getString(index), ProductItem.class);
        }
        return items;
    }


    //----------------------------------------------出入库详情----------------------------------------------

    public static List<InventoryDetail> getInventoryDetails(Cursor cursor) {
        // Reads one InventoryDetail JSON object per row from the inventoryDetail column. hasRows
        // rewinds first, so all rows are read in order.
        List<InventoryDetail> details = new ArrayList<>();
        if (hasRows(cursor)) {
            int index = cursor.getColumnIndex("inventoryDetail");
            while (cursor.moveToNext()) {
                InventoryDetail detail = JSONObject.parseObject(cursor.getString(index), InventoryDetail.class);
                details.add(detail);
            }
        }
        return details;
    }

    //----------------------------------------------账目统计----------------------------------------------

    public static int fillCustomReportSummary(Cursor cursor, @NonNull CustomReportSummary summary,
                                              @NonNull List<CustomReport> cr) {
        // Starts at 1, the no-row result. It becomes 0 only after every part has been parsed and
        // handed to the caller's objects.
        int isClosed = 1;
        if (cursor != null && cursor.moveToFirst()) {
            int customReportSummaryIndex = cursor.getColumnIndex("customReportSummary");
            int customReportIndex = cursor.getColumnIndex("customReport");
            CustomReportSummary customReportSummary = JSONObject.parseObject(cursor.getString(customReportSummaryIndex), CustomReportSummary.class);
            // The caller's summary is updated through copyCustomReportSummary rather than
            // replaced, so the caller's own reference sees the result.
            summary.copyCustomReportSummary(customReportSummary);
            // addAll appends to the caller's list without clearing it. Calling twice with the same
            // list leaves both sets of reports in it.
            cr.addAll(JSONArray.parseArray(cursor.getString(customReportIndex), CustomReport.class));
            isClosed = 0;
        }
        return isClosed;
    }

    /**
     * 客户详情统计
     *
     * @param cursor cursor
     * @param detail CustomDetailReport
     * @param m      Manifest
     * @param cc     CustomCategoryReport
     * @param cp     CustomProductReport
     * @return 0为true，1为false
     */
    public static int fillCustomDetailReport(Cursor cursor, @NonNull CustomDetailReport detail,
                                             @NonNull List<Manifest> m,
                                             @NonNull List<CustomCategoryReport> cc,
                                             @NonNull List<CustomProductReport> cp) {
        // Fills four caller-owned outputs from one first-row record: the detail object by copy,
        // and the manifest, category and product lists by appending. Returns 1 when the cursor is
        // null or empty and 0 after filling.
        int isClosed = 1;
        if (cursor != null && cursor.moveToFirst()) {
            int customDetailReportIndex = cursor.getColumnIndex("customDetailReport");
            int manifestIndex = cursor.getColumnIndex("manifest");
            int customCategoryReportIndex = cursor.getColumnIndex("customCategoryReport");
            // The product entries are read from the column named customReport.
            int customProductReportIndex = cursor.getColumnIndex("customReport");
            CustomDetailReport customDetailReport = JSONObject.parseObject(cursor.getString(customDetailReportIndex), CustomDetailReport.class);
            detail.copyCustomDetailReport(customDetailReport);
            m.addAll(JSONArray.parseArray(cursor.getString(manifestIndex), Manifest.class));
            cc.addAll(JSONArray.parseArray(cursor.getString(customCategoryReportIndex), CustomCategoryReport.class));
            cp.addAll(JSONArray.parseArray(cursor.getString(customProductReportIndex), CustomProductReport.class));
            isClosed = 0;
        }
        return isClosed;
    }

    /**
     * 客户退货详情统计
     *
     * @param cursor cursor
     * @param detail CustomDetailReport
     * @param m      Manifest
     * @param cc     CustomCategoryReturnReport
     * @param cp     CustomProductReturnReport
     * @return 0为true，1为false
     */
    public static int fillCustomDetailReturnReport(Cursor cursor, @NonNull CustomDetailReport detail,
                                                   @NonNull List<Manifest> m,
                                                   @NonNull List<CustomCategoryReturnReport> cc,
                                                   @NonNull List<CustomProductReturnReport> cp) {
        // Same flow as the detail reader, but the category and product lists are parsed from the
        // customCategoryReturnReport and customProductReturnReport columns into the return-report
        // types.
        int isClosed = 1;
        if (cursor != null && cursor.moveToFirst()) {
            int customDetailReportIndex = cursor.getColumnIndex("customDetailReport");
            int manifestIndex = cursor.getColumnIndex("manifest");
            int customCategoryReturnReportIndex = cursor.getColumnIndex("customCategoryReturnReport");
            int customProductReturnReportIndex = cursor.getColumnIndex("customProductReturnReport");
            CustomDetailReport customDetailReport = JSONObject.parseObject(cursor.getString(customDetailReportIndex), CustomDetailReport.class);
            detail.copyCustomDetailReport(customDetailReport);
            m.addAll(JSONArray.parseArray(cursor.getString(manifestIndex), Manifest.class));
            cc.addAll(JSONArray.parseArray(cursor.getString(customCategoryReturnReportIndex), CustomCategoryReturnReport.class));
            cp.addAll(JSONArray.parseArray(cursor.getString(customProductReturnReportIndex), CustomProductReturnReport.class));
            isClosed = 0;
        }
        return isClosed;
    }

    public static int fillCounterPartyARAP(Cursor cursor, @NonNull CounterPartyARAPReport report,
                                           @NonNull List<CounterPartyARAP> arList,
                                           @NonNull List<CounterPartyARAP> apList) {
        // Returns 1 for a null or empty cursor. Otherwise it fills the caller's report, appends to
        // both lists and returns 0.
        int isClosed = 1;
        if (cursor != null && cursor.moveToFirst()) {
            int reportIndex = cursor.getColumnIndex("arapReport");
            int arIndex = cursor.getColumnIndex("arList");
            int apIndex = cursor.getColumnIndex("apList");
            CounterPartyARAPReport arapReport = JSONObject.parseObject(cursor.getString(reportIndex), CounterPartyARAPReport.class);
            // The six totals are copied one by one onto the caller's report, so any other field it
            // holds keeps its value.
            report.setThisMonthAPAmountNew(arapReport.getThisMonthAPAmountNew());
            report.setThisMonthAPAmountPayed(arapReport.getThisMonthAPAmountPayed());
            report.setThisMonthARAmountNew(arapReport.getThisMonthARAmountNew());
            report.setThisMonthARAmountPayed(arapReport.getThisMonthARAmountPayed());
            report.setTotalAPAmount(arapReport.getTotalAPAmount());
            report.setTotalARAmount(arapReport.getTotalARAmount());
            // Receivables come from the arList column and payables from apList; each is a JSON
            // array appended to the matching list.
            arList.addAll(JSONArray.parseArray(cursor.getString(arIndex), CounterPartyARAP.class));
            apList.addAll(JSONArray.parseArray(cursor.getString(apIndex), CounterPartyARAP.class));
            isClosed = 0;
        }
        return isClosed;
    }

    //----------------------------------------------会员----------------------------------------------

    public static List<Contacts> getContacts(Cursor cursor) {
        List<Contacts> contacts = new ArrayList<>();
        // The getCount test after hasRows excludes zero-row cursors. hasRows has also rewound to
        // -1, so the loop starts at row 0.
        if (hasRows(cursor) && cursor.getCount() > 0) {
            Contacts c;
            int birthday = cursor.getColumnIndex("birthday");
            int name = cursor.getColumnIndex("name");
            int avatar = cursor.getColumnIndex("avatar");
            int company = cursor.getColumnIndex("company");
            int companyAddress = cursor.getColumnIndex("companyAddress");
            int gender = cursor.getColumnIndex("gender");
            int memo = cursor.getColumnIndex("memo");
            int phone = cursor.getColumnIndex("phone");
            int relationships = cursor.getColumnIndex("relationships");
            int uuid = cursor.getColumnIndex("uuid");

            int cardId = cursor.getColumnIndex("cardId");
            int cardStatus = cursor.getColumnIndex("cardStatus");
            int cardDiscount = cursor.getColumnIndex("cardDiscount");
            int address = cursor.getColumnIndex("address");

            while (cursor.moveToNext()) {
                c = new Contacts();
                // birthday and gender are read as integers and the text columns as strings.
                c.setBirthday(cursor.getInt(birthday));
                c.setName(cursor.getString(name));
                c.setAvatar(cursor.getString(avatar));
                c.setCompany(cursor.getString(company));
                c.setCompanyAddress(cursor.getString(companyAddress));
                c.setGender(cursor.getInt(gender));
                c.setMemo(cursor.getString(memo));
                c.setPhone(cursor.getString(phone));
                // relationships holds JSON text parsed without a target type, and only a JSON
                // array is turned into strings. For example, ["a","b"] gives the two-element array
                // {"a","b"}, while text that parses to anything other than an array leaves the
                // relationships null.
                Object object = JSONArray.parse(cursor.getString(relationships));
                String[] relationship = null;
                if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;
                    relationship = new String[jsonArray.size()];
                    for (int i = 0; i < jsonArray.size(); i++) {
                        relationship[i] = jsonArray.getString(i);
                    }
                }
                c.setRelationships(relationship);

                c.setUuid(cursor.getString(uuid));

                // The card ID, status, discount and address go straight into fields rather than
                // through setters.
                c.cardID = cursor.getString(cardId);
                c.cardStatus = cursor.getInt(cardStatus);
                c.cardDiscount = cursor.getDouble(cardDiscount);
                c.address = cursor.getString(address);

                contacts.add(c);
            }
        }
        return contacts;
    }

    //--------------------------------------------会员卡--------------------------------------------

    public static List<CardManifest> getCardManifests(Cursor cursor) {
        // Reads a first-row JSON array from the cardManifest column; a null cursor, no rows or a
        // missing column gives an empty list.
        List<CardManifest> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int cardManifestIndex = cursor.getColumnIndex("cardManifest");
        if (cardManifestIndex != -1 && cursor.moveToFirst()) {
            list = JSONObject.parseArray(cursor.getString(cardManifestIndex), CardManifest.class);
        }
        return list;
    }

    public static List<StoredValueCardBalance> getStoredValueCardBalances(Cursor cursor) {
        // Same first-row layout, using the cardBalance column.
        List<StoredValueCardBalance> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int cardBalanceIndex = cursor.getColumnIndex("cardBalance");
        if (cardBalanceIndex != -1 && cursor.moveToFirst()) {
            list = JSONObject.parseArray(cursor.getString(cardBalanceIndex), StoredValueCardBalance.class);
        }
        return list;
    }

    public static List<CardDiscount> getCardDiscounts(Cursor cursor) {
        // Reads a first-row JSON array from the column named CardDiscount, with capital letters as
        // written.
        List<CardDiscount> list = new ArrayList<>();
        if (!hasRows(cursor)) {
            return list;
        }

        int cardDiscountIndex = cursor.getColumnIndex("CardDiscount");
        if (cardDiscountIndex != -1 && cursor.moveToFirst()) {
            list = JSONObject.parseArray(cursor.getString(cardDiscountIndex), CardDiscount.class);
        }
        return list;
    }

    //----------------------------------------------云打印----------------------------------------------

    @Nullable
    public static CloudPrinterActiveInfo getCloudPrinterActiveInfo(Cursor cursor) {
        // Returns null for a null cursor or one with no rows, as the Nullable mark warns.
        CloudPrinterActiveInfo activeInfo = null;
        if (cursor != null) {
            int activeInfoIndex = cursor.getColumnIndex("activeInfo");
            if (cursor.moveToFirst()) {
                // The first row's activeInfo column holds one JSON object.
                activeInfo = JSONObject.parseObject(cursor.getString(activeInfoIndex), CloudPrinterActiveInfo.class);
            }
        }
        return activeInfo;
    }


    //----------------------------------------------别名----------------------------------------------
    // The names some callers use for the readers above.

    public static List<BeginningInventoryInfo> getBeginningInventories(Cursor cursor) {
        // Delegates unchanged, so it keeps the empty-list cases of getBeginningInventoryInfos.
        return getBeginningInventoryInfos(cursor);
    }

    public static List<SKUValue> parseSkuValues(Cursor cursor) {
        // Gives the same result as getSkuValues, including its empty list for null or empty
        // cursors.
        return getSkuValues(cursor);
    }

    public static List<ProductItem> parseProductItems(Cursor cursor) {
        // Returns the result of getProductItems: the first row's productItem array, or an empty
        // list.
        return getProductItems(cursor);
    }

    public static UserInfo parseUserInfo(Cursor cursor) {
        // Returns the result of getUserInfo, which is a default object when there is no row.
        return getUserInfo(cursor);
    }

    public static BookInfo parseBookInfo(Cursor cursor) {
        // Returns the result of getBookInfo, which is null when there is no row.
        return getBookInfo(cursor);
    }
}
