/* libmodcore, the native data core, book database part 3: figures and reports computed from the stored manifests
 * (FinanceCalculateService): today and month totals, profit, stock and its value, reports, balances. */
#include "modcore.h"
#include <stdlib.h>
#include <string.h>

#define P JNIEnv *env, jobject self, jstring path
#define DBP DB(env, path)
#define DAY0(n) "CAST(strftime('%s','now','localtime','start of day','" n " days','utc') AS INT)"
#define TODAY "m.dateInSecond>=" DAY0("+0")
#define MONTH "m.dateInSecond>=CAST(strftime('%s','now','localtime','start of month','utc') AS INT)"
#define LINES "FROM manifest_txn t JOIN manifest m ON m.id=t.manifestId WHERE m.kind=0"
#define PROFIT "coalesce(sum(-t.delta*(t.bprice-t.cost)),0)"
#define DAYKEY "CAST(strftime('%s', m.dateInSecond, 'unixepoch', 'localtime', 'start of day', 'utc') AS INT)"

static void to_list(JNIEnv *env, sqlite3_stmt *st, const char *cls, jobject list) {
    jclass c = (*env)->FindClass(env, cls);
    while (st && c && sqlite3_step(st) == SQLITE_ROW) {
        jobject o = row_obj(env, st, c);
        list_add(env, list, o);
        (*env)->DeleteLocalRef(env, o);
    }
    sqlite3_finalize(st);
}
static void add_double(JNIEnv *env, jobject list, double v) {
    jclass c = (*env)->FindClass(env, "java/lang/Double");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", "(D)Ljava/lang/Double;");
    jobject d = (*env)->CallStaticObjectMethod(env, c, m, v);
    list_add(env, list, d);
    (*env)->DeleteLocalRef(env, d);
}

static int today_amount(JNIEnv *env, jstring path, int type, jobject amount, jobject count) {
    sqlite3 *db = DBP;
    box_set(env, amount, QD(env, db, "SELECT coalesce(sum(finalAmount),0) FROM manifest m WHERE m.kind=0 AND m.type=? AND " TODAY, "i", type));
    box_set(env, count, (double) QI(env, db, "SELECT count(*) FROM manifest m WHERE m.kind=0 AND m.type=? AND " TODAY, "i", type));
    return 0;
}
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateTodayShipmentAmount)(P, jobject a, jobject c) { return today_amount(env, path, 1, a, c); }
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateTodayPurchasesAmount)(P, jobject a, jobject c) { return today_amount(env, path, 0, a, c); }
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateTodayShipmentManifest)(P) {
    return (jint) QI(env, DBP, "SELECT count(*) FROM manifest m WHERE m.kind=0 AND m.type=1 AND " TODAY, "");
}

#define PRODUCT_TOP(expr, since) "SELECT t.productUUID AS uuid, max(t.productName) AS name, " expr " AS sellPrice " LINES \
    " AND m.type IN (1,3) AND m.dateInSecond>=" since " GROUP BY t.productUUID ORDER BY 3 DESC LIMIT 3"

JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateTodayProfit)(P, jobject total, jobject week, jobject top) {
    sqlite3 *db = DBP;
    box_set(env, total, QD(env, db, "SELECT " PROFIT " " LINES " AND m.type IN (1,3) AND " TODAY, ""));
    for (int d = -6; d <= 0; d++)
        add_double(env, week, QD(env, db, "SELECT " PROFIT " " LINES " AND m.type IN (1,3) AND " DAYKEY "=CAST(strftime('%s','now','localtime',"
                                 "'start of day', ? || ' days','utc') AS INT)", "i", d));
    to_list(env, QP(env, db, PRODUCT_TOP(PROFIT, DAY0("+0")), ""), M "Product", top);
    return 0;
}
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateTodaySaleTop3)(P, jobject amounts, jobject top) {
    sqlite3 *db = DBP;
    for (int d = -2; d <= 0; d++)
        add_double(env, amounts, QD(env, db, "SELECT coalesce(sum(finalAmount),0) FROM manifest m WHERE m.kind=0 AND m.type=1 AND " DAYKEY
                                    "=CAST(strftime('%s','now','localtime','start of day', ? || ' days','utc') AS INT)", "i", d));
    to_list(env, QP(env, db, PRODUCT_TOP("coalesce(sum(-t.delta*t.bprice),0)", DAY0("-2")), ""), M "Product", top);
    return 0;
}
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateTodayBestSeller)(P, jobject member, jobject amount) {
    sqlite3 *db = DBP;
    sqlite3_stmt *st = QP(env, db, "SELECT CAST(m.operatorId AS TEXT), sum(m.finalAmount) FROM manifest m WHERE m.kind=0 AND m.type=1 AND " TODAY
                          " GROUP BY m.operatorId ORDER BY 2 DESC LIMIT 1", "");
    int rc = 1;
    if (st && sqlite3_step(st) == SQLITE_ROW) {
        const char *uid = (const char *) sqlite3_column_text(st, 0);
        box_set(env, amount, sqlite3_column_double(st, 1));
        set_s(env, member, "userId", uid);
        sqlite3_stmt *m = QP(env, db, "SELECT rowid AS id, *, nickname AS displayName FROM book_member WHERE userId=?", "s", uid);
        if (m && sqlite3_step(m) == SQLITE_ROW) {
            jclass c = (*env)->GetObjectClass(env, member);
            for (int i = 0; i < sqlite3_column_count(m); i++)
                if (sqlite3_column_type(m, i) != SQLITE_NULL) set_s(env, member, sqlite3_column_name(m, i), (const char *) sqlite3_column_text(m, i));
            (*env)->DeleteLocalRef(env, c);
        }
        sqlite3_finalize(m);
        rc = 0;
    }
    sqlite3_finalize(st);
    return rc;
}
JNIEXPORT jdouble JNICALL F(FinanceCalculateService, calculateThisMonthGrossProfit)(P) {
    return QD(env, DBP, "SELECT " PROFIT " " LINES " AND m.type IN (1,3) AND " MONTH, "");
}
JNIEXPORT jdouble JNICALL F(FinanceCalculateService, calculateThisMonthShipmentAmount)(P) {
    return QD(env, DBP, "SELECT coalesce(sum(finalAmount),0) FROM manifest m WHERE m.kind=0 AND m.type=1 AND " MONTH, "");
}
JNIEXPORT jdouble JNICALL F(FinanceCalculateService, calculateThisMonthPurchaseAmount)(P) {
    return QD(env, DBP, "SELECT coalesce(sum(finalAmount),0) FROM manifest m WHERE m.kind=0 AND m.type=0 AND " MONTH, "");
}

/* stock per product and sku in a warehouse (-1 = all) with its average cost */
#define STOCK_CTE "WITH s AS (SELECT t.productUUID pu, t.productSKUUUID sk, sum(t.delta) q " LINES " AND (?1<0 OR t.warehouseID=?1) GROUP BY 1,2)," \
    " c AS (SELECT t.productUUID pu, t.productSKUUUID sk, sum(t.delta*t.bprice)/nullif(sum(t.delta),0) ac " LINES " AND m.type IN (0,17,10,8) AND t.delta>0 GROUP BY 1,2)," \
    " v AS (SELECT s.pu, s.q, s.q*coalesce(c.ac, p.lastPurchasePrice, 0) amt, p.name pname, coalesce(g.name,'') cname FROM s LEFT JOIN c USING(pu, sk)" \
    " LEFT JOIN product p ON p.uuid=s.pu LEFT JOIN category g ON g.uuid=p.categoryUUID) "
JNIEXPORT jdouble JNICALL F(FinanceCalculateService, calculateTotalInventoryAmount)(P, jlong wh) {
    return QD(env, DBP, STOCK_CTE "SELECT coalesce(sum(amt),0) FROM v", "l", (long long) wh);
}
JNIEXPORT jobject JNICALL F(FinanceCalculateService, calculateInventoryReportData)(P, jlong wh) {
    sqlite3 *db = DBP;
    jobject r = newobj(env, M "InventoryReport");
    double total = QD(env, db, STOCK_CTE "SELECT coalesce(sum(amt),0) FROM v", "l", (long long) wh);
    set_d(env, r, "totalInventoryAmount", total);
    set_o(env, r, "productReports", "[L" M "InventoryReport$ProductReport;", QA(env, db, M "InventoryReport$ProductReport", STOCK_CTE
          "SELECT max(pname) AS productName, max(cname) AS categoryName, sum(q) AS totalCount, sum(amt) AS totalAmount, sum(amt)/nullif(?2,0) AS rate"
          " FROM v GROUP BY pu ORDER BY totalAmount DESC", "ld", (long long) wh, total));
    set_o(env, r, "categoryReports", "[L" M "InventoryReport$CategoryReport;", QA(env, db, M "InventoryReport$CategoryReport", STOCK_CTE
          "SELECT cname AS categoryName, sum(amt) AS totalAmount, sum(amt)/nullif(?2,0) AS rate FROM v GROUP BY cname ORDER BY totalAmount DESC",
          "ld", (long long) wh, total));
    return r;
}

