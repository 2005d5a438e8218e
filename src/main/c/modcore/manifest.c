/* libmodcore, the native data core, book database part 2: manifests (purchase, sale, returns, counting, transfer,
 * assembly), the stock they move, accounts and their movements, stored-value cards, debts. */
#include "modcore.h"
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define P JNIEnv *env, jobject self, jstring path
#define DBP DB(env, path)
#define TXN_CLS M "Manifest$ManifestTransaction"
#define OK_KIND "m.kind=0"

/* ---------- accounts ---------- */
static const char *ACC_NAMES[][2] = {{"weixin", "微信"}, {"weixin_cmbc", "微信民生账户"}, {"alipay_cmbc", "支付宝民生账户"}, {NULL, NULL}};

char *sys_account(JNIEnv *env, sqlite3 *db, const char *key) {
    char *u = QS(env, db, "SELECT uuid FROM account WHERE sysKey=? AND deleted=0", "s", key);
    return u ? u : strdup("");
}

char *resolve_account(JNIEnv *env, sqlite3 *db, const char *k) {
    char *u = *k ? QS(env, db, "SELECT uuid FROM account WHERE deleted=0 AND (uuid=?1 OR accountCode=?1 OR accountName=?1) ORDER BY uuid<>?1 LIMIT 1", "s", k) : NULL;
    return u ? u : sys_account(env, db, "cash");
}

static jstring sys_uuid(JNIEnv *env, jstring path, const char *key) {
    char *u = sys_account(env, DBP, key);
    jstring r = jstr(env, u);
    free(u);
    return r;
}

JNIEXPORT jstring JNICALL F(ManifestService, getAccountName)(P, jstring key) {
    char *k = js(env, key);
    char *n = QS(env, DBP, "SELECT accountName FROM account WHERE sysKey=? AND deleted=0", "s", k);
    if (!n) for (int i = 0; ACC_NAMES[i][0]; i++) if (!strcmp(ACC_NAMES[i][0], k)) n = strdup(ACC_NAMES[i][1]);
    jstring r = jstr(env, n ? n : "");
    free(n);
    free(k);
    return r;
}

#define ACC_ARGS jstring domain, jstring name, jstring type, jstring memo, jstring prop, jstring code, jstring catPath, jint bgSchema, \
    jstring bgDomain, jstring bgName, jstring bgType, jstring bgUnit, jstring bgCode, jdouble bgAmount, jdouble bgPrice, jint bTime, jstring bgCur
#define ACC_VALS domain, name, type, memo, prop, code, catPath, bgSchema, bgDomain, bgName, bgType, bgUnit, bgCode, bgAmount, bgPrice, bTime, bgCur
#define ACC_FMT "SSSSSSSiSSSSSddiS"
#define ACC_SET "accountDomain=?, accountName=?, accountType=?, accountMemo=?, accountProperty=?, accountCode=?, accountCategoryPath=?," \
    " bindGoodsSchema=?, bindGoodsDomain=?, bindGoodsName=?, bindGoodsType=?, bindGoodsUnit=?, bindGoodsCode=?, balanceGoodsAmount=?," \
    " balanceGoodsPrice=?, balanceTime=?, balanceGoodsCurrency=?"

JNIEXPORT jint JNICALL F(AccountService, addAccount)(P, ACC_ARGS, jint mark, jint cur, jstring parent) {
    sqlite3 *db = DBP;
    if (QI(env, db, "SELECT count(*) FROM account WHERE deleted=0 AND (accountName=? OR (accountCode=? AND accountCode<>''))", "SS", name, code)) return 1;
    char u[37];
    new_uuid(u);
    if (X(env, db, "INSERT INTO account(uuid) VALUES(?)", "s", u)) return -1;
    return X(env, db, "UPDATE account SET " ACC_SET ", accountMark=?, accountCurrency=?, accountParentUUID=? WHERE uuid=?",
             ACC_FMT "iiSs", ACC_VALS, mark, cur, parent, u);
}
JNIEXPORT jint JNICALL F(AccountService, updateAccount)(P, ACC_ARGS, jstring uuid, jint mark, jint cur, jstring parent) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM account WHERE uuid=? AND deleted=0", "S", uuid)) return 1;
    return X(env, db, "UPDATE account SET " ACC_SET ", accountMark=?, accountCurrency=?, accountParentUUID=? WHERE uuid=?",
             ACC_FMT "iiSS", ACC_VALS, mark, cur, parent, uuid);
}
JNIEXPORT jint JNICALL F(AccountService, deleteAccount)(P, jstring k) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM account WHERE (uuid=?1 OR accountCode=?1) AND deleted=0 AND sysKey IS NULL", "S", k)) return 1;
    return X(env, db, "UPDATE account SET deleted=1 WHERE uuid=?1 OR accountCode=?1", "S", k);
}
JNIEXPORT jint JNICALL F(AccountService, addCashSubAccount)(P, jstring name, jdouble amount) {
    sqlite3 *db = DBP;
    if (QI(env, db, "SELECT count(*) FROM account WHERE accountName=? AND deleted=0", "S", name)) return 1;
    char u[37], *cash = sys_account(env, db, "cash");
    new_uuid(u);
    int rc = X(env, db, "INSERT INTO account(uuid, accountCode, accountName, accountType, accountDomain, accountMark, accountCurrency,"
               " accountParentUUID, beginning) VALUES(?, (SELECT '1001' || printf('%03d', count(*) + 1) FROM account WHERE accountParentUUID=?2),"
               " ?, '现金', '', 0, 0, ?2, ?)", "ssSd", u, cash, name, amount);
    free(cash);
    return rc;
}
JNIEXPORT jint JNICALL F(AccountService, modifyAccountBeginningBalance)(P, jstring k, jdouble amount, jstring remark) {
    sqlite3 *db = DBP;
    char *kk = js(env, k), *u = resolve_account(env, db, kk);
    int rc = QI(env, db, "SELECT count(*) FROM account WHERE uuid=?1 OR accountName=?1 OR accountCode=?1", "s", kk)
             ? X(env, db, "UPDATE account SET beginning=? WHERE uuid=?", "ds", amount, u) : 1;
    free(kk);
    free(u);
    return rc;
}
static int find_account(JNIEnv *env, sqlite3 *db, jstring k, char **out) {
    char *kk = js(env, k);
    *out = QS(env, db, "SELECT uuid FROM account WHERE deleted=0 AND (uuid=?1 OR accountCode=?1 OR accountName=?1)", "s", kk);
    free(kk);
    return *out != NULL;
}
JNIEXPORT jint JNICALL F(AccountService, transferAccount)(P, jstring from, jstring to, jdouble amount, jstring date) {
    sqlite3 *db = DBP;
    char *a = NULL, *b = NULL;
    int rc = 1;
    if (find_account(env, db, from, &a) && find_account(env, db, to, &b) && strcmp(a, b) && amount > 0) {
        int t = now_sec();
        X(env, db, "INSERT INTO account_txn(accountUUID, manifestType, manifestTime, amount, counterPartyUUID, operatorID, memo) VALUES(?,15,?,?,?,?,?)",
          "sidsiS", a, t, -amount, b, atoi(g_user_id), date);
        rc = X(env, db, "INSERT INTO account_txn(accountUUID, manifestType, manifestTime, amount, counterPartyUUID, operatorID, memo) VALUES(?,15,?,?,?,?,?)",
               "sidsiS", b, t, amount, a, atoi(g_user_id), date);
    }
    free(a);
    free(b);
    return rc;
}
#define ACC_SEL "SELECT * FROM account WHERE deleted=0"
JNIEXPORT jobjectArray JNICALL Java_com_melvaren_lib_modcore_AccountService_queryAccountNative__Ljava_lang_String_2(P) {
    return QA(env, DBP, M "Account", ACC_SEL " ORDER BY accountCode, id", "");
}
JNIEXPORT jobject JNICALL Java_com_melvaren_lib_modcore_AccountService_queryAccountNative__Ljava_lang_String_2Ljava_lang_String_2(P, jstring k) {
    return QO(env, DBP, M "Account", ACC_SEL " AND (uuid=?1 OR accountCode=?1)", "S", k);
}
JNIEXPORT jobjectArray JNICALL F(AccountService, queryExtraIncomeExpenseAccount)(P, jboolean income) {
    return QA(env, DBP, M "Account", ACC_SEL " AND accountMark=? ORDER BY id", "i", income ? 1 : 2);
}
static jboolean has_sys(JNIEnv *env, jstring path, const char *key) {
    return QI(env, DBP, "SELECT count(*) FROM account WHERE sysKey=? AND deleted=0", "s", key) ? JNI_TRUE : JNI_FALSE;
}
/* the argument is the display name of the account to create or find */
static jboolean bind_sys(JNIEnv *env, jstring path, jstring name, const char *key, const char *code) {
    sqlite3 *db = DBP;
    X(env, db, "UPDATE account SET sysKey=NULL WHERE sysKey=?", "s", key);
    if (!QI(env, db, "SELECT count(*) FROM account WHERE accountName=? AND deleted=0", "S", name)) {
        char u[37];
        new_uuid(u);
        X(env, db, "INSERT INTO account(uuid, accountCode, accountName, accountType, accountDomain, accountMark, accountCurrency, accountParentUUID)"
                   " VALUES(?,?,?,'电子钱包','',0,0,'')", "ssS", u, code, name);
    }
    return X(env, db, "UPDATE account SET sysKey=? WHERE accountName=? AND deleted=0", "sS", key, name) == 0;
}
JNIEXPORT jboolean JNICALL F(AccountService, isWeiXinAccountExist)(P) { return has_sys(env, path, "weixin"); }
JNIEXPORT jboolean JNICALL F(AccountService, isWeiXinViaCMBCAccountExist)(P) { return has_sys(env, path, "weixin_cmbc"); }
JNIEXPORT jboolean JNICALL F(AccountService, isAlipayViaCMBCAccountExist)(P) { return has_sys(env, path, "alipay_cmbc"); }
JNIEXPORT jboolean JNICALL F(AccountService, addWeixinAccount)(P, jstring n) { return bind_sys(env, path, n, "weixin", "1012001"); }
JNIEXPORT jboolean JNICALL F(AccountService, addWeiXinViaCMBCAccount)(P, jstring n) { return bind_sys(env, path, n, "weixin_cmbc", "1002001001"); }
JNIEXPORT jboolean JNICALL F(AccountService, addAlipayViaCMBCAccount)(P, jstring n) { return bind_sys(env, path, n, "alipay_cmbc", "1002001002"); }
JNIEXPORT jstring JNICALL F(AccountService, getDefaultCashRMBAccountUUID)(P) { return sys_uuid(env, path, "cash"); }

