/*
 * libmodcore.so, the native data core of the shop app (the JNI side of
 * com.melvaren.lib.modcore.*). It stores everything in SQLite
 * (Debian's libsqlite3), one database file per path it is given: a user database (*.mdb: user
 * info, account books) or a book database (everything else: products, stock, manifests,
 * accounts, contacts, members, ...), created with its schema and seed rows when missing or empty.
 * Answers are computed from what was stored. Sync files are plain copies of the book database.
 * This file: handles, schema, seeds, ServiceManager, DatabaseService, sync, user database.
 */
#include "modcore.h"
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>

char g_user_id[64] = "0";

static const char *USER_SCHEMA =
    "CREATE TABLE meta(k TEXT PRIMARY KEY, v);"
    "CREATE TABLE user_info(userId TEXT PRIMARY KEY, token, nickname, phone, email, avatarUrl, city, job);"
    "CREATE TABLE account_books(accountBooksId TEXT PRIMARY KEY, accountBooksUri, roleUUID, status INT, interHost, connected INT DEFAULT 0);";

static const char *BOOK_SCHEMA =
    "CREATE TABLE meta(k TEXT PRIMARY KEY, v);"
    "CREATE TABLE book_info(one INTEGER PRIMARY KEY CHECK(one=1), bookName, bookAddress, bookType, enableNegativeInventory INT,"
    " shopImageName, alertHighInventory INT, alertLowInventory INT, highInventoryValue REAL, lowInventoryValue REAL, bookStatus INT,"
    " telephone, announcement, bizHours);"
    "CREATE TABLE role(roleUUID TEXT PRIMARY KEY, roleName, " ROLE_FLAGS ");"
    "CREATE TABLE book_member(userId TEXT PRIMARY KEY, avatarUrl, nickname, roleUUID, phone, province, city, region, street,"
    " signature, remarks, post, star INT, email, extensionPhone, weixin, qq, type INT, disable INT DEFAULT 0);"
    "CREATE TABLE category(id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, name, memo, property, sortIndex INT);"
    "CREATE TABLE unit(uuid TEXT PRIMARY KEY, name, memo, property, decimalDigits INT, sortIndex INT);"
    "CREATE TABLE product(uuid TEXT PRIMARY KEY, type, name, domain, code, memo, property, categoryUUID, categoryPath, unitUUID, unit,"
    " skuUUID, productBarCode, productMerchantCode, imageName, imageName2, imageName3, imageName4, imageName5, sellPrice REAL,"
    " lastPurchasePrice REAL, currency, unitDigit INT, isGoodsHidden INT, isSKUHidden INT, isMultiUnitEnable INT, hasSoldOut INT,"
    " sortIndex INT, cuisineProperty, deleted INT DEFAULT 0);"
    "CREATE TABLE product_unit(goodsUUID, unitUUID, ratio REAL, PRIMARY KEY(goodsUUID, unitUUID));"
    "CREATE TABLE product_item(itemId INTEGER PRIMARY KEY, goodsUUID, unitUUID, goodsSkuUUID, skuUUIDs, imageName1, imageName2,"
    " imageName3, imageName4, imageName5, itemPrice REAL, itemBarCode, hasSoldOut INT, boxPrice REAL, boxNum INT, bindIDs, statuses);"
    "CREATE TABLE sku_type(skuTypeUUID TEXT PRIMARY KEY, skuTypeName, skuSortIndex INT);"
    "CREATE TABLE sku_value(skuValueUUID TEXT PRIMARY KEY, skuTypeUUID, skuValue);"
    "CREATE TABLE sku_bind(skuUUID, skuValueUUID, PRIMARY KEY(skuUUID, skuValueUUID));"
    "CREATE TABLE warehouse(warehouseID INTEGER PRIMARY KEY, warehouseName, warehouseAddr, contactUUID, warehouseRemarks, warehouseStatus INT);"
    "CREATE TABLE contacts(uuid TEXT PRIMARY KEY, avatar, name, phone, address, relationships, gender INT, birthday INT, company,"
    " companyAddress, memo, cardID, cardStatus INT, cardDiscount REAL);"
    "CREATE TABLE card_discount(UUID TEXT PRIMARY KEY, discount REAL, amountLower REAL, amountUpper REAL);"
    "CREATE TABLE account(id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE, accountCode, accountName, accountType, accountDomain,"
    " accountMemo, accountProperty, accountCategoryPath, bindGoodsSchema INT, bindGoodsDomain, bindGoodsName, bindGoodsType, bindGoodsUnit,"
    " bindGoodsCode, balanceGoodsAmount REAL, balanceGoodsPrice REAL, balanceTime INT, balanceGoodsCurrency, accountMark INT DEFAULT 0,"
    " accountCurrency INT, accountParentUUID, sysKey, beginning REAL DEFAULT 0, deleted INT DEFAULT 0);"
    "CREATE TABLE manifest(id TEXT PRIMARY KEY, type INT, kind INT DEFAULT 0, status INT, dateInSecond INT, operateTime INT, operatorId INT,"
    " manifestRemark, discount REAL, eraseAmount REAL, lessAmount REAL, amount REAL, finalAmount REAL, partnerUUID, accountUUID,"
    " sourceWarehouseID INT, targetWarehouseID INT, thirdPartType INT, thirdPartOrderId, consigneeName, consigneePhone, consigneeAddress,"
    " expressCompany, expressNumber, linkedId, returnOf, isReturned INT DEFAULT 0, hasManifestPayed INT, arapAmount REAL DEFAULT 0,"
    " seq INTEGER);"
    "CREATE TABLE manifest_txn(manifestId, transactionUUID, productUUID, productUnitUUID, productSKUUUID, skuUUIDs, warehouseID INT,"
    " productCount REAL, productPrice REAL, productDiscount REAL, productRealPrice REAL, unitDigits INT, operatorID INT,"
    " operateTimestamp INT, transTime INT, property, productName, productCategory, productCategoryUUID, productUnit, productImageName,"
    " delta REAL, bprice REAL, cost REAL DEFAULT 0);"
    "CREATE TABLE counting_txn(manifestId, productUUID, productName, productSKUUUID, productSKUUUIDs, unitUUID, productUnit, warehouseID INT,"
    " productCountBefore REAL, averagePriceBefore REAL, productCountAfter REAL, averagePriceAfter REAL, productCategoryUUID,"
    " productCategory, productImageName, unitDigits INT, productSkuValue);"
    "CREATE TABLE manifest_fee(manifestId, accountUUID, accountName, amount REAL);"
    "CREATE TABLE account_txn(id INTEGER PRIMARY KEY, accountUUID, manifestId, manifestType INT, manifestTime INT, amount REAL,"
    " counterPartyUUID, operatorID INT, memo, description);"
    "CREATE TABLE card_txn(id INTEGER PRIMARY KEY, manifestId, cardId, customUUID, manifestType INT, amount REAL, payMethod,"
    " operatorId INT, manifestTimestamp INT);"
    "CREATE TABLE printer(mac TEXT PRIMARY KEY, name, model, ip, port INT, paperSize INT, printerType INT, templates, categoryUUIDs,"
    " status INT, bindID);"
    "CREATE TABLE dining_table(tableID INTEGER PRIMARY KEY, tableName, regionID INT, typeID INT, memo, sortIndex INT);"
    "CREATE TABLE table_region(regionID INTEGER PRIMARY KEY, regionName, sortIndex INT);"
    "CREATE TABLE table_type(typeID INTEGER PRIMARY KEY, deskType, sortIndex INT);"
    "CREATE TABLE table_usage(tableID INTEGER PRIMARY KEY, orderID, numOfCustomer INT, diningBeginTime INT, diningEndTime INT, operatorID INT);";