static jobject ps_report(JNIEnv *env, jstring path, int type, jlong start, jlong end) {
    sqlite3 *db = DBP;
    jobject r = newobj(env, "com/melvaren/lib/modcore/model/PurchaseShipmentReport");
    const char *W = " AND m.type=?1 AND m.dateInSecond>=?2 AND (?3<=0 OR m.dateInSecond<?3)";
    char sql[2048];
    set_d(env, r, "totalAmount", QD(env, db, "SELECT coalesce(sum(finalAmount),0) FROM manifest m WHERE m.kind=0 AND m.type=?1 AND m.dateInSecond>=?2"
                                    " AND (?3<=0 OR m.dateInSecond<?3)", "ill", type, (long long) start, (long long) end));
    snprintf(sql, sizeof sql, "SELECT %s AS time, sum(m.finalAmount) AS totalAmount FROM manifest m WHERE m.kind=0%s GROUP BY 1 ORDER BY 1", DAYKEY, W);
    set_o(env, r, "amountReports", "[L" M "PurchaseShipmentReport$AmountReport;", QA(env, db, M "PurchaseShipmentReport$AmountReport", sql, "ill", type,
          (long long) start, (long long) end));
    snprintf(sql, sizeof sql, "SELECT t.productUUID AS productUUID, max(t.productName) AS productName, max(t.productUnit) AS unitName, max(t.unitDigits)"
             " AS unitDigits, sum(t.productCount) AS totalCount, sum(t.productCount*t.productRealPrice) AS totalAmount %s%s GROUP BY t.productUUID"
             " ORDER BY totalAmount DESC", LINES, W);
    set_o(env, r, "productReports", "[L" M "PurchaseShipmentReport$ProductReport;", QA(env, db, M "PurchaseShipmentReport$ProductReport", sql, "ill",
          type, (long long) start, (long long) end));
    snprintf(sql, sizeof sql, "SELECT t.productCategory AS categoryName, sum(t.productCount) AS totalCount, sum(t.productCount*t.productRealPrice)"
             " AS totalAmount %s%s GROUP BY t.productCategory ORDER BY totalAmount DESC", LINES, W);
    set_o(env, r, "categoryReports", "[L" M "PurchaseShipmentReport$CategoryReport;", QA(env, db, M "PurchaseShipmentReport$CategoryReport", sql, "ill",
          type, (long long) start, (long long) end));
    return r;
}
JNIEXPORT jobject JNICALL F(FinanceCalculateService, calculatePurchaseReport)(P, jlong s, jlong e) { return ps_report(env, path, 0, s, e); }
JNIEXPORT jobject JNICALL F(FinanceCalculateService, calculateShipmentReportData)(P, jlong s, jlong e) { return ps_report(env, path, 1, s, e); }