#define SYS_GETTER(name, key) JNIEXPORT jstring JNICALL F(ManifestService, name)(P) { return sys_uuid(env, path, key); }
SYS_GETTER(getDefaultCashRMBAccountUUID, "cash")
SYS_GETTER(getCreditBuyingAccountUUID, "credit_buy")
SYS_GETTER(getCreditSaleAccountUUID, "credit_sale")
SYS_GETTER(getCardAccountUUID, "card")
SYS_GETTER(getWeiXinPayAccountUUID, "weixin")
SYS_GETTER(getCashBoxAccountUUID, "cash_box")
SYS_GETTER(getEleWalletAccountUUID, "ele")
SYS_GETTER(getMeituanWalletAccountUUID, "meituan")
SYS_GETTER(getShippingFeeAccountUUID, "shipping_fee")
SYS_GETTER(getBoxFeeAccountUUID, "box_fee")
SYS_GETTER(getWeiXinPayViaCMBCAccountUUID, "weixin_cmbc")
SYS_GETTER(getAlipayViaCMBCAccountUUID, "alipay_cmbc")
SYS_GETTER(getXinDaLuViaWeixinAccountUUID, "xdl_weixin")
SYS_GETTER(getXinDaLuViaAlipayAccountUUID, "xdl_alipay")
SYS_GETTER(getXinDaLuViaUnionpayAccountUUID, "xdl_union")
SYS_GETTER(getStashManifestAccountUUID, "stash")
SYS_GETTER(getPreInsertManifestAccountUUID, "pre_insert")

static jstring meta_str(JNIEnv *env, jstring path, const char *k) {
    char *v = QS(env, DBP, "SELECT v FROM meta WHERE k=?", "s", k);
    jstring r = jstr(env, v);
    free(v);
    return r;
}
JNIEXPORT jstring JNICALL F(ManifestService, getDefaultSupplierUUID)(P) { return meta_str(env, path, "default_supplier"); }
JNIEXPORT jstring JNICALL F(ManifestService, getDefaultCustomUUID)(P) { return meta_str(env, path, "default_customer"); }