/* tables added after the first schema: made on every open of a book when missing */
static const char *BOOK_ADDED =
    "CREATE TABLE IF NOT EXISTS bom(goodsItemID INT, productUUID, pos INT, materialID INT, materialCount REAL);"
    "CREATE TABLE IF NOT EXISTS product_takeout(goodsUUID TEXT PRIMARY KEY, boxPrice REAL, boxNum INT, bindIDs, statuses);";

/* every change to a book table counts up meta 'change_seq'; a push exports only when it moved since the last push */
static void track_changes(sqlite3 *db) {
    sqlite3_stmt *st = NULL;
    char sql[512];
    if (sqlite3_prepare_v2(db, "SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('meta','sqlite_sequence')"
                           " AND name NOT IN (SELECT tbl_name FROM sqlite_master WHERE type='trigger')", -1, &st, NULL) != SQLITE_OK) return;
    int n = 0;
    char *names[64];
    while (n < 64 && sqlite3_step(st) == SQLITE_ROW) names[n++] = strdup((const char *) sqlite3_column_text(st, 0));
    sqlite3_finalize(st);
    static const char *ops[] = {"INSERT", "UPDATE", "DELETE"};
    if (n) sqlite3_exec(db, "BEGIN", NULL, NULL, NULL);
    for (int i = 0; i < n; i++) {
        for (int k = 0; k < 3; k++) {
            snprintf(sql, sizeof sql, "CREATE TRIGGER IF NOT EXISTS chg_%s_%d AFTER %s ON %s BEGIN INSERT OR REPLACE INTO meta VALUES('change_seq',"
                     " coalesce((SELECT v FROM meta WHERE k='change_seq'),0)+1); END;", names[i], k, ops[k], names[i]);
            sqlite3_exec(db, sql, NULL, NULL, NULL);
        }
        free(names[i]);
    }
    if (n) sqlite3_exec(db, "COMMIT", NULL, NULL, NULL);
}