JNIEXPORT jobject JNICALL F(FinanceCalculateService, calculateProfitReportData)(P, jlong start, jlong end) {
    sqlite3 *db = DBP;
    jobject r = newobj(env, M "ProfitReport");
    const char *W = " AND m.type IN (1,3) AND m.dateInSecond>=?1 AND (?2<=0 OR m.dateInSecond<?2)";
    const char *V = "sum(-t.delta*t.bprice) AS totalAmount, " PROFIT " AS totalProfit, " PROFIT "/nullif(sum(-t.delta*t.bprice),0) AS profitRate";
    char sql[2048];
    snprintf(sql, sizeof sql, "SELECT %s %s%s", V, LINES, W);
    sqlite3_stmt *st = QP(env, db, sql, "ll", (long long) start, (long long) end);
    if (st && sqlite3_step(st) == SQLITE_ROW) { set_d(env, r, "totalProfitValue", sqlite3_column_double(st, 1)); set_d(env, r, "totalProfitRate", sqlite3_column_double(st, 2)); }
    sqlite3_finalize(st);
    snprintf(sql, sizeof sql, "SELECT %s AS time, %s %s%s GROUP BY 1 ORDER BY 1", DAYKEY, V, LINES, W);
    set_o(env, r, "amountReports", "[L" M "ProfitReport$AmountReport;", QA(env, db, M "ProfitReport$AmountReport", sql, "ll", (long long) start, (long long) end));
    snprintf(sql, sizeof sql, "SELECT t.productCategory AS categoryName, %s %s%s GROUP BY 1 ORDER BY totalProfit DESC", V, LINES, W);
    set_o(env, r, "categoryReports", "[L" M "ProfitReport$CategoryReport;", QA(env, db, M "ProfitReport$CategoryReport", sql, "ll", (long long) start, (long long) end));
    snprintf(sql, sizeof sql, "SELECT max(t.productName) AS productName, %s %s%s GROUP BY t.productUUID ORDER BY totalProfit DESC", V, LINES, W);
    set_o(env, r, "productReports", "[L" M "ProfitReport$ProductReport;", QA(env, db, M "ProfitReport$ProductReport", sql, "ll", (long long) start, (long long) end));
    return r;
}

/* stock of one product per sku; unit = the unit to count in ("" = base unit) */
static jobject product_inventory(JNIEnv *env, sqlite3 *db, const char *pu, const char *unit, long long wh) {
    jobject d = QO(env, db, M "InventoryDetail", "SELECT p.uuid AS productUUID, p.name AS productName, coalesce(c.name,'') AS productCategory,"
                   " p.categoryUUID AS productCategoryUUID, p.imageName AS productImageName, p.productBarCode, p.skuUUID AS productSKUUUID,"
                   " coalesce(u.name, p.unit) AS productUnit, coalesce(nullif(?2,''), p.unitUUID) AS productUnitUUID, p.unitDigit AS unitDigitCount"
                   " FROM product p LEFT JOIN category c ON c.uuid=p.categoryUUID LEFT JOIN unit u ON u.uuid=coalesce(nullif(?2,''), p.unitUUID)"
                   " WHERE p.uuid=?1", "ss", pu, unit);
    if (!d) return NULL;
    double ratio = 1;
    if (*unit) { ratio = QD(env, db, "SELECT ratio FROM product_unit WHERE goodsUUID=? AND unitUUID=?", "ss", pu, unit); if (ratio <= 0) ratio = 1; }
    jobjectArray inv = QA(env, db, M "SKUInventory",
        "WITH k AS (SELECT goodsSkuUUID sk, max(itemId) itemId, max(skuUUIDs) skus, max(itemPrice) price FROM product_item WHERE goodsUUID=?1 GROUP BY 1"
        " UNION SELECT DISTINCT t.productSKUUUID, 0, t.skuUUIDs, 0 " LINES " AND t.productUUID=?1 AND t.productSKUUUID NOT IN"
        " (SELECT goodsSkuUUID FROM product_item WHERE goodsUUID=?1) UNION SELECT '', 0, '', 0 WHERE NOT EXISTS (SELECT 1 FROM product_item"
        " WHERE goodsUUID=?1) AND NOT EXISTS (SELECT 1 FROM manifest_txn WHERE productUUID=?1))"
        " SELECT k.sk AS productSKUUUID, k.itemId, k.skus AS skuUUIDs, coalesce(nullif(?2,''), p.unitUUID) AS unitUUID, coalesce(u.name, p.unit) AS unitName,"
        " coalesce(nullif(k.price,0), p.sellPrice)*?4 AS shipmentPrice,"
        " coalesce((SELECT sum(t.delta*t.bprice)/nullif(sum(t.delta),0) " LINES " AND m.type IN (0,17,10,8) AND t.delta>0 AND t.productUUID=?1"
        " AND t.productSKUUUID=k.sk), p.lastPurchasePrice, 0)*?4 AS averageCostPrice,"
        " coalesce((SELECT sum(t.delta) " LINES " AND m.type=0 AND t.productUUID=?1 AND t.productSKUUUID=k.sk AND (?3<0 OR t.warehouseID=?3)),0)/?4"
        " AS currentTotalPurchasesCount,"
        " coalesce((SELECT -sum(t.delta) " LINES " AND m.type=1 AND t.productUUID=?1 AND t.productSKUUUID=k.sk AND (?3<0 OR t.warehouseID=?3)),0)/?4"
        " AS currentTotalShipmentCount,"
        " coalesce((SELECT sum(t.delta) " LINES " AND t.productUUID=?1 AND t.productSKUUUID=k.sk AND (?3<0 OR t.warehouseID=?3)),0)/?4"
        " AS currentTotalCount FROM k JOIN product p ON p.uuid=?1 LEFT JOIN unit u ON u.uuid=coalesce(nullif(?2,''), p.unitUUID) ORDER BY k.itemId",
        "ssld", pu, unit, wh, ratio);
    int n = (*env)->GetArrayLength(env, inv);
    double pc = 0, sc = 0, cc = 0, val = 0;
    for (int i = 0; i < n; i++) {
        jobject s = (*env)->GetObjectArrayElement(env, inv, i);
        pc += get_d(env, s, "currentTotalPurchasesCount");
        sc += get_d(env, s, "currentTotalShipmentCount");
        cc += get_d(env, s, "currentTotalCount");
        val += get_d(env, s, "currentTotalCount") * get_d(env, s, "averageCostPrice");
        (*env)->DeleteLocalRef(env, s);
    }
    set_o(env, d, "skuInventories", "[L" M "SKUInventory;", inv);
    set_d(env, d, "currentTotalPurchasesCount", pc);
    set_d(env, d, "currentTotalShipmentCount", sc);
    set_d(env, d, "currentTotalCount", cc);
    set_d(env, d, "averageCostPrice", cc != 0 ? val / cc : QD(env, db, "SELECT coalesce(sum(t.delta*t.bprice)/nullif(sum(t.delta),0),0) " LINES
          " AND m.type IN (0,17,10,8) AND t.delta>0 AND t.productUUID=?", "s", pu) * ratio);
    return d;
}
JNIEXPORT jobject JNICALL F(FinanceCalculateService, calculateSingleProductInventoryInfo)(P, jstring product, jstring unit, jlong wh) {
    char *p = js(env, product), *u = js(env, unit);
    jobject d = product_inventory(env, DBP, p, u, wh);
    free(p);
    free(u);
    return d;
}
JNIEXPORT jobjectArray JNICALL F(FinanceCalculateService, CalculateAllProductInventoryInfo)(P, jlong wh) {
    sqlite3 *db = DBP;
    sqlite3_stmt *st = QP(env, db, "SELECT uuid FROM product WHERE deleted=0 ORDER BY sortIndex, rowid", "");
    int n = 0, cap = 16;
    jobject *v = malloc(sizeof(jobject) * cap);
    while (st && sqlite3_step(st) == SQLITE_ROW) {
        if (n == cap) v = realloc(v, sizeof(jobject) * (cap *= 2));
        (*env)->EnsureLocalCapacity(env, n + 32);
        jobject d = product_inventory(env, db, (const char *) sqlite3_column_text(st, 0), "", wh);
        if (d) v[n++] = d;
    }
    sqlite3_finalize(st);
    jobjectArray a = to_array(env, M "InventoryDetail", v, n);
    free(v);
    return a;
}