/* ---------- ids ---------- */
static void make_id(JNIEnv *env, sqlite3 *db, const char *prefix, char out[64]) {
    time_t t = time(NULL);
    struct tm tm;
    localtime_r(&t, &tm);
    char day[16];
    strftime(day, sizeof day, "%Y%m%d", &tm);
    char key[32];
    snprintf(key, sizeof key, "seq_%s", day);
    long long n;
    do {
        n = QI(env, db, "SELECT coalesce((SELECT v FROM meta WHERE k=?), 0) + 1", "s", key);
        X(env, db, "INSERT OR REPLACE INTO meta VALUES(?, ?)", "sl", key, n);
        snprintf(out, 64, "%s%s%04lld", prefix, day, n);
    } while (QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", out));
}
static const char *type_prefix(int type) {
    static const char *p[] = {"JH", "XS", "JT", "XT", "SK", "FK", "DB", "CX", "PD", "ZZ", "PY", "PK", "BF", "SC", "QC", "ZZ", "TZ", "QC", "CZ", "TK", "", "SR", "ZC", "SC"};
    return type >= 0 && type < 24 ? p[type] : "DJ";
}
JNIEXPORT jstring JNICALL F(ManifestService, createManifestID)(P, jint type) {
    char id[64];
    make_id(env, DBP, type_prefix(type), id);
    return jstr(env, id);
}
JNIEXPORT jstring JNICALL F(ManifestService, createReturnManifestID)(P) {
    char id[64];
    make_id(env, DBP, "TH", id);
    return jstr(env, id);
}

/* ---------- stock ---------- */
static int stock_sign(int type) {
    switch (type) {
        case 0: case 3: case 10: case 17: return 1;
        case 1: case 2: case 11: case 12: return -1;
    }
    return 0;
}
static int money_sign(int type) {
    switch (type) {
        case 1: case 2: return 1;
        case 0: case 3: return -1;
    }
    return 0;
}

double stock_of(JNIEnv *env, sqlite3 *db, const char *product, const char *sku, long long wh) {
    return QD(env, db, "SELECT coalesce(sum(t.delta),0) FROM manifest_txn t JOIN manifest m ON m.id=t.manifestId WHERE " OK_KIND
              " AND t.productUUID=? AND (?2 IS NULL OR ?2='' OR t.productSKUUUID=?2) AND (?3<0 OR t.warehouseID=?3)", sku ? "ssl" : "snl",
              product, sku, wh);
}
static double avg_cost(JNIEnv *env, sqlite3 *db, const char *product, const char *sku) {
    return QD(env, db, "SELECT coalesce(sum(t.delta*t.bprice)/nullif(sum(t.delta),0), (SELECT lastPurchasePrice FROM product WHERE uuid=?1), 0)"
              " FROM manifest_txn t JOIN manifest m ON m.id=t.manifestId WHERE " OK_KIND " AND m.type IN (0,17,10,8) AND t.delta>0"
              " AND t.productUUID=?1 AND (?2='' OR t.productSKUUUID=?2)", "ss", product, sku ? sku : "");
}
static double unit_ratio(JNIEnv *env, sqlite3 *db, const char *product, const char *unit) {
    double r = QD(env, db, "SELECT ratio FROM product_unit WHERE goodsUUID=? AND unitUUID=?", "ss", product, unit);
    return r > 0 ? r : 1;
}

/* one line of a manifest: sign +1 adds stock, -1 removes it, 0 stores without moving stock */
static int put_line(JNIEnv *env, sqlite3 *db, const char *mid, jobject t, int sign, long long wh, int kind, int check) {
    char *pu = get_s(env, t, "productUUID"), *un = get_s(env, t, "productUnitUUID"), *sku = get_s(env, t, "productSKUUUID");
    double cnt = get_d(env, t, "productCount"), price = get_d(env, t, "productPrice"), real = get_d(env, t, "productRealPrice");
    double disc = get_d(env, t, "productDiscount");
    if (real == 0 && price != 0) real = price * (disc > 0 ? disc : 1);
    if (get_l(env, t, "warehouseID") != 0 || wh < 0) wh = get_l(env, t, "warehouseID");
    double ratio = unit_ratio(env, db, pu, un), qty = cnt * ratio;
    int rc = 0;
    /* dishes (product type 2) always allow negative stock, as the product picker has it */
    if (check && sign < 0 && !QI(env, db, "SELECT count(*) FROM product WHERE uuid=? AND type IN (2,'2')", "s", pu)
        && stock_of(env, db, pu, sku, wh) + 1e-9 < qty) rc = -15;
    if (rc == 0) {
        /* the goods' average cost: a sale takes them out at it, and a sales return takes them back at it */
        double cost = avg_cost(env, db, pu, sku);
        char tu[37];
        char *tuu = get_s(env, t, "transactionUUID");
        if (!*tuu) { new_uuid(tu); set_s(env, t, "transactionUUID", tu); } else snprintf(tu, sizeof tu, "%s", tuu);
        free(tuu);
        sqlite3_stmt *st = QP(env, db, "SELECT name, coalesce((SELECT name FROM category WHERE uuid=categoryUUID),''), categoryUUID, unit, imageName"
                              " FROM product WHERE uuid=?", "s", pu);
        const char *pn = "", *pc = "", *pcu = "", *pun = "", *pim = "";
        if (st && sqlite3_step(st) == SQLITE_ROW) {
            pn = (const char *) sqlite3_column_text(st, 0); pc = (const char *) sqlite3_column_text(st, 1);
            pcu = (const char *) sqlite3_column_text(st, 2); pun = (const char *) sqlite3_column_text(st, 3);
            pim = (const char *) sqlite3_column_text(st, 4);
        }
        char *n1 = get_s(env, t, "productName"), *c1 = get_s(env, t, "productCategory"), *cu1 = get_s(env, t, "productCategoryUUID"),
             *u1 = get_s(env, t, "productUnit"), *i1 = get_s(env, t, "productImageName"), *skus = get_s(env, t, "skuUUIDs"),
             *prop = get_s(env, t, "property");
        rc = X(env, db, "INSERT INTO manifest_txn(manifestId, transactionUUID, productUUID, productUnitUUID, productSKUUUID, skuUUIDs, warehouseID,"
               " productCount, productPrice, productDiscount, productRealPrice, unitDigits, operatorID, operateTimestamp, transTime, property,"
               " productName, productCategory, productCategoryUUID, productUnit, productImageName, delta, bprice, cost)"
               " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", "sssssslddddiiiissssssddd",
               mid, tu, pu, un, sku, skus, wh, cnt, price, disc > 0 ? disc : 1.0, real, (int) get_l(env, t, "unitDigits"), atoi(g_user_id),
               (int) get_l(env, t, "operateTimestamp"), now_sec(), prop, *n1 ? n1 : (pn ? pn : ""), *c1 ? c1 : (pc ? pc : ""),
               *cu1 ? cu1 : (pcu ? pcu : ""), *u1 ? u1 : (pun ? pun : ""), *i1 ? i1 : (pim ? pim : ""),
               kind == 0 ? sign * qty : 0.0, real / ratio, cost);
        sqlite3_finalize(st);
        free(n1); free(c1); free(cu1); free(u1); free(i1); free(skus); free(prop);
    }
    free(pu);
    free(un);
    free(sku);
    return rc;
}

static int negative_allowed(JNIEnv *env, sqlite3 *db) {
    return QI(env, db, "SELECT count(*) FROM book_info WHERE enableNegativeInventory=0", "") == 0;
}

static void drop_manifest(JNIEnv *env, sqlite3 *db, const char *id) {
    X(env, db, "DELETE FROM manifest_txn WHERE manifestId=?", "s", id);
    X(env, db, "DELETE FROM manifest_fee WHERE manifestId=?", "s", id);
    X(env, db, "DELETE FROM account_txn WHERE manifestId=?", "s", id);
    X(env, db, "DELETE FROM counting_txn WHERE manifestId=?", "s", id);
    X(env, db, "DELETE FROM manifest WHERE id=?", "s", id);
}

/* stores a whole manifest; kind 0 normal (moves stock and money), 1 pre-insert, 2 stash, 3 pay error */
static int save_manifest(JNIEnv *env, sqlite3 *db, jobject info, const char *given_id, int type, int kind, long long date, const char *remark,
                         jobjectArray trans, double discount, double erase, const char *partner, const char *account, jobjectArray fees,
                         const char *linked, int replace) {
    char id[64];
    char *iid = info ? get_s(env, info, "id") : strdup(given_id ? given_id : "");
    if (*iid) snprintf(id, sizeof id, "%s", iid); else make_id(env, db, type_prefix(type), id);
    free(iid);
    if (info) set_s(env, info, "id", id);
    int exists = (int) QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", id);
    if (exists && !replace) return 1;
    if (!exists && replace == 2) return 1;
    X(env, db, "BEGIN", "");
    if (exists) drop_manifest(env, db, id);
    int sign = stock_sign(type), rc = 0, n = trans ? (*env)->GetArrayLength(env, trans) : 0;
    int check = kind == 0 && !negative_allowed(env, db);
    long long wh = info ? get_l(env, info, "sourceWarehouseID") : 0;
    double amount = 0;
    for (int i = 0; i < n && rc == 0; i++) {
        jobject t = (*env)->GetObjectArrayElement(env, trans, i);
        rc = put_line(env, db, id, t, sign, wh, kind, check);
        double real = get_d(env, t, "productRealPrice");
        if (real == 0) real = get_d(env, t, "productPrice") * (get_d(env, t, "productDiscount") > 0 ? get_d(env, t, "productDiscount") : 1);
        amount += get_d(env, t, "productCount") * real;
        if (type == 0 && kind == 0) {
            char *pu = get_s(env, t, "productUUID");
            X(env, db, "UPDATE product SET lastPurchasePrice=? WHERE uuid=?", "ds", real, pu);
            free(pu);
        }
        (*env)->DeleteLocalRef(env, t);
    }
    double feesum = 0;
    int nf = fees ? (*env)->GetArrayLength(env, fees) : 0;
    for (int i = 0; i < nf && rc == 0; i++) {
        jobject f = (*env)->GetObjectArrayElement(env, fees, i);
        feesum += get_d(env, f, "amount");
        rc = OSAVE(env, db, f, "INSERT INTO manifest_fee", "accountUUID,accountName,amount");
        X(env, db, "UPDATE manifest_fee SET manifestId=? WHERE manifestId IS NULL", "s", id);
        (*env)->DeleteLocalRef(env, f);
    }
    if (discount <= 0) discount = 1;
    double fin = amount * discount - erase + feesum;
    char *acc = resolve_account(env, db, account ? account : "");
    char *key = QS(env, db, "SELECT sysKey FROM account WHERE uuid=?", "s", acc);
    int credit = key && (!strcmp(key, "credit_sale") || !strcmp(key, "credit_buy"));
    free(key);
    /* a sale is paid unless on credit; an order held or booked is unpaid until checked out (unless its info says paid) */
    if (rc == 0) {
        rc = X(env, db, "INSERT INTO manifest(id, type, kind, status, dateInSecond, operateTime, operatorId, manifestRemark, discount, eraseAmount,"
               " lessAmount, amount, finalAmount, partnerUUID, accountUUID, sourceWarehouseID, targetWarehouseID, linkedId, hasManifestPayed,"
               " arapAmount, seq) VALUES(?,?,?,?,?,?,?,?,?,?,0,?,?,?,?,?,?,?,?,?,(SELECT coalesce(max(seq),0)+1 FROM manifest))",
               "siiiliisddddssllsid", id, type, kind, info ? (int) get_l(env, info, "status") : 0, date ? date : (long long) now_sec(), now_sec(),
               atoi(g_user_id), remark ? remark : "", discount, erase, amount, fin, partner ? partner : "", acc, wh,
               info ? get_l(env, info, "targetWarehouseID") : 0LL, linked ? linked : "",
               kind ? get_l(env, info, "hasManifestPayed") != 0 : !credit, credit && money_sign(type) ? fin : 0.0);
    }
    if (rc == 0 && info) {
        char *a = get_s(env, info, "thirdPartOrderId"), *b = get_s(env, info, "consigneeName"), *c = get_s(env, info, "consigneePhone"),
             *d = get_s(env, info, "consigneeAddress"), *e = get_s(env, info, "expressCompany"), *f = get_s(env, info, "expressNumber");
        X(env, db, "UPDATE manifest SET thirdPartType=?, thirdPartOrderId=?, consigneeName=?, consigneePhone=?, consigneeAddress=?,"
                   " expressCompany=?, expressNumber=? WHERE id=?", "isssssss", (int) get_l(env, info, "thirdPartType"), a, b, c, d, e, f, id);
        free(a); free(b); free(c); free(d); free(e); free(f);
    }
    if (rc == 0 && kind == 0 && money_sign(type))
        rc = X(env, db, "INSERT INTO account_txn(accountUUID, manifestId, manifestType, manifestTime, amount, counterPartyUUID, operatorID)"
               " VALUES(?,?,?,?,?,?,?)", "ssildsi", acc, id, type, date ? date : (long long) now_sec(), money_sign(type) * fin,
               partner ? partner : "", atoi(g_user_id));
    free(acc);
    X(env, db, rc == 0 ? "COMMIT" : "ROLLBACK", "");
    return rc;
}

static int save_info(JNIEnv *env, jstring path, jobject info, jobjectArray trans, double discount, double erase, jstring partner,
                     jstring account, jobjectArray fees, int kind, const char *linked, int replace) {
    sqlite3 *db = DBP;
    char *p = js(env, partner), *a = js(env, account), *r = get_s(env, info, "manifestRemark");
    int rc = save_manifest(env, db, info, NULL, (int) get_l(env, info, "type"), kind, get_l(env, info, "dateInSecond"), r, trans, discount,
                           erase, p, a, fees, linked, replace);
    free(p); free(a); free(r);
    return rc;
}

/* callers pass (info, lines, discount, eraseAmount, partnerUUID, accountUUID, fees) */
JNIEXPORT jint JNICALL F(ManifestService, insertManifest)(P, jobject info, jobjectArray t, jdouble discount, jdouble erase, jstring partner,
                                                          jstring account, jobjectArray fees) {
    return save_info(env, path, info, t, discount, erase, partner, account, fees, 0, NULL, 0);
}
JNIEXPORT jint JNICALL F(ManifestService, updateManifest)(P, jobject info, jobjectArray t, jdouble discount, jdouble erase, jstring partner,
                                                          jstring account, jobjectArray fees) {
    return save_info(env, path, info, t, discount, erase, partner, account, fees, 0, NULL, 1);
}
JNIEXPORT jint JNICALL F(ManifestService, preInsertOrUpdateManifest2)(P, jobject info, jobjectArray t, jdouble discount, jdouble erase,
                                                                      jstring partner, jstring account, jlong linked) {
    char l[32];
    snprintf(l, sizeof l, "%lld", (long long) linked);
    return save_info(env, path, info, t, discount, erase, partner, account, NULL, 1, l, 1);
}
/* caller: (lines, type, date, id, discount, remark, eraseAmount, partnerUUID, stashAccountId, linkedId) */
JNIEXPORT jint JNICALL F(ManifestService, preInsertOrUpdateManifest)(P, jobjectArray t, jint type, jlong time, jstring id, jdouble discount,
                                                                     jstring remark, jdouble erase, jstring partner, jstring account, jlong linked) {
    char *i = js(env, id), *r = js(env, remark), *p = js(env, partner), *a = js(env, account), l[32];
    snprintf(l, sizeof l, "%lld", (long long) linked);
    int rc = save_manifest(env, DBP, NULL, i, type, 2, time, r, t, discount, erase, p, a, NULL, l, 1);
    free(i); free(r); free(p); free(a);
    return rc;
}
/* caller: (lines, type, date, id, discount, remark, eraseAmount, partnerUUID) */
JNIEXPORT jint JNICALL F(ManifestService, savePayErrorManifest)(P, jobjectArray t, jint type, jlong time, jstring id, jdouble discount,
                                                                jstring remark, jdouble erase, jstring partner) {
    char *i = js(env, id), *r = js(env, remark), *p = js(env, partner);
    int rc = save_manifest(env, DBP, NULL, i, type, 3, time, r, t, discount, erase, p, "", NULL, NULL, 1);
    free(i); free(r); free(p);
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, deletePreInsertManifest)(P, jstring id) {
    sqlite3 *db = DBP;
    char *i = js(env, id);
    int rc = QI(env, db, "SELECT count(*) FROM manifest WHERE id=? AND kind IN (1,2,3)", "s", i) ? 0 : 1;
    if (!rc) drop_manifest(env, db, i);
    free(i);
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, deleteManifest)(P, jint version, jstring id) {
    sqlite3 *db = DBP;
    char *i = js(env, id);
    int rc = QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", i) ? 0 : 1;
    if (!rc) { X(env, db, "BEGIN", ""); drop_manifest(env, db, i); X(env, db, "COMMIT", ""); }
    free(i);
    return rc;
}

/* ---------- reading manifests ---------- */
#define MAN_SEL "SELECT m.*, CASE WHEN m.type IN (1,3) THEN m.partnerUUID ELSE '' END AS buyerUUID," \
    " CASE WHEN m.type IN (1,3) THEN coalesce(c.name,'') ELSE '' END AS buyerName," \
    " CASE WHEN m.type IN (0,2) THEN m.partnerUUID ELSE '' END AS sellerUUID," \
    " CASE WHEN m.type IN (0,2) THEN coalesce(c.name,'') ELSE '' END AS sellerName," \
    " coalesce(a.accountCode,'') AS payAccountCode, coalesce(a.accountName,'') AS manifestPayMethod," \
    " coalesce(b.nickname,'') AS operator FROM manifest m LEFT JOIN contacts c ON c.uuid=m.partnerUUID" \
    " LEFT JOIN account a ON a.uuid=m.accountUUID LEFT JOIN book_member b ON b.userId=CAST(m.operatorId AS TEXT)"

static void fill_manifest(JNIEnv *env, sqlite3 *db, jobject m) {
    if (!m) return;
    char *id = get_s(env, m, "id");
    /* a transfer (type 6) stores an out and an in line for each product: it shows its out lines */
    jobjectArray t = QA(env, db, TXN_CLS, "SELECT * FROM manifest_txn WHERE manifestId=?1 AND NOT (delta>0 AND"
                        " (SELECT type FROM manifest WHERE id=?1)=6) ORDER BY rowid", "s", id);
    set_o(env, m, "manifestTransactions", "[L" TXN_CLS ";", t);
    jobjectArray c = QA(env, db, M "CountingTransaction", "SELECT *, productSKUUUIDs AS productSKUUUIDs FROM counting_txn WHERE manifestId=? ORDER BY rowid", "s", id);
    set_o(env, m, "countingTransactions", "[L" M "CountingTransaction;", c);
    jobjectArray f = QA(env, db, M "Fee", "SELECT * FROM manifest_fee WHERE manifestId=? ORDER BY rowid", "s", id);
    set_o(env, m, "fees", "[L" M "Fee;", f);
    jobjectArray r = QA(env, db, M "Manifest", MAN_SEL " WHERE m.returnOf=? ORDER BY m.seq", "s", id);
    /* each return shows its own lines (a return has no returns of its own) */
    for (int i = 0, n = (*env)->GetArrayLength(env, r); i < n; i++) {
        jobject x = (*env)->GetObjectArrayElement(env, r, i);
        fill_manifest(env, db, x);
        (*env)->DeleteLocalRef(env, x);
    }
    set_o(env, m, "returnManifests", "[L" M "Manifest;", r);
    free(id);
}
static jobject one_manifest(JNIEnv *env, sqlite3 *db, jstring id, const char *kinds) {
    char sql[2048];
    snprintf(sql, sizeof sql, MAN_SEL " WHERE m.id=? AND m.kind IN %s", kinds);
    jobject m = QO(env, db, M "Manifest", sql, "S", id);
    fill_manifest(env, db, m);
    return m;
}
JNIEXPORT jobject JNICALL F(ManifestService, queryManifest)(P, jstring id) { return one_manifest(env, DBP, id, "(0)"); }
JNIEXPORT jobject JNICALL F(ManifestService, queryPreInsertManifest)(P, jstring id) { return one_manifest(env, DBP, id, "(1,2,3)"); }
JNIEXPORT jobject JNICALL F(ManifestService, queryCountManifest)(P, jstring id) {
    sqlite3 *db = DBP;
    jobject c = QO(env, db, M "CountManifest", "SELECT id, operatorId AS operatorID, sourceWarehouseID AS warehouseID, dateInSecond AS operateTime,"
                   " manifestRemark AS remark FROM manifest WHERE id=? AND type=8", "S", id);
    if (c) set_o(env, c, "countingTransactions", "[L" M "CountingTransaction;",
                 QA(env, db, M "CountingTransaction", "SELECT * FROM counting_txn WHERE manifestId=? ORDER BY rowid", "S", id));
    return c;
}
/* an int[] field of the condition as a JSON array ("[]" when absent), bound as a parameter */
static char *int_list(JNIEnv *env, jobject cond, const char *name) {
    jintArray a = (jintArray) get_o(env, cond, name, "[I");
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    char *out = malloc(12 * n + 3), *p = out;
    *p++ = '[';
    jint *v = n ? (*env)->GetIntArrayElements(env, a, NULL) : NULL;
    for (int i = 0; i < n; i++) p += sprintf(p, i ? ",%d" : "%d", (int) v[i]);
    if (v) (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
    strcpy(p, "]");
    return out;
}
static jobjectArray manifest_list(JNIEnv *env, sqlite3 *db, const char *where, int offset, int limit, jobject cond, const char *arg) {
    char sql[4096];
    long long b = cond ? get_l(env, cond, "beginDateTime") : 0, e = cond ? get_l(env, cond, "endDateTime") : 0;
    char *text = cond ? get_s(env, cond, "searchText") : strdup("");
    /* the condition's types, channels (0 own, 1 small shop, 2/3 takeout), order states and amount range */
    char *types = int_list(env, cond, "manifestTypes"), *third = int_list(env, cond, "thirdPartTypes"), *states = int_list(env, cond, "orderStatus");
    double lo = cond ? get_d(env, cond, "minAmount") : 0, hi = cond ? get_d(env, cond, "maxAmount") : 0;
    snprintf(sql, sizeof sql, MAN_SEL " WHERE %s AND (?1=0 OR m.dateInSecond>=?1) AND (?2=0 OR m.dateInSecond<=?2) AND (?3='' OR m.id LIKE"
             " '%%'||?3||'%%' OR m.manifestRemark LIKE '%%'||?3||'%%' OR c.name LIKE '%%'||?3||'%%') AND (?4='' OR m.partnerUUID=?4 OR m.accountUUID=?4)"
             " AND (json_array_length(?7)=0 OR m.type IN (SELECT value FROM json_each(?7)))"
             " AND (json_array_length(?8)=0 OR coalesce(m.thirdPartType,0) IN (SELECT value FROM json_each(?8)))"
             " AND (json_array_length(?9)=0 OR coalesce(m.status,0) IN (SELECT value FROM json_each(?9)))"
             " AND (?10=0 OR m.finalAmount>=?10) AND (?11=0 OR m.finalAmount<=?11)"
             " ORDER BY m.dateInSecond DESC, m.seq DESC LIMIT ?5 OFFSET ?6", where);
    jobjectArray a = QA(env, db, M "Manifest", sql, "llssii" "sssdd", b, e, text, arg ? arg : "", limit > 0 ? limit : -1, offset > 0 ? offset : 0,
                        types, third, states, lo, hi);
    free(text); free(types); free(third); free(states);
    int n = (*env)->GetArrayLength(env, a);
    for (int i = 0; i < n; i++) {
        jobject m = (*env)->GetObjectArrayElement(env, a, i);
        fill_manifest(env, db, m);
        (*env)->DeleteLocalRef(env, m);
    }
    return a;
}
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryAllManifestList)(P, jint off, jint lim, jobject cond) { return manifest_list(env, DBP, "m.kind=0", off, lim, cond, NULL); }
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryPreInsertManifestList)(P, jint off, jint lim, jobject cond) { return manifest_list(env, DBP, "m.kind=1", off, lim, cond, NULL); }
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryStashManifestList)(P, jint off, jint lim, jobject cond) { return manifest_list(env, DBP, "m.kind=2", off, lim, cond, NULL); }
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryManifestOfAccountReceivable)(P, jstring k) {
    char *c = js(env, k);
    jobjectArray a = manifest_list(env, DBP, "m.kind=0 AND m.type=1 AND m.arapAmount>0.005", 0, 0, NULL, c);
    free(c);
    return a;
}
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryManifestOfAccountPayable)(P, jstring k) {
    char *c = js(env, k);
    jobjectArray a = manifest_list(env, DBP, "m.kind=0 AND m.type=0 AND m.arapAmount>0.005", 0, 0, NULL, c);
    free(c);
    return a;
}
JNIEXPORT jint JNICALL F(ManifestService, calculateStashManifestCount)(P, jboolean paid) {
    return (jint) QI(env, DBP, "SELECT count(*) FROM manifest WHERE kind=2", "");
}
JNIEXPORT jint JNICALL F(ManifestService, checkAndBalanceManifest)(P) { return DBP ? 0 : -1; }
JNIEXPORT jboolean JNICALL F(ManifestService, isManifestAlreadyARAP)(P, jstring id, jint v) {
    return QI(env, DBP, "SELECT count(*) FROM account_txn WHERE manifestId=? AND manifestType IN (4,5)", "S", id) > 0;
}
JNIEXPORT jboolean JNICALL F(ManifestService, isManifestPayByOnline)(P, jstring id, jint v) {
    return QI(env, DBP, "SELECT count(*) FROM manifest m JOIN account a ON a.uuid=m.accountUUID WHERE m.id=? AND a.sysKey IN"
              " ('weixin','weixin_cmbc','alipay_cmbc','xdl_weixin','xdl_alipay','xdl_union')", "S", id) > 0;
}
JNIEXPORT jint JNICALL F(ManifestService, updateManifestStatus)(P, jstring id, jint status, jstring comment, jstring op) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "S", id)) return 1;
    if (status == 4) X(env, db, "UPDATE manifest SET expressCompany=?, expressNumber=? WHERE id=?", "SSS", comment, op, id);
    return X(env, db, "UPDATE manifest SET status=? WHERE id=?", "iS", status, id);
}