/* system accounts: key, code, name, type, mark */
static const char *SYS_ACCOUNTS[][5] = {
    {"cash", "1001", "现金", "现金", "0"},
    {"cash_box", "1001001", "钱箱", "现金", "0"},
    {"bank", "1002", "银行存款", "银行", "0"},
    {"alipay", "1012002", "支付宝", "电子钱包", "0"},
    {"ele", "1012003", "饿了么钱包", "电子钱包", "0"},
    {"meituan", "1012004", "美团钱包", "电子钱包", "0"},
    {"xdl_weixin", "1002002001", "新大陆微信", "银行", "0"},
    {"xdl_alipay", "1002002002", "新大陆支付宝", "银行", "0"},
    {"xdl_union", "1002002003", "新大陆银联", "银行", "0"},
    {"credit_sale", "1122", "应收账款", "应收账款", "0"},
    {"credit_buy", "2202", "应付账款", "应付账款", "0"},
    {"card", "2203", "储值卡", "预收账款", "0"},
    {"stash", "9001", "挂单", "挂单", "0"},
    {"pre_insert", "9002", "预开单", "预开单", "0"},
    {"sale", "6001", "销售收入", "收入", "0"},
    {"shipping_fee", "6051001", "运费", "收入", "0"},
    {"box_fee", "6051002", "餐盒费", "收入", "0"},
    {"income", "6051", "其他收入", "收入", "1"},
    {"expense", "6711", "其他支出", "支出", "2"},
    {NULL, NULL, NULL, NULL, NULL}};

static int seed_book(sqlite3 *db) {
    JNIEnv *env = NULL; /* X() only needs env for jstring arguments */
    char u[37];
    const char *roles[3][2] = {{"05A7D86A-99B7-11E5-A26A-6D60D60F6875", "管理员"},
                               {"05AC9D96-99B7-11E5-A26A-6D60D60F6875", "店员"},
                               {"10A2AC84-F430-11E6-A00D-33E1647AF413", "店长"}};
    /* the clerk (i == 1) lacks the manager's rights */
    for (int i = 0; i < 3; i++)
        X(env, db, i == 1 ? "INSERT INTO role(roleUUID, roleName, " ROLE_FLAGS ") VALUES(?,?,1,1,1,0,0,0,1,0,0,0,0,0,0,0,0,0,0,1,1,0,0,1,0,0,0,0,0,1,0,0,0,0,0,0)"
                          : "INSERT INTO role(roleUUID, roleName, " ROLE_FLAGS ") VALUES(?,?,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1)", "ss", roles[i][0], roles[i][1]);
    X(env, db, "INSERT INTO meta VALUES('default_role', '05AC9D96-99B7-11E5-A26A-6D60D60F6875')", "");
    for (int i = 0; SYS_ACCOUNTS[i][0]; i++) {
        new_uuid(u);
        X(env, db, "INSERT INTO account(uuid, sysKey, accountCode, accountName, accountType, accountMark, accountDomain, accountCurrency,"
                   " accountParentUUID) VALUES(?,?,?,?,?,?,'',0,'')", "sssssi", u, SYS_ACCOUNTS[i][0], SYS_ACCOUNTS[i][1],
          SYS_ACCOUNTS[i][2], SYS_ACCOUNTS[i][3], atoi(SYS_ACCOUNTS[i][4]));
    }
    new_uuid(u);
    X(env, db, "INSERT INTO contacts(uuid, name, phone, relationships, gender, birthday, cardStatus, cardDiscount) VALUES(?,'默认供应商','','供应商',0,0,0,1)", "s", u);
    X(env, db, "INSERT INTO meta VALUES('default_supplier', ?)", "s", u);
    new_uuid(u);
    X(env, db, "INSERT INTO contacts(uuid, name, phone, relationships, gender, birthday, cardStatus, cardDiscount) VALUES(?,'散客','','客户',0,0,0,1)", "s", u);
    X(env, db, "INSERT INTO meta VALUES('default_customer', ?)", "s", u);
    X(env, db, "INSERT INTO warehouse VALUES(0, '默认仓库', '', '', '', 0)", "");
    return 0;
}