JNIEXPORT jobject JNICALL F(FinanceCalculateService, calculateBookMemberReport)(P, jlong userId, jint count) {
    return QO(env, DBP, M "BookMemberReport", "SELECT ?1 AS userId, ?2 AS memberCount,"
              " coalesce(sum(CASE WHEN type=1 THEN finalAmount END),0) AS totalShipmentAmount, count(CASE WHEN type=1 THEN 1 END) AS shipmentCount,"
              " coalesce(sum(CASE WHEN type=0 THEN finalAmount END),0) AS totalPurchaseAmount, count(CASE WHEN type=0 THEN 1 END) AS purchaseCount"
              " FROM manifest m WHERE m.kind=0 AND " MONTH " AND (?1<0 OR m.operatorId=?1)", "li", (long long) userId, count);
}

/* ---------- customer reports ---------- */
#define CW " AND m.dateInSecond>=?1 AND (?2<=0 OR m.dateInSecond<?2)"
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateCustomSummaryReport)(P, jlong s, jlong e, jobject sum, jobject list) {
    sqlite3 *db = DBP;
    jobject o = QO(env, db, M "CustomReportSummary", "SELECT"
        " coalesce(sum(CASE WHEN m.type=1 THEN m.finalAmount END),0) AS totalSaleAmount, count(CASE WHEN m.type=1 THEN 1 END) AS totalSaleManifestCount,"
        " coalesce(sum(CASE WHEN m.type=3 THEN m.finalAmount END),0) AS totalReturnAmount, count(CASE WHEN m.type=3 THEN 1 END) AS totalReturnManifestCount,"
        " coalesce(sum(CASE WHEN m.type=3 THEN m.finalAmount END),0) AS manifestReturnAmount, count(CASE WHEN m.type=3 THEN 1 END) AS manifestReturnCount,"
        " coalesce(sum(CASE m.type WHEN 1 THEN m.finalAmount WHEN 3 THEN -m.finalAmount END),0) AS netSaleAmount,"
        " count(CASE WHEN m.type=1 THEN 1 END)-count(CASE WHEN m.type=3 THEN 1 END) AS netSaleManifestCount,"
        " count(DISTINCT CASE WHEN m.type=1 THEN m.partnerUUID END) AS totalCustomCount,"
        " coalesce(sum(CASE WHEN m.type=1 THEN m.finalAmount END)/nullif(count(CASE WHEN m.type=1 THEN 1 END),0),0) AS perManifestAmount,"
        " coalesce(sum(CASE WHEN m.type=1 AND a.sysKey='credit_sale' THEN m.finalAmount END),0) AS netCreditSaleAmount,"
        " count(CASE WHEN m.type=1 AND a.sysKey='credit_sale' THEN 1 END) AS netCreditSaleManifestCount,"
        " coalesce(sum(CASE WHEN m.type=1 THEN m.arapAmount END),0) AS totalARAmount, count(CASE WHEN m.type=1 AND m.arapAmount>0.005 THEN 1 END) AS aRManifestCount,"
        " (SELECT " PROFIT " " LINES " AND m.type IN (1,3)" CW ") AS totalProfitAmount"
        " FROM manifest m LEFT JOIN account a ON a.uuid=m.accountUUID WHERE m.kind=0 AND m.type IN (1,3)" CW, "ll", (long long) s, (long long) e);
    if (o && sum) {
        set_d(env, o, "profitRatio", get_d(env, o, "netSaleAmount") != 0 ? get_d(env, o, "totalProfitAmount") / get_d(env, o, "netSaleAmount") : 0);
        jclass c = (*env)->GetObjectClass(env, sum);
        jmethodID m = (*env)->GetMethodID(env, c, "copyCustomReportSummary", "(L" M "CustomReportSummary;)V");
        if (m) (*env)->CallVoidMethod(env, sum, m, o); else (*env)->ExceptionClear(env);
    }
    to_list(env, QP(env, db, "SELECT m.partnerUUID AS customUUID, coalesce(c.name,'') AS customName,"
        " coalesce(sum(CASE WHEN m.type=1 THEN m.finalAmount END),0) AS totalSaleAmount, count(CASE WHEN m.type=1 THEN 1 END) AS totalSaleManifestCount,"
        " coalesce(sum(CASE WHEN m.type=3 THEN m.finalAmount END),0) AS totalReturnAmount,"
        " (SELECT " PROFIT " FROM manifest_txn t JOIN manifest x ON x.id=t.manifestId WHERE x.kind=0 AND x.type IN (1,3) AND x.partnerUUID=m.partnerUUID"
        " AND x.dateInSecond>=?1 AND (?2<=0 OR x.dateInSecond<?2)) AS totalProfitAmount"
        " FROM manifest m LEFT JOIN contacts c ON c.uuid=m.partnerUUID WHERE m.kind=0 AND m.type IN (1,3)" CW
        " GROUP BY m.partnerUUID ORDER BY totalSaleAmount DESC", "ll", (long long) s, (long long) e), M "CustomReport", list);
    return 0;
}