/* ---------- returns ---------- */
static int return_lines(JNIEnv *env, sqlite3 *db, const char *orig, const char *nid, const char *where_extra, double factor_count) {
    (void) where_extra; (void) factor_count;
    return X(env, db, "INSERT INTO manifest_txn(manifestId, transactionUUID, productUUID, productUnitUUID, productSKUUUID, skuUUIDs, warehouseID,"
             " productCount, productPrice, productDiscount, productRealPrice, unitDigits, operatorID, operateTimestamp, transTime, property,"
             " productName, productCategory, productCategoryUUID, productUnit, productImageName, delta, bprice, cost)"
             " SELECT ?2, transactionUUID, productUUID, productUnitUUID, productSKUUUID, skuUUIDs, warehouseID, productCount, productPrice,"
             " productDiscount, productRealPrice, unitDigits, operatorID, operateTimestamp, ?3, property, productName, productCategory,"
             " productCategoryUUID, productUnit, productImageName, -delta, bprice, cost FROM manifest_txn WHERE manifestId=?1",
             "ssi", orig, nid, now_sec());
}
static int do_return(JNIEnv *env, sqlite3 *db, const char *orig, const char *nid_in) {
    if (!QI(env, db, "SELECT count(*) FROM manifest WHERE id=? AND kind=0 AND type IN (0,1) AND isReturned=0", "s", orig)) return 1;
    char nid[64];
    if (nid_in && *nid_in) snprintf(nid, sizeof nid, "%s", nid_in); else make_id(env, db, "TH", nid);
    if (QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", nid)) return 2;
    X(env, db, "BEGIN", "");
    int rc = X(env, db, "INSERT INTO manifest(id, type, kind, status, dateInSecond, operateTime, operatorId, manifestRemark, discount, eraseAmount,"
               " lessAmount, amount, finalAmount, partnerUUID, accountUUID, sourceWarehouseID, targetWarehouseID, returnOf, hasManifestPayed, arapAmount, seq)"
               " SELECT ?2, CASE type WHEN 0 THEN 2 ELSE 3 END, 0, status, ?3, ?3, ?4, '', discount, eraseAmount, lessAmount, amount, finalAmount,"
               " partnerUUID, accountUUID, sourceWarehouseID, targetWarehouseID, ?1, 1, 0, (SELECT max(seq)+1 FROM manifest) FROM manifest WHERE id=?1",
               "ssii", orig, nid, now_sec(), atoi(g_user_id));
    if (!rc) rc = return_lines(env, db, orig, nid, NULL, 1);
    if (!rc) rc = X(env, db, "INSERT INTO account_txn(accountUUID, manifestId, manifestType, manifestTime, amount, counterPartyUUID, operatorID)"
                    " SELECT accountUUID, ?2, CASE manifestType WHEN 0 THEN 2 ELSE 3 END, ?3, -amount, counterPartyUUID, ?4 FROM account_txn"
                    " WHERE manifestId=?1 AND manifestType IN (0,1)", "ssii", orig, nid, now_sec(), atoi(g_user_id));
    if (!rc) rc = X(env, db, "UPDATE manifest SET isReturned=1, arapAmount=0 WHERE id=?", "s", orig);
    X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, returnManifest)(P, jint type, jstring orig, jstring nid) {
    char *o = js(env, orig), *n = js(env, nid);
    int rc = do_return(env, DBP, o, n);
    free(o); free(n);
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, returnThirdPartManifest)(P, jint type, jstring orderId) {
    sqlite3 *db = DBP;
    char *o = QS(env, db, "SELECT id FROM manifest WHERE thirdPartOrderId=? AND kind=0 AND isReturned=0", "S", orderId);
    int rc = o ? do_return(env, db, o, NULL) : 1;
    free(o);
    return rc;
}
/* caller: (type, originalId, newReturnId, nowSeconds, amount, products, operatorId, remark) */
JNIEXPORT jint JNICALL F(ManifestService, partReturnManifest)(P, jint type, jstring orig, jstring nid, jlong time, jdouble payment,
                                                              jobjectArray prods, jint op, jstring remark) {
    sqlite3 *db = DBP;
    char *o = js(env, orig), *n = js(env, nid), *r = js(env, remark);
    int rc = 1;
    if (QI(env, db, "SELECT count(*) FROM manifest WHERE id=? AND kind=0 AND type IN (0,1)", "s", o)
        && !QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", n)) {
        X(env, db, "BEGIN", "");
        rc = X(env, db, "INSERT INTO manifest(id, type, kind, status, dateInSecond, operateTime, operatorId, manifestRemark, discount, eraseAmount,"
               " lessAmount, amount, finalAmount, partnerUUID, accountUUID, sourceWarehouseID, targetWarehouseID, returnOf, hasManifestPayed, arapAmount, seq)"
               " SELECT ?2, CASE type WHEN 0 THEN 2 ELSE 3 END, 0, status, ?3, ?3, ?4, ?5, 1, 0, 0, ?6, ?6, partnerUUID, accountUUID,"
               " sourceWarehouseID, targetWarehouseID, ?1, 1, 0, (SELECT max(seq)+1 FROM manifest) FROM manifest WHERE id=?1",
               "sslisd", o, n, time ? (long long) time : (long long) now_sec(), op, r, payment);
        int np = prods ? (*env)->GetArrayLength(env, prods) : 0;
        for (int i = 0; i < np && !rc; i++) {
            jobject p = (*env)->GetObjectArrayElement(env, prods, i);
            char *pu = get_s(env, p, "productUUID"), *un = get_s(env, p, "productUnitUUID"), *sku = get_s(env, p, "productSKUUUID");
            double cnt = get_d(env, p, "productCount");
            rc = X(env, db, "INSERT INTO manifest_txn(manifestId, transactionUUID, productUUID, productUnitUUID, productSKUUUID, skuUUIDs, warehouseID,"
                   " productCount, productPrice, productDiscount, productRealPrice, unitDigits, operatorID, transTime, property, productName, productCategory,"
                   " productCategoryUUID, productUnit, productImageName, delta, bprice, cost) SELECT ?2, transactionUUID, productUUID, productUnitUUID,"
                   " productSKUUUID, skuUUIDs, warehouseID, ?6, productPrice, productDiscount, productRealPrice, unitDigits, ?7, ?8, property, productName,"
                   " productCategory, productCategoryUUID, productUnit, productImageName, -delta/productCount*?6, bprice, cost FROM manifest_txn"
                   " WHERE manifestId=?1 AND productUUID=?3 AND (?4='' OR productUnitUUID=?4) AND (?5='' OR productSKUUUID=?5) AND productCount<>0 LIMIT 1",
                   "sssssdii", o, n, pu, un, sku, cnt, op, now_sec());
            free(pu); free(un); free(sku);
            (*env)->DeleteLocalRef(env, p);
        }
        if (!rc) rc = X(env, db, "INSERT INTO account_txn(accountUUID, manifestId, manifestType, manifestTime, amount, counterPartyUUID, operatorID)"
                        " SELECT accountUUID, ?2, CASE type WHEN 0 THEN 2 ELSE 3 END, ?3, CASE type WHEN 0 THEN ?4 ELSE -?4 END, partnerUUID, ?5"
                        " FROM manifest WHERE id=?1", "ssidi", o, n, now_sec(), payment, op);
        X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    }
    free(o); free(n); free(r);
    return rc;
}

/* ---------- counting, transfer, assembly ---------- */
/* caller: (id, time, warehouseId, lines, remark, operatorId) */
static int counting(JNIEnv *env, sqlite3 *db, jstring id, jlong time, jlong wh, jobjectArray t, jstring remark, int op, int waste) {
    char mid[64], *i = js(env, id), *r = js(env, remark);
    if (*i) snprintf(mid, sizeof mid, "%s", i); else make_id(env, db, "PD", mid);
    free(i);
    if (QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", mid)) { free(r); return 1; }
    X(env, db, "BEGIN", "");
    int rc = X(env, db, "INSERT INTO manifest(id, type, kind, status, dateInSecond, operateTime, operatorId, manifestRemark, sourceWarehouseID,"
               " targetWarehouseID, amount, finalAmount, discount, eraseAmount, lessAmount, hasManifestPayed, seq)"
               " VALUES(?,?,0,0,?,?,?,?,?,?,0,0,1,0,0,1,(SELECT coalesce(max(seq),0)+1 FROM manifest))", "siliisll",
               mid, waste ? 12 : 8, time ? (long long) time : (long long) now_sec(), now_sec(), op, r, (long long) wh, (long long) wh);
    free(r);
    int n = t ? (*env)->GetArrayLength(env, t) : 0;
    for (int k = 0; k < n && !rc; k++) {
        jobject c = (*env)->GetObjectArrayElement(env, t, k);
        char *pu = get_s(env, c, "productUUID"), *sku = get_s(env, c, "productSKUUUID"), *un = get_s(env, c, "unitUUID");
        if (!*sku) { /* a line may name its SKU only by its values */
            char *vals = get_s(env, c, "productSKUUUIDs"), *s2 = *vals ? QS(env, db, "SELECT goodsSkuUUID FROM product_item WHERE goodsUUID=? AND skuUUIDs=?",
                                                                         "ss", pu, vals) : NULL;
            if (s2) { free(sku); sku = s2; set_s(env, c, "productSKUUUID", sku); }
            free(vals);
        }
        long long w = get_l(env, c, "warehouseID") ? get_l(env, c, "warehouseID") : wh;
        double ratio = unit_ratio(env, db, pu, un), after = get_d(env, c, "productCountAfter");
        /* a count sets the stock to what was counted; a waste line loses (countBefore - countAfter) as the caller entered it */
        double before = waste ? get_d(env, c, "productCountBefore") : stock_of(env, db, pu, sku, w) / ratio;
        double price = get_d(env, c, "averagePriceAfter");
        if (price == 0) price = avg_cost(env, db, pu, sku) * ratio;
        double delta = after - before;
        set_d(env, c, "productCountBefore", before);
        rc = OSAVE(env, db, c, "INSERT INTO counting_txn", "productUUID,productName,productSKUUUID,productSKUUUIDs,unitUUID,productUnit,warehouseID,"
                   "productCountBefore,averagePriceBefore,productCountAfter,averagePriceAfter,productCategoryUUID,productCategory,productImageName,"
                   "unitDigits,productSkuValue");
        X(env, db, "UPDATE counting_txn SET manifestId=?, warehouseID=? WHERE rowid=last_insert_rowid()", "sl", mid, w);
        if (!rc && delta != 0)
            rc = X(env, db, "INSERT INTO manifest_txn(manifestId, productUUID, productUnitUUID, productSKUUUID, skuUUIDs, warehouseID, productCount,"
                   " productPrice, productDiscount, productRealPrice, productName, transTime, delta, bprice, cost) VALUES(?,?,?,?,?,?,?,?,1,?,?,?,?,?,?)",
                   "ssssslddd" "siddd", mid, pu, un, sku, "", w, delta, price, price, "", now_sec(), delta * ratio, price / ratio,
                   price / ratio);
        free(pu); free(sku); free(un);
        (*env)->DeleteLocalRef(env, c);
    }
    X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, countingManifest)(P, jstring id, jlong time, jlong wh, jobjectArray t, jstring remark, jint op) {
    return counting(env, DBP, id, time, wh, t, remark, op, 0);
}
JNIEXPORT jint JNICALL F(ManifestService, countingProductWaste)(P, jstring id, jlong time, jlong wh, jobjectArray t, jstring remark, jint op) {
    return counting(env, DBP, id, time, wh, t, remark, op, 1);
}
/* caller: (time, manifestId, sourceWarehouse, targetWarehouse, lines, remark) */
JNIEXPORT jint JNICALL F(ManifestService, transferManifest)(P, jlong time, jstring id, jlong src, jlong dst, jobjectArray t, jstring remark) {
    sqlite3 *db = DBP;
    char mid[64], *i = js(env, id), *r = js(env, remark);
    if (*i) snprintf(mid, sizeof mid, "%s", i); else make_id(env, db, "DB", mid);
    free(i);
    int rc = 1;
    if (src != dst && !QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", mid)) {
        X(env, db, "BEGIN", "");
        rc = X(env, db, "INSERT INTO manifest(id, type, kind, status, dateInSecond, operateTime, operatorId, manifestRemark, sourceWarehouseID,"
               " targetWarehouseID, amount, finalAmount, discount, eraseAmount, lessAmount, hasManifestPayed, seq)"
               " VALUES(?,6,0,0,?,?,?,?,?,?,0,0,1,0,0,1,(SELECT coalesce(max(seq),0)+1 FROM manifest))", "sliisll",
               mid, time ? (long long) time : (long long) now_sec(), now_sec(), atoi(g_user_id), r, (long long) src, (long long) dst);
        int n = t ? (*env)->GetArrayLength(env, t) : 0, check = !negative_allowed(env, db);
        for (int k = 0; k < n && !rc; k++) {
            jobject x = (*env)->GetObjectArrayElement(env, t, k);
            set_l(env, x, "warehouseID", 0);
            rc = put_line(env, db, mid, x, -1, src, 0, check);
            if (!rc) { set_s(env, x, "transactionUUID", ""); rc = put_line(env, db, mid, x, 1, dst, 0, 0); }
            (*env)->DeleteLocalRef(env, x);
        }
        X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    }
    free(r);
    return rc;
}
/* caller: (id, time, lines, warehouseId, remark); a negative count is a consumed part, else the first line is the whole */
static int assemble(JNIEnv *env, sqlite3 *db, jstring id, jlong time, jobjectArray t, jlong wh, jstring remark, int type) {
    char mid[64], *i = js(env, id), *r = js(env, remark);
    if (*i) snprintf(mid, sizeof mid, "%s", i); else make_id(env, db, type_prefix(type), mid);
    free(i);
    int rc = 1;
    if (!QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", mid)) {
        X(env, db, "BEGIN", "");
        rc = X(env, db, "INSERT INTO manifest(id, type, kind, status, dateInSecond, operateTime, operatorId, manifestRemark, sourceWarehouseID,"
               " targetWarehouseID, amount, finalAmount, discount, eraseAmount, lessAmount, hasManifestPayed, seq)"
               " VALUES(?,?,0,0,?,?,?,?,?,?,0,0,1,0,0,1,(SELECT coalesce(max(seq),0)+1 FROM manifest))", "siliisll",
               mid, type, time ? (long long) time : (long long) now_sec(), now_sec(), atoi(g_user_id), r, (long long) wh, (long long) wh);
        int n = t ? (*env)->GetArrayLength(env, t) : 0, anyneg = 0;
        for (int k = 0; k < n; k++) {
            jobject x = (*env)->GetObjectArrayElement(env, t, k);
            if (get_d(env, x, "productCount") < 0) anyneg = 1;
            (*env)->DeleteLocalRef(env, x);
        }
        for (int k = 0; k < n && !rc; k++) {
            jobject x = (*env)->GetObjectArrayElement(env, t, k);
            double c = get_d(env, x, "productCount");
            int sign = anyneg ? (c < 0 ? -1 : 1) : ((k == 0) == (type == 9) ? 1 : -1);
            if (c < 0) set_d(env, x, "productCount", -c);
            rc = put_line(env, db, mid, x, sign, wh, 0, 0);
            if (c < 0) set_d(env, x, "productCount", c);
            (*env)->DeleteLocalRef(env, x);
        }
        X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    }
    free(r);
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, assemblingManifest)(P, jstring id, jlong time, jobjectArray t, jlong wh, jstring remark) {
    return assemble(env, DBP, id, time, t, wh, remark, 9);
}
JNIEXPORT jint JNICALL F(ManifestService, dismountingManifest)(P, jstring id, jlong time, jobjectArray t, jlong wh, jstring remark) {
    return assemble(env, DBP, id, time, t, wh, remark, 7);
}

/* ---------- debts: (partner, pay account name or uuid, operator, settlements) ---------- */
JNIEXPORT jint JNICALL F(ManifestService, manifestARAP)(P, jstring partner, jstring payMethod, jint op, jobjectArray araps) {
    sqlite3 *db = DBP;
    char *pm = js(env, payMethod), *pay = resolve_account(env, db, pm);
    int rc = 0, n = araps ? (*env)->GetArrayLength(env, araps) : 0;
    X(env, db, "BEGIN", "");
    for (int i = 0; i < n && !rc; i++) {
        jobject a = (*env)->GetObjectArrayElement(env, araps, i);
        char *mid = get_s(env, a, "manifestID");
        double amt = get_d(env, a, "manifestRealPayAmount");
        int type = (int) QI(env, db, "SELECT type FROM manifest WHERE id=? AND kind=0", "s", mid);
        if (!QI(env, db, "SELECT count(*) FROM manifest WHERE id=? AND kind=0 AND type IN (0,1) AND arapAmount>0.005", "s", mid)) rc = 1;
        else {
            int recv = type == 1;
            char *credit = QS(env, db, "SELECT accountUUID FROM manifest WHERE id=?", "s", mid);
            const char *sql = "INSERT INTO account_txn(accountUUID, manifestId, manifestType, manifestTime, amount, counterPartyUUID, operatorID)"
                              " SELECT ?, ?, ?, ?, ?, partnerUUID, ? FROM manifest WHERE id=?2";
            X(env, db, sql, "ssiidi", credit, mid, recv ? 4 : 5, now_sec(), recv ? -amt : amt, op);
            rc = X(env, db, sql, "ssiidi", pay, mid, recv ? 4 : 5, now_sec(), recv ? amt : -amt, op);
            X(env, db, "UPDATE manifest SET arapAmount=max(0, arapAmount-?), hasManifestPayed=(arapAmount-?<=0.005) WHERE id=?", "dds", amt, amt, mid);
            free(credit);
        }
        free(mid);
        (*env)->DeleteLocalRef(env, a);
    }
    X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    free(pm);
    free(pay);
    return rc;
}

static void arap_list(JNIEnv *env, sqlite3 *db, int type, jobject list, double *total, double *month_new, double *month_paid) {
    sqlite3_stmt *st = QP(env, db, "SELECT m.partnerUUID AS counterPartyUUID, coalesce(c.name,'') AS counterPartyName, sum(m.arapAmount) AS amount,"
                          " count(*) AS manifestCount FROM manifest m LEFT JOIN contacts c ON c.uuid=m.partnerUUID WHERE m.kind=0 AND m.type=?"
                          " AND m.arapAmount>0.005 GROUP BY m.partnerUUID ORDER BY amount DESC", "i", type);
    jclass c = (*env)->FindClass(env, M "CounterPartyARAP");
    while (st && sqlite3_step(st) == SQLITE_ROW) {
        jobject o = row_obj(env, st, c);
        list_add(env, list, o);
        (*env)->DeleteLocalRef(env, o);
        *total += sqlite3_column_double(st, 2);
    }
    sqlite3_finalize(st);
    const char *month = "CAST(strftime('%s','now','localtime','start of month','utc') AS INT)";
    char sql[512];
    snprintf(sql, sizeof sql, "SELECT coalesce(sum(m.finalAmount),0) FROM manifest m JOIN account a ON a.uuid=m.accountUUID WHERE m.kind=0 AND m.type=?"
             " AND a.sysKey IN ('credit_sale','credit_buy') AND m.dateInSecond>=%s", month);
    *month_new = QD(env, db, sql, "i", type);
    snprintf(sql, sizeof sql, "SELECT coalesce(sum(abs(amount)),0)/2 FROM account_txn WHERE manifestType=? AND manifestTime>=%s", month);
    *month_paid = QD(env, db, sql, "i", type == 1 ? 4 : 5);
}
JNIEXPORT jint JNICALL F(ManifestService, calculateCounterPartyAR)(P, jobject rep, jobject list) {
    double t = 0, n = 0, p = 0;
    arap_list(env, DBP, 1, list, &t, &n, &p);
    set_d(env, rep, "totalARAmount", t); set_d(env, rep, "thisMonthARAmountNew", n); set_d(env, rep, "thisMonthARAmountPayed", p);
    return 0;
}
JNIEXPORT jint JNICALL F(ManifestService, calculateCounterPartyAP)(P, jobject rep, jobject list) {
    double t = 0, n = 0, p = 0;
    arap_list(env, DBP, 0, list, &t, &n, &p);
    set_d(env, rep, "totalAPAmount", t); set_d(env, rep, "thisMonthAPAmountNew", n); set_d(env, rep, "thisMonthAPAmountPayed", p);
    return 0;
}
JNIEXPORT jint JNICALL F(ManifestService, calculateCounterPartyARAP)(P, jobject rep, jobject rl, jobject pl) {
    F(ManifestService, calculateCounterPartyAR)(env, self, path, rep, rl);
    return F(ManifestService, calculateCounterPartyAP)(env, self, path, rep, pl);
}

/* ---------- stored-value cards: (contact uuid, pay method, amount, operator, time) ---------- */
JNIEXPORT jdouble JNICALL F(ManifestService, queryStoredValueCardBalance)(P, jstring card);
static int card_move(JNIEnv *env, jstring path, jstring contact, jstring payMethod, double amount, int op, int ts, int type) {
    sqlite3 *db = DBP;
    if (amount <= 0 || !QI(env, db, "SELECT count(*) FROM contacts WHERE uuid=?", "S", contact)) return 1;
    char *pm = js(env, payMethod), *pay = resolve_account(env, db, pm), *card = sys_account(env, db, "card"), mid[64];
    make_id(env, db, type_prefix(type), mid);
    double s = type == 18 ? 1 : -1;
    X(env, db, "BEGIN", "");
    int rc = X(env, db, "INSERT INTO card_txn(manifestId, cardId, customUUID, manifestType, amount, payMethod, operatorId, manifestTimestamp)"
               " VALUES(?,?,?,?,?,(SELECT accountName FROM account WHERE uuid=?),?,?)", "sSSidsii", mid, contact, contact, type, amount, pay, op, ts);
    const char *sql = "INSERT INTO account_txn(accountUUID, manifestId, manifestType, manifestTime, amount, counterPartyUUID, operatorID) VALUES(?,?,?,?,?,?,?)";
    if (!rc) rc = X(env, db, sql, "ssiidSi", pay, mid, type, ts, s * amount, contact, op);
    if (!rc) rc = X(env, db, sql, "ssiidSi", card, mid, type, ts, s * amount, contact, op);
    X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    free(pm); free(pay); free(card);
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, rechargeStoredValueCard)(P, jstring card, jstring cust, jdouble amount, jint op, jint ts) {
    return card_move(env, path, card, cust, amount, op, ts, 18);
}
JNIEXPORT jint JNICALL F(ManifestService, refundStoredValueCard)(P, jstring card, jstring cust, jdouble amount, jint op, jint ts) {
    if (F(ManifestService, queryStoredValueCardBalance)(env, self, path, card) + 1e-9 < amount) return 2;
    return card_move(env, path, card, cust, amount, op, ts, 19);
}
#define CARD_BAL "SELECT c.uuid AS ownerUUID, coalesce((SELECT sum(amount) FROM card_txn WHERE cardId=c.uuid AND manifestType=18),0) AS incomeBalance," \
    " coalesce((SELECT sum(amount) FROM card_txn WHERE cardId=c.uuid AND manifestType=19),0) + coalesce((SELECT sum(m.finalAmount) FROM manifest m" \
    " JOIN account a ON a.uuid=m.accountUUID WHERE a.sysKey='card' AND m.kind=0 AND m.partnerUUID=c.uuid AND m.type=1),0) - coalesce((SELECT" \
    " sum(m.finalAmount) FROM manifest m JOIN account a ON a.uuid=m.accountUUID WHERE a.sysKey='card' AND m.kind=0 AND m.partnerUUID=c.uuid" \
    " AND m.type=3),0) AS outcomeBalance FROM contacts c"
JNIEXPORT jdouble JNICALL F(ManifestService, queryStoredValueCardBalance)(P, jstring card) {
    return QD(env, DBP, "SELECT incomeBalance-outcomeBalance FROM (" CARD_BAL " WHERE c.uuid=?1 OR c.cardID=?1)", "S", card);
}
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryAllCardBalance)(P) {
    return QA(env, DBP, M "StoredValueCardBalance", "SELECT * FROM (" CARD_BAL ") WHERE incomeBalance<>0 OR outcomeBalance<>0", "");
}
/* a card's history: its recharges and refunds, and the sales (and their returns) paid by card, as the balance counts them */
#define CARD_SEL "SELECT * FROM (SELECT t.manifestId, t.cardId, t.customUUID, t.manifestType, t.amount, t.payMethod, t.manifestTimestamp," \
    " coalesce(b.nickname,'') AS operatorName, t.id AS n FROM card_txn t LEFT JOIN book_member b ON b.userId=CAST(t.operatorId AS TEXT)" \
    " UNION ALL SELECT m.id, m.partnerUUID, m.partnerUUID, m.type, CASE WHEN m.type=3 THEN -m.finalAmount ELSE m.finalAmount END, a.accountName," \
    " m.dateInSecond, coalesce(b.nickname,''), 0 FROM manifest m JOIN account a ON a.uuid=m.accountUUID" \
    " LEFT JOIN book_member b ON b.userId=CAST(m.operatorId AS TEXT) WHERE a.sysKey='card' AND m.kind=0 AND m.type IN (1,3))"
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryCardManifest)(P, jstring card) {
    return QA(env, DBP, M "CardManifest", CARD_SEL " WHERE cardId=? ORDER BY manifestTimestamp DESC, n DESC", "S", card);
}
JNIEXPORT jobjectArray JNICALL F(ManifestService, queryAllCardManifest)(P) {
    return QA(env, DBP, M "CardManifest", CARD_SEL " ORDER BY manifestTimestamp DESC, n DESC", "");
}