/* A book file handed over by the sync server may start with a text header:
 *   "-- modcore\n" SQL statements (e.g. INSERT OR REPLACE INTO meta VALUES('book.uri', '...'); ...) "-- end\n"
 * followed by an optional copy of a book database. The header is cut off (the file keeps only the
 * database bytes, maybe none) and its SQL is returned to be run once the database is open. */
static char *take_header(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    char head[11] = "";
    if (fread(head, 1, 10, f) != 10 || memcmp(head, "-- modcore", 10) != 0) { fclose(f); return NULL; }
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    char *buf = malloc(n + 1);
    fseek(f, 0, SEEK_SET);
    n = (long) fread(buf, 1, n, f);
    buf[n] = 0;
    fclose(f);
    char *end = strstr(buf, "\n-- end\n");
    long body = end ? (end - buf) + 8 : n;
    f = fopen(path, "wb");
    if (f) { if (n > body) fwrite(buf + body, 1, n - body, f); fclose(f); }
    if (end) end[1] = 0;
    return buf;
}

/* ---------- handle table ---------- */
typedef struct { char *path; sqlite3 *db; } handle;
static handle handles[64];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int is_user_db(const char *path) {
    size_t l = strlen(path);
    return l > 4 && strcmp(path + l - 4, ".mdb") == 0;
}

sqlite3 *db_open_path(const char *path, int dbType, int *created) {
    pthread_mutex_lock(&lock);
    sqlite3 *db = NULL;
    for (int i = 0; i < 64; i++) if (handles[i].path && strcmp(handles[i].path, path) == 0) { db = handles[i].db; break; }
    char *init = NULL;
    if (!db && *path) {
        init = take_header(path);
        if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX, NULL) != SQLITE_OK) {
            sqlite3_close(db);
            db = NULL;
        } else {
            sqlite3_busy_timeout(db, 5000);
            int has = (int) QI(NULL, db, "SELECT count(*) FROM sqlite_master WHERE name='meta'", "");
            if (sqlite3_errcode(db) == SQLITE_NOTADB) { sqlite3_close(db); db = NULL; }
            else if (!has) {
                int user = is_user_db(path);
                X(NULL, db, "BEGIN", "");
                int rc = sqlite3_exec(db, user ? USER_SCHEMA : BOOK_SCHEMA, NULL, NULL, NULL);
                if (rc == SQLITE_OK && !user) rc = seed_book(db);
                X(NULL, db, "INSERT INTO meta VALUES('db_type', ?), ('schema_version', ?), ('data_version', ?), ('sync_flag', 0)",
                  "iii", dbType, CORE_VERSION, CORE_VERSION);
                X(NULL, db, rc == SQLITE_OK ? "COMMIT" : "ROLLBACK", "");
                if (rc != SQLITE_OK) { sqlite3_close(db); db = NULL; }
                else if (created) *created = 1;
            }
            if (db && !is_user_db(path)) { sqlite3_exec(db, BOOK_ADDED, NULL, NULL, NULL); track_changes(db); }
            if (db && init) sqlite3_exec(db, init, NULL, NULL, NULL);
            if (db) {
                int i = 0;
                while (i < 64 && handles[i].path) i++;
                if (i == 64) { sqlite3_close(db); db = NULL; }
                else { handles[i].path = strdup(path); handles[i].db = db; }
            }
        }
    }
    pthread_mutex_unlock(&lock);
    free(init);
    return db;
}

