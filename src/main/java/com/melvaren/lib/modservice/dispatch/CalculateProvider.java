/*
 * Serves the finance "calculate" URIs of a content provider. Each URI path maps to an integer
 * code, and query dispatches on that code to the finance calculation service or the stored manage
 * info, then packs the result into a MatrixCursor. Scalars fill single cells, while objects and
 * lists are serialized to JSON strings in one row. The purchase, shipment and profit analyses
 * instead spread three report arrays over as many rows as the longest array. The manage-info path
 * may also start a thread that refreshes stored figures from the network and notifies the query
 * URI.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.FinanceCalculateService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.BookMemberReport;
import com.melvaren.lib.modcore.model.CustomCategoryReport;
import com.melvaren.lib.modcore.model.CustomCategoryReturnReport;
import com.melvaren.lib.modcore.model.CustomDetailReport;
import com.melvaren.lib.modcore.model.CustomProductReport;
import com.melvaren.lib.modcore.model.CustomProductReturnReport;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modcore.model.InventoryReport;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProfitReport;
import com.melvaren.lib.modcore.model.PurchaseShipmentReport;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.EfficiencyRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Description：计算数据相关操作
 */
public class CalculateProvider extends BaseProvider {

    /**
     * Maps each path under the package-name authority to the code that query switches on; codes
     * only need to be unique, which is why 21 can sit among the lower numbers.
     */
    private UriMatcher uriMatcher;

    /**
     * The package name doubles as the URI authority, so a URI is only recognised when its
     * authority equals this string and its path matches one of the patterns below.
     */
    public CalculateProvider(Context context, String packageName) {
        super(context);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(packageName, "calculate", 1);
        uriMatcher.addURI(packageName, "calculate/todayPurchases", 2);
        uriMatcher.addURI(packageName, "calculate/todayShipment", 3);
        uriMatcher.addURI(packageName, "calculate/todayShipmentManifest", 21);
        uriMatcher.addURI(packageName, "calculate/todayProfit", 4);
        uriMatcher.addURI(packageName, "calculate/todaySale", 5);
        uriMatcher.addURI(packageName, "calculate/todayBestSeller", 6);
        uriMatcher.addURI(packageName, "calculate/thisMonthPurchaseAmount", 7);
        uriMatcher.addURI(packageName, "calculate/thisMonthShipmentAmount", 8);
        uriMatcher.addURI(packageName, "calculate/totalInventoryAmount", 9);
        uriMatcher.addURI(packageName, "calculate/thisMonthGrossProfit", 10);
        uriMatcher.addURI(packageName, "calculate/manageInfo", 11);
        uriMatcher.addURI(packageName, "calculate/analysisPurchase", 12);
        uriMatcher.addURI(packageName, "calculate/analysisShipment", 13);
        uriMatcher.addURI(packageName, "calculate/analysisGrossProfit", 14);
        uriMatcher.addURI(packageName, "calculate/analysisInventory/*", 15);
        uriMatcher.addURI(packageName, "calculate/accountBalance", 16);
        uriMatcher.addURI(packageName, "calculate/customSummary", 17);
        uriMatcher.addURI(packageName, "calculate/customDetail", 18);
        uriMatcher.addURI(packageName, "calculate/customReturnDetail", 19);
        uriMatcher.addURI(packageName, "calculate/turnOverReport", 20);
    }