/* ---------- extra income and expense: (kind 0 income / else expense, amount, time, remark, account, payType, operator),
   in the order ManifestService.addIncomeExpenses / updateIncomeExpenseRecord pass them ---------- */
static int income_expense(JNIEnv *env, jstring path, jstring id, jint ie, jdouble amount, jlong time, jstring comment, jstring account, jstring op) {
    sqlite3 *db = DBP;
    int type = ie == 0 ? 21 : 22;
    char mid[64], *i = id ? js(env, id) : strdup(""), *p = strdup(""), *a = js(env, account), *c = js(env, comment), *o = js(env, op);
    if (*i) snprintf(mid, sizeof mid, "%s", i); else make_id(env, db, type_prefix(type), mid);
    if (*i && !QI(env, db, "SELECT count(*) FROM manifest WHERE id=?", "s", mid)) { free(i); free(p); free(a); free(c); free(o); return 1; }
    char *cash = resolve_account(env, db, a);
    X(env, db, "BEGIN", "");
    drop_manifest(env, db, mid);
    int rc = X(env, db, "INSERT INTO manifest(id, type, kind, status, dateInSecond, operateTime, operatorId, manifestRemark, amount, finalAmount, discount,"
               " eraseAmount, lessAmount, partnerUUID, accountUUID, hasManifestPayed, seq) VALUES(?,?,0,0,?,?,?,?,?,?,1,0,0,?,?,1,"
               "(SELECT coalesce(max(seq),0)+1 FROM manifest))", "siliisddss", mid, type, time ? (long long) time : (long long) now_sec(), now_sec(),
               atoi(o), c, amount, amount, p, cash);
    if (!rc) rc = X(env, db, "INSERT INTO account_txn(accountUUID, manifestId, manifestType, manifestTime, amount, counterPartyUUID, operatorID, memo)"
                    " VALUES(?,?,?,?,?,?,?,?)", "ssildsis", cash, mid, type, time ? (long long) time : (long long) now_sec(),
                    type == 21 ? amount : -amount, p, atoi(o), c);
    X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    free(i); free(p); free(a); free(c); free(o); free(cash);
    return rc;
}
JNIEXPORT jint JNICALL F(ManifestService, insertIncomeExpenses)(P, jint ie, jdouble amount, jlong time, jstring comment, jstring account, jint payType, jstring op) {
    return income_expense(env, path, NULL, ie, amount, time, comment, account, op);
}
JNIEXPORT jint JNICALL F(ManifestService, updateIncomeExpenses)(P, jstring id, jint ie, jdouble amount, jlong time, jstring comment, jstring account,
                                                                jint payType, jstring op) {
    return income_expense(env, path, id, ie, amount, time, comment, account, op);
}
/* movements of one account: direction 1 in, -1 out, 0 both; type -1 = any manifest type */
JNIEXPORT jint JNICALL F(ManifestService, queryManifestPayByAccount)(P, jint dir, jint type, jstring uuid, jobject start, jobject end, jobject list) {
    sqlite3 *db = DBP;
    double s = 0, e = 0;
    jclass dc = (*env)->FindClass(env, "java/lang/Double");
    jmethodID dv = (*env)->GetMethodID(env, dc, "doubleValue", "()D");
    if (start) s = (*env)->CallDoubleMethod(env, start, dv);
    if (end) e = (*env)->CallDoubleMethod(env, end, dv);
    sqlite3_stmt *st = QP(env, db, "SELECT * FROM account_txn WHERE accountUUID=? AND (?2<0 OR manifestType=?2) AND (?3=0 OR (?3>0 AND amount>0) OR"
                          " (?3<0 AND amount<0)) AND manifestTime>=?4 AND (?5<=0 OR manifestTime<?5) ORDER BY manifestTime DESC, id DESC",
                          "Siidd", uuid, type, dir, s, e);
    jclass c = (*env)->FindClass(env, M "AccountTransaction");
    while (st && sqlite3_step(st) == SQLITE_ROW) { jobject o = row_obj(env, st, c); list_add(env, list, o); (*env)->DeleteLocalRef(env, o); }
    sqlite3_finalize(st);
    return 0;
}