sqlite3 *DB(JNIEnv *env, jstring jpath) {
    char *p = js(env, jpath);
    sqlite3 *db = db_open_path(p, 0, NULL);
    free(p);
    return db;
}

JNIEXPORT jboolean JNICALL F(BaseServiceManager, openDatabaseNative)(JNIEnv *env, jclass cls, jstring path, jint type) {
    char *p = js(env, path);
    sqlite3 *db = db_open_path(p, type, NULL);
    free(p);
    return db ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL F(BaseServiceManager, closeDatabase)(JNIEnv *env, jobject self, jstring path) {
    char *p = js(env, path);
    pthread_mutex_lock(&lock);
    /* The connection itself stays open: loaders and services on other threads may still hold it
       (closing it under them crashed). The next open of the path gets a new connection. */
    for (int i = 0; i < 64; i++)
        if (handles[i].path && strcmp(handles[i].path, p) == 0) {
            free(handles[i].path);
            handles[i].path = NULL;
            handles[i].db = NULL;
        }
    pthread_mutex_unlock(&lock);
    free(p);
    return 0;
}

/* ---------- ServiceManager ---------- */
JNIEXPORT jint JNICALL F(ServiceManager, checkBalance)(JNIEnv *env, jobject self, jstring path) { return DB(env, path) ? 0 : -1; }

JNIEXPORT jint JNICALL F(ServiceManager, clearDatabase)(JNIEnv *env, jobject self, jstring path) {
    sqlite3 *db = DB(env, path);
    if (!db) return -1;
    static const char *tables[] = {"manifest", "manifest_txn", "counting_txn", "manifest_fee", "account_txn", "card_txn",
                                   "table_usage", NULL};
    X(env, db, "BEGIN", "");
    for (int i = 0; tables[i]; i++) {
        char sql[128];
        snprintf(sql, sizeof sql, "DELETE FROM %s", tables[i]);
        X(env, db, sql, "");
    }
    X(env, db, "UPDATE account SET beginning=0", "");
    return X(env, db, "COMMIT", "");
}

JNIEXPORT jstring JNICALL F(ServiceManager, generateUUID)(JNIEnv *env, jclass cls) {
    char u[37];
    new_uuid(u);
    return jstr(env, u);
}

JNIEXPORT jint JNICALL F(ServiceManager, getCoreVersion)(JNIEnv *env, jclass cls) { return CORE_VERSION; }

JNIEXPORT jint JNICALL Java_com_melvaren_lib_modcore_ServiceManager_getDBType__I(JNIEnv *env, jclass cls, jint dbType) { return dbType; }

JNIEXPORT jint JNICALL Java_com_melvaren_lib_modcore_ServiceManager_getDBType__Ljava_lang_String_2(JNIEnv *env, jobject self, jstring path) {
    return (jint) QI(env, DB(env, path), "SELECT v FROM meta WHERE k='db_type'", "");
}

JNIEXPORT void JNICALL F(ServiceManager, setCurrentUserId)(JNIEnv *env, jclass cls, jstring userId) {
    char *u = js(env, userId);
    snprintf(g_user_id, sizeof g_user_id, "%s", u);
    free(u);
}

/* ---------- DatabaseService: a database made here is always current ---------- */
#define META_INT(cls, name, key) \
    JNIEXPORT jint JNICALL F(cls, name)(JNIEnv *env, jobject self, jstring path) { \
        return (jint) QI(env, DB(env, path), "SELECT v FROM meta WHERE k=?", "s", key); }
#define OK0(cls, name) JNIEXPORT jint JNICALL F(cls, name)(JNIEnv *env, jobject self, jstring path) { return DB(env, path) ? 0 : -1; }
#define OK0I(cls, name) JNIEXPORT jint JNICALL F(cls, name)(JNIEnv *env, jobject self, jstring path, jint v) { return DB(env, path) ? 0 : -1; }
#define FALSE0(cls, name) JNIEXPORT jboolean JNICALL F(cls, name)(JNIEnv *env, jobject self, jstring path) { return JNI_FALSE; }

JNIEXPORT jint JNICALL F(DatabaseService, checkDatabase)(JNIEnv *env, jobject self, jstring path) {
    sqlite3 *db = DB(env, path);
    return db && QI(env, db, "SELECT count(*) FROM sqlite_master WHERE name='meta'", "") == 1 ? 0 : -1;
}
META_INT(DatabaseService, getVersion, "schema_version")
META_INT(DatabaseService, getDataVersion, "data_version")
OK0(DatabaseService, checkVersion)
OK0I(DatabaseService, upgrade)
FALSE0(DatabaseService, needUpgrade)
OK0(DatabaseService, fixData)
OK0(DatabaseService, upgradeDatabase)
OK0(DatabaseService, upgradeSchema)
OK0I(DatabaseService, upgradeData)
FALSE0(DatabaseService, hasMoreDataUpgrade)
JNIEXPORT jint JNICALL F(DatabaseService, verifySchema)(JNIEnv *env, jobject self, jstring path) {
    sqlite3 *db = DB(env, path);
    return db && QI(env, db, "SELECT v FROM meta WHERE k='schema_version'", "") == CORE_VERSION ? 0 : -1;
}
static int integrity_ok(JNIEnv *env, jstring path) {
    sqlite3 *db = DB(env, path);
    char *r = db ? QS(env, db, "PRAGMA integrity_check", "") : NULL;
    int ok = r && !strcmp(r, "ok");
    free(r);
    return ok;
}
JNIEXPORT jint JNICALL F(DatabaseService, verifyData)(JNIEnv *env, jobject self, jstring path) { return integrity_ok(env, path) ? 0 : -1; }
OK0I(DatabaseService, migrate)
FALSE0(DatabaseService, canUpgrade)
/* true when the book needs repair */
JNIEXPORT jboolean JNICALL F(DatabaseService, checkIntegrity)(JNIEnv *env, jobject self, jstring path) { return !integrity_ok(env, path); }
JNIEXPORT jint JNICALL F(DatabaseService, getCriticalVersion)(JNIEnv *env, jobject self, jstring path) { return CORE_VERSION; }

/* ---------- sync: the exchanged file is a copy of the book database (VACUUM INTO); applying a
 * downloaded copy replaces the book's content (backup API). Codes as SyncAgent reads them:
 * export 0 = file written, -1 = error, push 2 = nothing changed; apply 1 = applied, -1 = error; column export 3 = nothing. ---------- */
static int export_copy(JNIEnv *env, jstring path, jstring file) {
    sqlite3 *db = DB(env, path);
    char *f = js(env, file);
    unlink(f);
    int rc = db ? X(env, db, "VACUUM INTO ?", "s", f) : -1;
    free(f);
    return rc;
}

static int apply_copy(JNIEnv *env, jstring path, jstring file) {
    sqlite3 *db = DB(env, path), *src = NULL;
    char *f = js(env, file), *init = take_header(f);
    int rc = -1;
    FILE *probe = fopen(f, "rb");
    long size = 0;
    if (probe) { fseek(probe, 0, SEEK_END); size = ftell(probe); fclose(probe); }
    if (db && init && size == 0) rc = 1;
    else if (db && size > 0 && sqlite3_open_v2(f, &src, SQLITE_OPEN_READONLY, NULL) == SQLITE_OK
        && QI(env, src, "SELECT count(*) FROM sqlite_master WHERE name='meta'", "") == 1) {
        sqlite3_backup *b = sqlite3_backup_init(db, "main", src, "main");
        if (b) {
            sqlite3_backup_step(b, -1);
            rc = sqlite3_backup_finish(b) == SQLITE_OK ? 1 : -1;
        }
    }
    if (rc == 1 && init && sqlite3_exec(db, init, NULL, NULL, NULL) != SQLITE_OK) rc = -1;
    if (rc == 1) { /* a copy made elsewhere may lack the added tables and the change triggers */
        sqlite3_exec(db, BOOK_ADDED, NULL, NULL, NULL);
        track_changes(db);
        X(env, db, "INSERT OR REPLACE INTO meta SELECT 'pushed_seq', coalesce((SELECT v FROM meta WHERE k='change_seq'),0)", "");
    }
    sqlite3_close(src);
    free(init);
    free(f);
    return rc;
}

JNIEXPORT jint JNICALL F(DatabaseService, exportPushColumnUpload)(JNIEnv *env, jobject self, jstring path, jstring file) { return DB(env, path) ? 3 : -1; }

JNIEXPORT jstring JNICALL F(SyncDataOpService, getConfig)(JNIEnv *env, jobject self, jstring path, jstring key) {
    char *v = QS(env, DB(env, path), "SELECT v FROM meta WHERE k=?", "S", key);
    jstring r = jstr(env, v);
    free(v);
    return r;
}
JNIEXPORT jint JNICALL F(SyncDataOpService, exportPullUpload)(JNIEnv *env, jobject self, jstring path, jstring file, jint mode) { return export_copy(env, path, file); }
JNIEXPORT jint JNICALL F(SyncDataOpService, applyPullDownload)(JNIEnv *env, jobject self, jstring path, jstring file) { return apply_copy(env, path, file); }
/* 2 = nothing changed since the last push that the server took (applyPushResult) */
JNIEXPORT jint JNICALL F(SyncDataOpService, exportPushUpload)(JNIEnv *env, jobject self, jstring path, jstring file) {
    sqlite3 *db = DB(env, path);
    if (db && QI(env, db, "SELECT coalesce((SELECT v FROM meta WHERE k='change_seq'),0) = coalesce((SELECT v FROM meta WHERE k='pushed_seq'),-1)", ""))
        return 2;
    int rc = export_copy(env, path, file);
    if (rc == 0) X(env, db, "INSERT OR REPLACE INTO meta VALUES('sync_flag', 1), ('push_seq', coalesce((SELECT v FROM meta WHERE k='change_seq'),0))", "");
    return rc;
}
JNIEXPORT jint JNICALL F(SyncDataOpService, applyPushResult)(JNIEnv *env, jobject self, jstring path, jstring file) {
    return X(env, DB(env, path), "INSERT OR REPLACE INTO meta SELECT 'pushed_seq', v FROM meta WHERE k='push_seq'", "")
           | X(env, DB(env, path), "INSERT OR REPLACE INTO meta VALUES('sync_flag', 0)", "");
}
JNIEXPORT jint JNICALL F(SyncDataOpService, setTimeOffset)(JNIEnv *env, jobject self, jstring path, jlong server, jlong local) {
    return X(env, DB(env, path), "INSERT OR REPLACE INTO meta VALUES('time_offset', ?)", "l", (long long) (server - local));
}
META_INT(SyncDataOpService, getSyncFlag, "sync_flag")
/* 3: the book's columns are current, nothing to pull for */
JNIEXPORT jint JNICALL F(SyncDataOpService, exportPullColumnUpload)(JNIEnv *env, jobject self, jstring path, jstring file) {
    sqlite3 *db = DB(env, path);
    if (!db) return -1;
    return QI(env, db, "SELECT v FROM meta WHERE k='schema_version'", "") == CORE_VERSION ? 3 : export_copy(env, path, file);
}
JNIEXPORT jint JNICALL F(SyncDataOpService, applyPullColumnDownload)(JNIEnv *env, jobject self, jstring path, jstring file) { return apply_copy(env, path, file); }
/* 0: the book holds nothing older than the last `piece` months, 1: it does */
JNIEXPORT jint JNICALL F(PartitionService, queryPieceState)(JNIEnv *env, jobject self, jstring path, jint piece) {
    sqlite3 *db = DB(env, path);
    return db ? QI(env, db, "SELECT count(*) > 0 FROM manifest WHERE dateInSecond < CAST(strftime('%s', 'now', printf('-%d months', ?)) AS INT)",
                   "i", piece) : -1;
}

/* ---------- UserDataOpService (user database) ---------- */
#define BOOKS_SEL "SELECT accountBooksId, accountBooksUri, roleUUID, status, interHost FROM account_books"
#define BOOKS_CLS M "AccountBooksInfo"

JNIEXPORT jint JNICALL F(UserDataOpService, addAccountBooksInfo)(JNIEnv *env, jobject self, jstring path, jstring id, jstring uri,
                                                                  jstring role, jint status, jstring host) {
    return X(env, DB(env, path), "INSERT OR REPLACE INTO account_books(accountBooksId, accountBooksUri, roleUUID, status, interHost)"
             " VALUES(?,?,?,?,?)", "SSSiS", id, uri, role, status, host);
}
JNIEXPORT jint JNICALL F(UserDataOpService, addJoiningAccountBooksInfo)(JNIEnv *env, jobject self, jstring path, jstring id, jstring uri,
                                                                         jstring role, jstring host) {
    return X(env, DB(env, path), "INSERT OR REPLACE INTO account_books(accountBooksId, accountBooksUri, roleUUID, status, interHost)"
             " VALUES(?,?,?,1,?)", "SSSS", id, uri, role, host);
}
JNIEXPORT jint JNICALL F(UserDataOpService, deleteAccountBooksInfo)(JNIEnv *env, jobject self, jstring path, jstring id) {
    sqlite3 *db = DB(env, path);
    if (!QI(env, db, "SELECT count(*) FROM account_books WHERE accountBooksId=?", "S", id)) return 1;
    return X(env, db, "DELETE FROM account_books WHERE accountBooksId=?", "S", id);
}
JNIEXPORT jobject JNICALL Java_com_melvaren_lib_modcore_UserDataOpService_queryAccountBooksInfoNative__Ljava_lang_String_2Ljava_lang_String_2(
    JNIEnv *env, jobject self, jstring path, jstring id) {
    return QO(env, DB(env, path), BOOKS_CLS, BOOKS_SEL " WHERE accountBooksId=?", "S", id);
}
JNIEXPORT jobjectArray JNICALL Java_com_melvaren_lib_modcore_UserDataOpService_queryAccountBooksInfoNative__Ljava_lang_String_2(
    JNIEnv *env, jobject self, jstring path) {
    return QA(env, DB(env, path), BOOKS_CLS, BOOKS_SEL " ORDER BY rowid", "");
}
JNIEXPORT jobjectArray JNICALL Java_com_melvaren_lib_modcore_UserDataOpService_queryAccountBooksInfoNative__Ljava_lang_String_2I(
    JNIEnv *env, jobject self, jstring path, jint status) {
    return QA(env, DB(env, path), BOOKS_CLS, BOOKS_SEL " WHERE status=? ORDER BY rowid", "i", status);
}
JNIEXPORT jobjectArray JNICALL F(UserDataOpService, queryConnectedAccountBooksInfo)(JNIEnv *env, jobject self, jstring path) {
    return QA(env, DB(env, path), BOOKS_CLS, BOOKS_SEL " WHERE status=0 ORDER BY rowid", "");
}
JNIEXPORT jobject JNICALL F(UserDataOpService, queryUserInfo)(JNIEnv *env, jobject self, jstring path) {
    return QO(env, DB(env, path), M "UserInfo", "SELECT *, COALESCE(NULLIF(nickname, ''), phone) AS displayName, 1 AS isLogin FROM user_info LIMIT 1", "");
}
JNIEXPORT jint JNICALL F(UserDataOpService, updateAccountBooksInfo)(JNIEnv *env, jobject self, jstring path, jstring id, jstring uri,
                                                                     jint status, jstring host) {
    sqlite3 *db = DB(env, path);
    if (!QI(env, db, "SELECT count(*) FROM account_books WHERE accountBooksId=?", "S", id)) return 1;
    return X(env, db, "UPDATE account_books SET accountBooksUri=?, status=?, interHost=? WHERE accountBooksId=?", "SiSS", uri, status, host, id);
}
JNIEXPORT jint JNICALL F(UserDataOpService, updateConnected)(JNIEnv *env, jobject self, jstring path, jstring id) {
    sqlite3 *db = DB(env, path);
    if (!QI(env, db, "SELECT count(*) FROM account_books WHERE accountBooksId=?", "S", id)) return 1;
    return X(env, db, "UPDATE account_books SET status=0 WHERE accountBooksId=?", "S", id);
}
JNIEXPORT jint JNICALL F(UserDataOpService, updateUserInfo)(JNIEnv *env, jobject self, jstring path, jstring userId, jstring token,
                                                             jstring nickname, jstring phone, jstring email, jstring avatar,
                                                             jstring city, jstring job) {
    sqlite3 *db = DB(env, path);
    X(env, db, "DELETE FROM user_info WHERE userId<>?", "S", userId);
    return X(env, db, "INSERT OR REPLACE INTO user_info VALUES(?,?,?,?,?,?,?,?)", "SSSSSSSS", userId, token, nickname, phone, email,
             avatar, city, job);
}