    /**
     * Returns the registered code for the URI, or UriMatcher.NO_MATCH (-1) when neither authority
     * nor path pattern fits.
     */
    @Override
    public int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * Builds a one-shot cursor for a calculate URI; projection and sortOrder are ignored, and
     * selection/selectionArgs are read only by the branches that take dates, ids or a warehouse
     * filter.
     */
    @Override
    public Cursor query(ServiceManager manager, Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        // This column-less, row-less cursor is the result for a null manager, an unmatched URI and
        // every early return below, so callers must tolerate getColumnCount() == 0.
        MatrixCursor cursor = new MatrixCursor(new String[]{});
        if (manager == null) {
            return cursor;
        }
        // Every branch except manageInfo and the cash-account fallback reads its figures through
        // this one service instance.
        FinanceCalculateService calculateService = manager.getFinanceCalculateService();
        switch (uriMatcher.match(uri)) {
            // Dashboard summary: one row whose three values are added in the same order as the
            // column array, since RowBuilder.add fills columns positionally.
            case 1: { // calculate
                String[] columns = {"todayPurchasesAmount", "thisMonthGrossProfit", "todayShipmentAmount"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                // todayPurchasesAmount
                Double todayPurchasesAmount = new Double(0);
                calculateService.getTodayPurchases(todayPurchasesAmount, null);
                // todayShipmentAmount
                Double todayShipmentAmount = new Double(0);
                calculateService.getTodayShipment(todayShipmentAmount, null);
                rowBuilder.add(todayPurchasesAmount);
                // The month gross profit comes straight from the service's return value, so it is
                // the same figure as the thisMonthGrossProfit URI yields.
                rowBuilder.add(calculateService.getThisMonthGrossProfit());
                rowBuilder.add(todayShipmentAmount);
                break;
            }
            // Unlike the dashboard case, a trend holder is passed here, and both holders go into
            // the row beside the amount.
            case 2: { // calculate/todayPurchases
                Double todayPurchasesAmount = new Double(0);
                Integer todayPurchasesTrend = new Integer(0);
                calculateService.getTodayPurchases(todayPurchasesAmount, todayPurchasesTrend);
                String[] columns = {"todayPurchasesAmount", "todayPurchasesTrend"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(todayPurchasesAmount);
                rowBuilder.add(todayPurchasesTrend);
                break;
            }
            case 3: { // calculate/todayShipment
                Double todayShipmentAmount = new Double(0);
                Integer todayShipmentTrend = new Integer(0);
                calculateService.getTodayShipment(todayShipmentAmount, todayShipmentTrend);
                String[] columns = {"todayShipmentAmount", "todayShipmentTrend"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(todayShipmentAmount);
                rowBuilder.add(todayShipmentTrend);
                break;
            }

            // One row with the day's profit plus two JSON arrays; index i of the profit array
            // belongs to index i of the product array after the rebuild below.
            case 4: { // calculate/todayProfit
                Double todayProfit = new Double(0);
                ArrayList<Double> todayProfitTopList = new ArrayList<>();
                ArrayList<Product> todayProductTopList = new ArrayList<>();
                calculateService.getTodayProfit(todayProfit, todayProfitTopList, todayProductTopList);
                // The service fills the list with one profit per day; the rows want each top product's
                // own figure, which the data core gives in the product's sellPrice.
                todayProfitTopList.clear();
                for (Product product : todayProductTopList) todayProfitTopList.add(product.getSellPrice());
                String[] columns = {"todayProfit", "todayProfitTopList", "todayProductTopList"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(todayProfit);
                // Both lists are stored as JSON strings, so the reader must parse the cells back
                // into a number array and a Product array.
                rowBuilder.add(JSON.toJSONString(todayProfitTopList));
                rowBuilder.add(JSON.toJSONString(todayProductTopList));
                break;
            }
            // Same pairing as todayProfit but without a total: the two JSON arrays line up index
            // by index.
            case 5: { // calculate/todaySale
                ArrayList<Double> saleTopList = new ArrayList<>();
                ArrayList<Product> productTopList = new ArrayList<>();
                calculateService.getTodaySale(saleTopList, productTopList);
                saleTopList.clear(); // per day as above: each product's own sale amount instead
                for (Product product : productTopList) saleTopList.add(product.getSellPrice());
                String[] columns = {"todaySaleTopList", "todayProductTopList"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(JSON.toJSONString(saleTopList));
                rowBuilder.add(JSON.toJSONString(productTopList));
                break;
            }
            // A single integer cell holding the service's manifest count for today.
            case 21: { // calculate/todayShipmentManifest
                int todayShipmentManifest = calculateService.getTodayShipmentManifestCount();
                String[] columns = {"todayShipmentManifest"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(todayShipmentManifest);
                break;
            }
            // The member and the amount are handed to the service together; the member is stored
            // as JSON and the amount as a plain number.
            case 6: { // calculate/todayBestSeller
                BookMember maxSaleMember = new BookMember();
                Double maxSaleProfit = new Double(0);
                calculateService.getTodayBestSeller(maxSaleMember, maxSaleProfit);
                String[] columns = {"todayBestSeller", "todayBestAmount"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(JSON.toJSONString(maxSaleMember));
                rowBuilder.add(maxSaleProfit);
                break;
            }
            case 7: { // calculate/thisMonthPurchaseAmount
                double monthlyPurchase = calculateService.getThisMonthPurchaseAmount();
                String[] columns = {"thisMonthPurchaseAmount"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(monthlyPurchase);
                break;
            }
            case 8: { // calculate/thisMonthShipmentAmount
                double monthlyShipment = calculateService.getThisMonthShipmentAmount();
                String[] columns = {"thisMonthShipmentAmount"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(monthlyShipment);
                break;
            }
            case 9: { // calculate/totalInventoryAmount
                // The warehouse filter is read from the SQL-style selection and its arguments,
                // which are first folded into a JSON object keyed by column name, then the
                // "warehouseId" key is taken as a long.
                long warehouseId = SqlSelectionUtils.whereArgsToJson(selection, selectionArgs).optLong("warehouseId");
                double totalInventory = calculateService.getTotalInventoryAmount(warehouseId);
                String[] columns = {"totalInventoryAmount"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(totalInventory);
                break;
            }
            case 10: { // calculate/thisMonthGrossProfit
                double grossProfit = calculateService.getThisMonthGrossProfit();
                String[] columns = {"thisMonthGrossProfit"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(grossProfit);
                break;
            }
            case 11: { // calculate/manageInfo
                // With no selection the book id stays empty; with one, only the first argument is
                // used as the book id and the selection text itself is not parsed.
                String bookId = "";
                if (selection != null) {
                    bookId = selectionArgs[0];
                }
                // The cached manage info for this book is returned immediately; any network
                // refresh below happens afterwards and only updates storage.
                ManageInfo manageInfo = ServicePreferences.getManageInfo(context, bookId);
                String[] columns = {"manageInfo"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(JSONObject.toJSONString(manageInfo));

                //判断是否需要同步数据
                int currentSecondTime = ((int) (System.currentTimeMillis() / 1000));
                // A refresh starts only when the network is up and the stored data is older than
                // one week: 7 * 24 * 60 * 60 = 604800 seconds, so a value saved 604801 seconds ago
                // triggers a sync and one saved 604800 seconds ago does not.
                if (NetworkUtils.isNetworkAvailable(context) && (currentSecondTime - manageInfo.updateDate) > 7 * 24 * 60 * 60) {
                    // Without a signed-in user there is no token for the requests, so no sync is
                    // attempted and the cached value stands.
                    UserInfo userInfo = UserManager.getInstance(context).getCurrentUserInfo();
                    if (userInfo != null) {
                        String token = userInfo.getToken();
                        // The thread gets the query URI so that its notifyChange reaches exactly
                        // the observers registered on this cursor.
                        ManageInfoSyncThread syncThread = new ManageInfoSyncThread(context, token, bookId, uri);
                        syncThread.start();
                    }
                }
                // This branch returns here rather than falling to the common tail, so its cursor
                // observes its own URI instead of the manifest URI.
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            }
            case 12: // calculate/analysisPurchase
            case 13: { // calculate/analysisShipment
                // The begin and end seconds are carried inside the URI itself; fewer than two
                // entries means the range is incomplete and the empty cursor is returned.
                Map<String, Long> dateRange = ProviderContract.Calculate.getDateRange(uri);
                if (dateRange == null || dateRange.size() < 2) {
                    return cursor;
                }
                long beginningDateInSecond = dateRange.get("beginning_date_in_second");
                long endingDateInSecond = dateRange.get("ending_date_in_second");
                PurchaseShipmentReport report;
                // The URI is matched again to choose between purchase and shipment, as the two
                // codes share this block; the final else cannot be reached through the switch but
                // keeps report assigned.
                if (uriMatcher.match(uri) == 12) {
                    report = calculateService.getPurchaseReport(beginningDateInSecond, endingDateInSecond);
                } else if (uriMatcher.match(uri) == 13) {
                    report = calculateService.getShipmentReport(beginningDateInSecond, endingDateInSecond);
                } else {
                    return cursor;
                }

                if (report == null) {
                    return cursor;
                }
                String[] columns = ProviderContract.Calculate.purchaseShipmentColumns;
                cursor = new MatrixCursor(columns);
                // The three arrays may differ in length; rows are emitted up to the longest, and
                // shorter arrays are padded with empty or zero cells.
                int amountSize = report.getAmountReports().length;
                int productSize = report.getProductReports().length;
                int categorySize = report.getCategoryReports().length;
                // Example: 7 amount entries, 3 product entries and 5 category entries give 7 rows;
                // rows 5 and 6 carry blank category cells and rows 3 to 6 blank product cells.
                int size = Math.max(Math.max(amountSize, productSize), categorySize);
                for (int i = 0; i < size; i++) {
                    MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                    // Each section starts with its own array length, repeated on every row, so a
                    // reader can tell real entries from padding by comparing the row position with
                    // that count.
                    rowBuilder.add(amountSize);
                    // Every row holds 14 values in this order: amount count, time, amount,
                    // category count, name, count, amount, product count, name, count, amount,
                    // unit name, unit digits, then the report total; the column array must list
                    // them in the same order.
                    if (amountSize > i) {
                        rowBuilder.add(report.getAmountReports()[i].getTime());
                        rowBuilder.add(report.getAmountReports()[i].getTotalAmount());
                    } else {
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                    }
                    rowBuilder.add(categorySize);
                    if (categorySize > i) {
                        rowBuilder.add(report.getCategoryReports()[i].getCategoryName());
                        rowBuilder.add(report.getCategoryReports()[i].getTotalCount());
                        rowBuilder.add(report.getCategoryReports()[i].getTotalAmount());
                    } else {
                        rowBuilder.add("");
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                    }
                    rowBuilder.add(productSize);
                    if (productSize > i) {
                        rowBuilder.add(report.getProductReports()[i].getProductName());
                        rowBuilder.add(report.getProductReports()[i].getTotalCount());
                        rowBuilder.add(report.getProductReports()[i].getTotalAmount());
                        rowBuilder.add(report.getProductReports()[i].getUnitName());
                        rowBuilder.add(report.getProductReports()[i].getUnitDigits());
                    } else {
                        rowBuilder.add("");
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                        rowBuilder.add("");
                        rowBuilder.add(0);
                    }
                    // The grand total is the same on every row; readers can take it from the first
                    // row.
                    rowBuilder.add(report.getTotalAmount());
                }
                break;
            }
            case 14: { // calculate/analysisGrossProfit
                // Same date-range handling as the purchase and shipment analyses: both keys must
                // be present or nothing is returned.
                Map<String, Long> dateRange = ProviderContract.Calculate.getDateRange(uri);
                if (dateRange == null || dateRange.size() < 2) {
                    return cursor;
                }
                long beginningDateInSecond = dateRange.get("beginning_date_in_second");
                long endingDateInSecond = dateRange.get("ending_date_in_second");
                ProfitReport profitRecord = calculateService.getProfitReport(beginningDateInSecond, endingDateInSecond);

                if (profitRecord == null) {
                    return cursor;
                }
                String[] columns = ProviderContract.Calculate.profitColumns;
                cursor = new MatrixCursor(columns);
                int amountSize = profitRecord.getAmountReports().length;
                int productSize = profitRecord.getProductReports().length;
                int categorySize = profitRecord.getCategoryReports().length;
                // Rows again run to the longest of the three arrays, with zero or empty padding
                // past each array's end.
                int size = Math.max(Math.max(amountSize, productSize), categorySize);
                for (int i = 0; i < size; i++) {
                    MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                    // Each row holds 17 values: amount count and four amount fields, category
                    // count and four category fields, product count and four product fields, then
                    // the total profit value and rate, matching the profit column array by
                    // position.
                    rowBuilder.add(amountSize);
                    if (amountSize > i) {
                        rowBuilder.add(profitRecord.getAmountReports()[i].getTime());
                        rowBuilder.add(profitRecord.getAmountReports()[i].getTotalAmount());
                        rowBuilder.add(profitRecord.getAmountReports()[i].getTotalProfit());
                        rowBuilder.add(profitRecord.getAmountReports()[i].getProfitRate());
                    } else {
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                    }
                    rowBuilder.add(categorySize);
                    if (categorySize > i) {
                        rowBuilder.add(profitRecord.getCategoryReports()[i].getCategoryName());
                        rowBuilder.add(profitRecord.getCategoryReports()[i].getTotalAmount());
                        rowBuilder.add(profitRecord.getCategoryReports()[i].getTotalProfit());
                        rowBuilder.add(profitRecord.getCategoryReports()[i].getProfitRate());
                    } else {
                        rowBuilder.add("");
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                    }
                    rowBuilder.add(productSize);
                    if (productSize > i) {
                        rowBuilder.add(profitRecord.getProductReports()[i].getProductName());
                        rowBuilder.add(profitRecord.getProductReports()[i].getTotalAmount());
                        rowBuilder.add(profitRecord.getProductReports()[i].getTotalProfit());
                        rowBuilder.add(profitRecord.getProductReports()[i].getProfitRate());
                    } else {
                        rowBuilder.add("");
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                        rowBuilder.add(0);
                    }
                    // The overall profit value and rate are repeated unchanged on every row.
                    rowBuilder.add(profitRecord.getTotalProfitValue());
                    rowBuilder.add(profitRecord.getTotalProfitRate());
                }
                break;
            }
            case 15: { // calculate/analysisInventory/*
                // The single path segment after analysisInventory is the warehouse id; an empty
                // segment maps to -1, and a non-numeric one makes Long.parseLong throw
                // NumberFormatException out of query.
                String warehouseId = uri.getLastPathSegment();
                long id = TextUtils.isEmpty(warehouseId) ? -1 : Long.parseLong(warehouseId);
                InventoryReport inventoryReport = calculateService.getInventoryReport(id);

                if (inventoryReport == null) {
                    return cursor;
                }
                String[] columns = {"inventoryReport"};
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                // The whole inventory report travels as one JSON object in a single cell.
                rowBuilder.add(JSONObject.toJSONString(inventoryReport));
                break;
            }
            case 16: { // calculate/accountBalance
                // A null array from the service yields the empty cursor, while an empty array
                // still goes on to get the cash fallback row added.
                AccountBalance[] balanceList = calculateService.getAccountBalances();
                if (balanceList == null) {
                    return cursor;
                }
                List<AccountBalance> accountBalanceList;
                if (balanceList.length == 0) {
                    accountBalanceList = new ArrayList<>();
                } else {
                    // The array is copied into an ArrayList because the fixed-size list from
                    // Arrays.asList would reject the add of the cash row below.
                    accountBalanceList = new ArrayList<>(Arrays.asList(balanceList));
                }
                // 检查是否有现金账户，没有则自动添加
                boolean hasCashAccount = false;
                for (AccountBalance balance : accountBalanceList) {
                    // The test asks whether the fixed cash-account label contains the account
                    // name, so a name equal to the label, or any part of it such as the shorter
                    // cash name added below, counts as a cash account.
                    if ("现金账户".contains(balance.getAccountName())) {
                        hasCashAccount = true;
                    }
                }
                if (!hasCashAccount) {
                    String uuid = manager.getAccountService().getCashAccountUUID();
                    AccountBalance temp = new AccountBalance();
                    temp.setAccountUUID(uuid);
                    temp.setAccountName("现金");
                    accountBalanceList.add(temp);
                }

                // One row per account, in the service's order with any added cash row last; the
                // six values follow the column array by position.
                String[] columns = {"accountName", "accountUUID", "accountParentName", "accountParentUUID",
                        "accountCode", "balance"};
                cursor = new MatrixCursor(columns);
                for (AccountBalance balance : accountBalanceList) {
                    MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                    rowBuilder.add(balance.getAccountName());
                    rowBuilder.add(balance.getAccountUUID());
                    rowBuilder.add(balance.getAccountParentName());
                    rowBuilder.add(balance.getAccountParentUUID());
                    // The code is read from the public field rather than a getter.
                    rowBuilder.add(balance.accountCode);
                    rowBuilder.add(balance.getBalance());
                }
                break;
            }
            case 17: { // calculate/customSummary
                // Without a selection both bounds stay 0; with one, the first two arguments are
                // parsed as epoch seconds, and a non-numeric argument throws
                // NumberFormatException.
                long beginDateSecond = 0;
                long endDateSecond = 0;
                if (selection != null) {
                    beginDateSecond = Long.valueOf(selectionArgs[0]);
                    endDateSecond = Long.valueOf(selectionArgs[1]);
                }
                CustomReportSummary customReportSummary = new CustomReportSummary();
                ArrayList<CustomReport> customReportList = new ArrayList<>();
                // The service writes into the summary object and the list it is given; a return of
                // 0 is taken as success and anything else leaves the empty cursor.
                int result = calculateService.getCustomSummary(beginDateSecond, endDateSecond, customReportSummary, customReportList);
                if (result == 0) {
                    String[] columns = {"customReportSummary", "customReport"};
                    cursor = new MatrixCursor(columns);
                    MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                    rowBuilder.add(JSON.toJSONString(customReportSummary));
                    rowBuilder.add(JSONArray.toJSONString(customReportList));
                    break;
                }
                // Failure returns before the common tail, so the empty cursor gets no notification
                // URI.
                return cursor;
            }
            case 18: { // calculate/customDetail
                long beginDateSecond = 0;
                long endDateSecond = 0;
                String customId = "";
                // The third selection argument is the customer id, passed on as a string; with no
                // selection it stays empty and the dates stay 0.
                if (selection != null) {
                    beginDateSecond = Long.valueOf(selectionArgs[0]);
                    endDateSecond = Long.valueOf(selectionArgs[1]);
                    customId = selectionArgs[2];
                }
                CustomDetailReport customDetailReport = new CustomDetailReport();
                List<Manifest> manifestList = new ArrayList<>();
                ArrayList<CustomCategoryReport> customCategoryList = new ArrayList<>();
                ArrayList<CustomProductReport> customProductList = new ArrayList<>();
                int result = calculateService.getCustomDetail(beginDateSecond, endDateSecond, customId, customDetailReport,
                        manifestList, customCategoryList, customProductList);
                if (result == 0) {
                    // Manifests carry only an operator id, so each one is given a readable
                    // operator name before serialization; this costs one member lookup per
                    // manifest.
                    for (Manifest m : manifestList) {
                        String operatorName = getMemberName(manager, m.getOperatorId());
                        m.setOperator(operatorName);
                    }
                    // The product list is stored under the "customReport" column, and all four
                    // cells hold JSON from the objects the service filled.
                    String[] columns = {"customDetailReport", "manifest", "customCategoryReport", "customReport"};
                    cursor = new MatrixCursor(columns);
                    MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                    rowBuilder.add(JSON.toJSONString(customDetailReport));
                    rowBuilder.add(JSONArray.toJSONString(manifestList));
                    rowBuilder.add(JSONArray.toJSONString(customCategoryList));
                    rowBuilder.add(JSONArray.toJSONString(customProductList));
                    break;
                }
                return cursor;
            }
            case 19: { // calculate/customReturnDetail
                long beginDateSecond = 0;
                long endDateSecond = 0;
                String customId = "";
                // Argument layout matches customDetail: begin seconds, end seconds, then customer
                // id.
                if (selection != null) {
                    beginDateSecond = Long.valueOf(selectionArgs[0]);
                    endDateSecond = Long.valueOf(selectionArgs[1]);
                    customId = selectionArgs[2];
                }
                CustomDetailReport customReturnReport = new CustomDetailReport();
                List<Manifest> manifestList = new ArrayList<>();
                ArrayList<CustomCategoryReturnReport> customCategoryList = new ArrayList<>();
                ArrayList<CustomProductReturnReport> customProductList = new ArrayList<>();
                int result = calculateService.getCustomReturnDetail(beginDateSecond, endDateSecond, customId, customReturnReport,
                        manifestList, customCategoryList, customProductList);
                if (result == 0) {
                    for (Manifest m : manifestList) {
                        String operatorName = getMemberName(manager, m.getOperatorId());
                        m.setOperator(operatorName);
                    }
                    // The report object uses the same class as customDetail, but the category and
                    // product cells hold the return-specific report types under their own column
                    // names.
                    String[] columns = {"customDetailReport", "manifest", "customCategoryReturnReport",
                            "customProductReturnReport"};
                    cursor = new MatrixCursor(columns);
                    MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                    rowBuilder.add(JSON.toJSONString(customReturnReport));
                    rowBuilder.add(JSONArray.toJSONString(manifestList));
                    rowBuilder.add(JSONArray.toJSONString(customCategoryList));
                    rowBuilder.add(JSONArray.toJSONString(customProductList));
                    break;
                }
                return cursor;
            }
            case 20: { // calculate/turnOverReport
                // The member count is read before the null check; with no current member the empty
                // cursor is returned and the count goes unused.
                BookMember bookMember = manager.getCurrentBookMember();
                int bookMemberCount = manager.getBookMemberCount();
                if (bookMember == null) {
                    return cursor;
                }
                // An empty user id maps to -1; otherwise the id string is parsed as a long and
                // must be numeric.
                long userId = TextUtils.isEmpty(bookMember.getUserId()) ? -1 : Long.valueOf(bookMember.getUserId());
                BookMemberReport bookMemberReport = calculateService.getBookMemberReport(userId, bookMemberCount);
                if (bookMemberReport == null) {
                    return cursor;
                }
                String[] columns = ProviderContract.Calculate.bookMemberColumns;
                cursor = new MatrixCursor(columns);
                MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
                rowBuilder.add(JSONObject.toJSONString(bookMemberReport));
                rowBuilder.add(JSONObject.toJSONString(bookMember));
                // The report and member go in as JSON strings and the count as a plain integer, by
                // position against the book-member column array.
                rowBuilder.add(bookMemberCount);
                break;
            }
        }

        // Every branch that reaches here observes the manifest URI, so a change notified on
        // manifests makes open calculate cursors re-query and pick up new figures.
        cursor.setNotificationUri(context.getContentResolver(),
                ProviderContract.ManifestUris.buildUri(packageName));
        return cursor;
    }

    /**
     * Turns a member id into a display name by falling back through remarks, nickname, phone and
     * user id, taking the first non-empty one.
     */
    private String getMemberName(ServiceManager manager, int id) {
        String operatorName = "";
        // Id 0 is treated as no operator and yields an empty name, as does an id with no matching
        // member.
        if (id != 0) {
            BookMember member = manager.getBookMemberService().getBookMember(String.valueOf(id));
            if (member != null) {
                // Example: a member with empty remarks and nickname but a phone set gets the
                // phone; if all three are empty the user id is used even when it is empty too.
                operatorName = member.getRemarks();
                if (TextUtils.isEmpty(operatorName)) {
                    operatorName = member.getNickname();
                    if (TextUtils.isEmpty(operatorName)) {
                        operatorName = member.getPhone();
                        if (TextUtils.isEmpty(operatorName)) {
                            operatorName = member.getUserId();
                        }
                    }
                }
            }
        }
        return operatorName;
    }

    /**
     * 店铺信息同步更新业务类
     */
    private class ManageInfoSyncThread extends Thread {

        /**
         * The context is held weakly so that a long network call does not keep it reachable; if it
         * has been collected, the fetched data is dropped.
         */
        private WeakReference<Context> contextRef;
        private String token;
        private String bookId;
        private Uri notifyUri;

        /**
         * Token and book id are fixed at construction because the thread runs after query has
         * returned.
         */
        public ManageInfoSyncThread(Context context, String token, String bookId, Uri uri) {
            this.token = token;
            this.bookId = bookId;
            this.notifyUri = uri;
            contextRef = new WeakReference<>(context);
        }

        /**
         * Runs the two requests one after the other on this thread, so query never waits on the
         * network.
         */
        @Override
        public void run() {
            EfficiencyRequest request = new EfficiencyRequest();

            ManageInfo firstEfficiency = request.getFirstEfficiency(token, bookId);
            ManageInfo secondEfficiency = request.getSecondEfficiency(token, bookId);
            // The context is fetched only after both requests finish, since it is needed just for
            // saving and notifying.
            Context context = contextRef.get();
            if (context != null) {
                if (firstEfficiency != null) {
                    // The first result updates the manage-info store read by query, and the second
                    // goes to the separate analysis store.
                    ServicePreferences.saveManageInfo(context, bookId, firstEfficiency);
                }
                if (secondEfficiency != null) {
                    ServicePreferences.saveAnalysisInfo(context, bookId, secondEfficiency);
                }
                // Observers are notified only when at least one result was saved, so a double
                // failure leaves the cursor untouched and the next query sees the old cache again.
                if (context != null && (firstEfficiency != null || secondEfficiency != null)) {
                    context.getContentResolver().notifyChange(notifyUri, null);
                }
            }
        }
    }


}