static int custom_detail(JNIEnv *env, jstring path, jlong s, jlong e, jstring cust, jobject rep, jobject mlist, jobject clist, jobject plist, int type) {
    sqlite3 *db = DBP;
    char *cu = js(env, cust);
    const char *W = " AND m.dateInSecond>=?1 AND (?2<=0 OR m.dateInSecond<?2) AND m.partnerUUID=?3 AND m.type=?4";
    char sql[2048];
    snprintf(sql, sizeof sql, "SELECT coalesce(sum(m.finalAmount),0) AS totalManifestAmount, count(*) AS totalManifestCount,"
             " coalesce(sum(m.arapAmount),0) AS totalARAPManifestAmount, count(CASE WHEN m.arapAmount>0.005 THEN 1 END) AS totalARAPManifestCount"
             " FROM manifest m WHERE m.kind=0%s", W);
    jobject o = QO(env, db, M "CustomDetailReport", sql, "llsi", (long long) s, (long long) e, cu, type);
    if (o && rep) {
        jclass c = (*env)->GetObjectClass(env, rep);
        jmethodID m = (*env)->GetMethodID(env, c, "copyCustomDetailReport", "(L" M "CustomDetailReport;)V");
        if (m) (*env)->CallVoidMethod(env, rep, m, o); else (*env)->ExceptionClear(env);
    }
    snprintf(sql, sizeof sql, "SELECT m.id, m.type, m.dateInSecond, m.finalAmount, m.amount, m.operatorId, m.manifestRemark FROM manifest m"
             " WHERE m.kind=0%s ORDER BY m.dateInSecond DESC", W);
    to_list(env, QP(env, db, sql, "llsi", (long long) s, (long long) e, cu, type), M "Manifest", mlist);
    double total = QD(env, db, "SELECT coalesce(sum(t.productCount*t.productRealPrice),0) " LINES " AND m.dateInSecond>=?1 AND (?2<=0 OR"
                      " m.dateInSecond<?2) AND m.partnerUUID=?3 AND m.type=?4", "llsi", (long long) s, (long long) e, cu, type);
    snprintf(sql, sizeof sql, "SELECT t.productCategory AS categoryName, sum(t.productCount) AS productCount, sum(t.productCount*t.productRealPrice)"
             " AS totalSaleAmount, %s AS totalProfitAmount, %s AS profitRatio, sum(t.productCount*t.productRealPrice)/nullif(?5,0) AS amountRatio %s%s"
             " GROUP BY 1 ORDER BY 3 DESC", PROFIT, PROFIT "/nullif(sum(t.productCount*t.productRealPrice),0)", LINES, W);
    to_list(env, QP(env, db, sql, "llsid", (long long) s, (long long) e, cu, type, total), type == 1 ? M "CustomCategoryReport" : M "CustomCategoryReturnReport", clist);
    snprintf(sql, sizeof sql, "SELECT max(t.productName) AS productName, max(t.productUnit) AS productUnit, max(t.unitDigits) AS unitDigitsCount,"
             " sum(t.productCount) AS totalSaleCount, sum(t.productCount*t.productRealPrice) AS totalSaleAmount, %s AS totalProfitAmount, %s AS profitRatio,"
             " sum(t.productCount*t.productRealPrice)/nullif(?5,0) AS amountRatio %s%s GROUP BY t.productUUID ORDER BY 5 DESC",
             PROFIT, PROFIT "/nullif(sum(t.productCount*t.productRealPrice),0)", LINES, W);
    to_list(env, QP(env, db, sql, "llsid", (long long) s, (long long) e, cu, type, total), type == 1 ? M "CustomProductReport" : M "CustomProductReturnReport", plist);
    free(cu);
    return 0;
}
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateCustomDetailReport)(P, jlong s, jlong e, jstring cust, jobject rep, jobject ml, jobject cl, jobject pl) {
    return custom_detail(env, path, s, e, cust, rep, ml, cl, pl, 1);
}
JNIEXPORT jint JNICALL F(FinanceCalculateService, calculateCustomReturnDetailReport)(P, jlong s, jlong e, jstring cust, jobject rep, jobject ml, jobject cl, jobject pl) {
    return custom_detail(env, path, s, e, cust, rep, ml, cl, pl, 3);
}

JNIEXPORT jobjectArray JNICALL F(FinanceCalculateService, calculateAccountBalance)(P) {
    return QA(env, DBP, M "AccountBalance", "SELECT a.uuid AS accountUUID, a.accountName, a.accountCode, a.accountParentUUID,"
              " coalesce(p.accountName,'') AS accountParentName, a.beginning + coalesce((SELECT sum(amount) FROM account_txn WHERE accountUUID=a.uuid),0)"
              " AS balance FROM account a LEFT JOIN account p ON p.uuid=a.accountParentUUID WHERE a.deleted=0 ORDER BY a.accountCode, a.id", "");
}
