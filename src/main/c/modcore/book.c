/* libmodcore, the native data core, book database part 1: book info, members and roles, categories, units, SKUs,
 * products and cuisines (takeout box fees and bind ids, bills of material), contacts, card discounts, warehouses, dining tables, printers. */
#include "modcore.h"
#include <stdlib.h>
#include <string.h>

#define P JNIEnv *env, jobject self, jstring path
#define DBP DB(env, path)

/* ---------- BookInfoService ---------- */
#define BOOK_ARGS jstring name, jstring addr, jstring type, jboolean neg, jstring img, jboolean hi, jboolean lo, jdouble hv, jdouble lv, \
    jint st, jstring tel, jstring ann, jstring biz
#define BOOK_COLS "(one, bookName, bookAddress, bookType, enableNegativeInventory, shopImageName, alertHighInventory, alertLowInventory," \
    " highInventoryValue, lowInventoryValue, bookStatus, telephone, announcement, bizHours) VALUES(1,?,?,?,?,?,?,?,?,?,?,?,?,?)"
JNIEXPORT jint JNICALL F(BookInfoService, addBookInfo)(P, BOOK_ARGS) {
    return X(env, DBP, "INSERT INTO book_info" BOOK_COLS, "SSSzSzzddiSSS", name, addr, type, neg, img, hi, lo, hv, lv, st, tel, ann, biz);
}
JNIEXPORT jint JNICALL F(BookInfoService, updateBookInfo)(P, BOOK_ARGS) {
    return X(env, DBP, "INSERT OR REPLACE INTO book_info" BOOK_COLS, "SSSzSzzddiSSS", name, addr, type, neg, img, hi, lo, hv, lv, st, tel, ann, biz);
}
JNIEXPORT jobject JNICALL F(BookInfoService, queryBookInfo)(P) { return QO(env, DBP, M "BookInfo", "SELECT * FROM book_info", ""); }
JNIEXPORT jint JNICALL F(BookInfoService, saveLocalServerHost)(P, jstring host) {
    return X(env, DBP, "INSERT OR REPLACE INTO meta VALUES('local_server_host', ?)", "S", host);
}
JNIEXPORT jstring JNICALL F(BookInfoService, queryLocalServerHost)(P) {
    char *v = QS(env, DBP, "SELECT v FROM meta WHERE k='local_server_host'", "");
    jstring r = jstr(env, v);
    free(v);
    return r;
}

/* ---------- PermissionService ---------- */
#define MEMBER_ARGS jstring userId, jstring img, jstring name, jstring role, jstring phone, jstring province, jstring city, jstring district, \
    jstring street, jstring sign, jstring comment, jstring post, jint star, jstring email, jstring ext, jstring wx, jstring qq, jint owner
#define MEMBER_FMT "SSSSSSSSSSSSiSSSSi"
#define MEMBER_VALS userId, img, name, role, phone, province, city, district, street, sign, comment, post, star, email, ext, wx, qq, owner
#define MEMBER_INS "INTO book_member(userId, avatarUrl, nickname, roleUUID, phone, province, city, region, street, signature, remarks," \
    " post, star, email, extensionPhone, weixin, qq, type) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
#define MEMBER_SEL "SELECT rowid AS id, *, nickname AS displayName FROM book_member"
JNIEXPORT jint JNICALL F(PermissionService, addBookMember)(P, MEMBER_ARGS) {
    return X(env, DBP, "INSERT " MEMBER_INS, MEMBER_FMT, MEMBER_VALS);
}
JNIEXPORT jint JNICALL F(PermissionService, updateBookMember)(P, MEMBER_ARGS) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM book_member WHERE userId=?", "S", userId)) return 1;
    return X(env, db, "INSERT OR REPLACE " MEMBER_INS, MEMBER_FMT, MEMBER_VALS);
}
JNIEXPORT jint JNICALL F(PermissionService, deleteBookMember)(P, jstring userId) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM book_member WHERE userId=?", "S", userId)) return 1;
    return X(env, db, "DELETE FROM book_member WHERE userId=?", "S", userId);
}
JNIEXPORT jobjectArray JNICALL F(PermissionService, queryBookMemberNative)(P) { return QA(env, DBP, M "BookMember", MEMBER_SEL " ORDER BY rowid", ""); }
JNIEXPORT jobject JNICALL F(PermissionService, queryBookMember)(P, jstring userId) {
    return QO(env, DBP, M "BookMember", MEMBER_SEL " WHERE userId=?", "S", userId);
}
JNIEXPORT jobjectArray JNICALL F(PermissionService, queryCashRegister)(P) { return QA(env, DBP, M "BookMember", MEMBER_SEL " WHERE type=1 ORDER BY rowid", ""); }

JNIEXPORT jint JNICALL F(PermissionService, updateRole)(P, jstring roleId, jstring roleName, jboolean f0, jboolean f1, jboolean f2, jboolean f3,
    jboolean f4, jboolean f5, jboolean f6, jboolean f7, jboolean f8, jboolean f9, jboolean f10, jboolean f11, jboolean f12, jboolean f13,
    jboolean f14, jboolean f15, jboolean f16, jboolean f17, jboolean f18, jboolean f19, jboolean f20, jboolean f21, jboolean f22,
    jboolean f23, jboolean f24, jboolean f25, jboolean f26, jboolean f27, jboolean f28, jboolean f29, jboolean f30, jboolean f31,
    jboolean f32, jboolean f33) {
    return X(env, DBP, "INSERT OR REPLACE INTO role VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
             "SSzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz", roleId, roleName, f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14,
             f15, f16, f17, f18, f19, f20, f21, f22, f23, f24, f25, f26, f27, f28, f29, f30, f31, f32, f33);
}
JNIEXPORT jobjectArray JNICALL F(PermissionService, queryRoleNative)(P) { return QA(env, DBP, M "Role", "SELECT * FROM role ORDER BY rowid", ""); }
JNIEXPORT jobject JNICALL F(PermissionService, queryRole)(P, jstring roleId) { return QO(env, DBP, M "Role", "SELECT * FROM role WHERE roleUUID=?", "S", roleId); }
JNIEXPORT jobject JNICALL F(PermissionService, queryRoleByUserId)(P, jstring userId) {
    return QO(env, DBP, M "Role", "SELECT r.* FROM role r JOIN book_member m ON m.roleUUID=r.roleUUID WHERE m.userId=?", "S", userId);
}
JNIEXPORT jstring JNICALL F(PermissionService, getDefaultRoleUUID)(P) {
    char *v = QS(env, DBP, "SELECT v FROM meta WHERE k='default_role'", "");
    jstring r = jstr(env, v);
    free(v);
    return r;
}
static jstring copy_role(JNIEnv *env, sqlite3 *db, const char *from, const char *name) {
    char u[37], sql[1024];
    new_uuid(u);
    snprintf(sql, sizeof sql, "INSERT INTO role SELECT ?, ?, " ROLE_FLAGS " FROM role WHERE roleUUID=?");
    return X(env, db, sql, "sss", u, name, from) == 0 ? jstr(env, u) : jstr(env, "");
}
JNIEXPORT jstring JNICALL F(PermissionService, addDefaultSalesClerkRole)(P) { return copy_role(env, DBP, "05AC9D96-99B7-11E5-A26A-6D60D60F6875", "店员"); }
JNIEXPORT jstring JNICALL F(PermissionService, addDefaultManagerRole)(P) { return copy_role(env, DBP, "10A2AC84-F430-11E6-A00D-33E1647AF413", "店长"); }
JNIEXPORT jint JNICALL F(PermissionService, checkAndRepairPermission)(P, jstring storeUserId, jstring userId) {
    sqlite3 *db = DBP;
    /* a member whose role is gone gets the default role back */
    X(env, db, "UPDATE book_member SET roleUUID=(SELECT v FROM meta WHERE k='default_role') WHERE userId=? AND roleUUID NOT IN (SELECT roleUUID FROM role)",
      "S", storeUserId);
    return 0;
}

/* ---------- CategoryService ---------- */
static int add_category(JNIEnv *env, sqlite3 *db, jobject c) {
    char *u = get_s(env, c, "uuid"), *name = get_s(env, c, "name");
    int rc;
    if (QI(env, db, "SELECT count(*) FROM category WHERE name=? OR uuid=?", "ss", name, u)) rc = 1; /* duplicate */
    else {
        if (!*u) { free(u); u = malloc(37); new_uuid(u); set_s(env, c, "uuid", u); }
        rc = OSAVE(env, db, c, "INSERT INTO category", "uuid,name,memo,property,sortIndex");
        if (rc == 0) set_l(env, c, "id", QI(env, db, "SELECT id FROM category WHERE uuid=?", "s", u));
    }
    free(u);
    free(name);
    return rc;
}
JNIEXPORT jint JNICALL Java_com_melvaren_lib_modcore_CategoryService_addCategory__Ljava_lang_String_2Lcom_melvaren_lib_modcore_model_Category_2(P, jobject c) {
    return add_category(env, DBP, c);
}
JNIEXPORT jint JNICALL Java_com_melvaren_lib_modcore_CategoryService_addCategory__Ljava_lang_String_2_3Lcom_melvaren_lib_modcore_model_Category_2(P, jobjectArray a) {
    sqlite3 *db = DBP;
    int rc = 0, n = a ? (*env)->GetArrayLength(env, a) : 0;
    for (int i = 0; i < n; i++) {
        jobject c = (*env)->GetObjectArrayElement(env, a, i);
        if (add_category(env, db, c) != 0) rc = 1;
        (*env)->DeleteLocalRef(env, c);
    }
    return rc;
}
JNIEXPORT jint JNICALL F(CategoryService, updateCategory)(P, jobject c) {
    sqlite3 *db = DBP;
    char *u = get_s(env, c, "uuid");
    int rc = QI(env, db, "SELECT count(*) FROM category WHERE uuid=?", "s", u) ? 0 : 1;
    if (!rc) rc = OSAVE(env, db, c, "INSERT OR REPLACE INTO category", "id,uuid,name,memo,property,sortIndex");
    free(u);
    return rc;
}
JNIEXPORT jint JNICALL F(CategoryService, deleteCategory)(P, jstring key) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM category WHERE uuid=? OR name=?", "SS", key, key)) return 1;
    X(env, db, "UPDATE product SET categoryUUID='' WHERE categoryUUID IN (SELECT uuid FROM category WHERE uuid=? OR name=?)", "SS", key, key);
    return X(env, db, "DELETE FROM category WHERE uuid=? OR name=?", "SS", key, key);
}
JNIEXPORT jobjectArray JNICALL F(CategoryService, queryCategory)(P) { return QA(env, DBP, M "Category", "SELECT * FROM category ORDER BY sortIndex, id", ""); }

/* ---------- UnitService ---------- */
JNIEXPORT jobjectArray JNICALL F(UnitService, queryUnit)(P) { return QA(env, DBP, M "Unit", "SELECT * FROM unit ORDER BY sortIndex, rowid", ""); }
JNIEXPORT jint JNICALL F(UnitService, addUnits)(P, jobjectArray a) {
    sqlite3 *db = DBP;
    int rc = 0, n = a ? (*env)->GetArrayLength(env, a) : 0;
    for (int i = 0; i < n; i++) {
        jobject u = (*env)->GetObjectArrayElement(env, a, i);
        char *id = get_s(env, u, "uuid");
        if (!*id) { free(id); id = malloc(37); new_uuid(id); set_s(env, u, "uuid", id); }
        if (QI(env, db, "SELECT count(*) FROM unit WHERE uuid=?", "s", id)) rc = 1;
        else if (OSAVE(env, db, u, "INSERT INTO unit", "uuid,name,memo,property,decimalDigits,sortIndex")) rc = 1;
        free(id);
        (*env)->DeleteLocalRef(env, u);
    }
    return rc;
}

JNIEXPORT jint JNICALL F(UnitService, updateUnit)(P, jobject u) {
    sqlite3 *db = DBP;
    char *id = get_s(env, u, "uuid"), *name = get_s(env, u, "name");
    int rc = QI(env, db, "SELECT count(*) FROM unit WHERE uuid=?", "s", id) ? 0 : 1;
    if (!rc) rc = OSAVE(env, db, u, "INSERT OR REPLACE INTO unit", "uuid,name,memo,property,decimalDigits,sortIndex");
    /* products carry the unit's name */
    if (!rc) rc = X(env, db, "UPDATE product SET unit=? WHERE unitUUID=?", "ss", name, id);
    free(id); free(name);
    return rc;
}
/* a unit a product or a product's assist unit uses stays */
JNIEXPORT jint JNICALL F(UnitService, deleteUnit)(P, jstring id) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM unit WHERE uuid=?", "S", id)) return 1;
    if (QI(env, db, "SELECT (SELECT count(*) FROM product WHERE deleted=0 AND unitUUID=?1) + (SELECT count(*) FROM product_unit WHERE unitUUID=?1)", "S", id)) return 2;
    return X(env, db, "DELETE FROM unit WHERE uuid=?", "S", id);
}

/* ---------- SKUService ---------- */
JNIEXPORT jobject JNICALL F(SKUService, queryProductSKU)(P, jstring sku) {
    sqlite3 *db = DBP;
    jobject o = newobj(env, M "ProductSKU");
    set_o(env, o, "skuUUID", "Ljava/lang/String;", sku);
    const char *sel = "SELECT v.skuValueUUID, v.skuTypeUUID, v.skuValue, t.skuTypeName AS skuType FROM sku_value v"
                      " LEFT JOIN sku_type t ON t.skuTypeUUID=v.skuTypeUUID WHERE v.skuValueUUID IN ";
    char sql[1024];
    snprintf(sql, sizeof sql, "%s(SELECT skuValueUUID FROM sku_bind WHERE skuUUID=?1) OR (NOT EXISTS(SELECT 1 FROM sku_bind WHERE"
             " skuUUID=?1) AND EXISTS(SELECT 1 FROM product_item i WHERE i.goodsSkuUUID=?1 AND ','||i.skuUUIDs||',' LIKE"
             " '%%,'||v.skuValueUUID||',%%')) ORDER BY t.skuSortIndex", sel);
    jobjectArray vals = QA(env, db, M "SKUValue", sql, "S", sku);
    set_o(env, o, "skuValues", "[L" M "SKUValue;", vals);
    return o;
}
JNIEXPORT jobjectArray JNICALL F(SKUService, querySkuType)(P) { return QA(env, DBP, M "SKUType", "SELECT * FROM sku_type ORDER BY skuSortIndex, rowid", ""); }
JNIEXPORT jobjectArray JNICALL F(SKUService, querySkuValue)(P) {
    return QA(env, DBP, M "SKUValue", "SELECT v.*, t.skuTypeName AS skuType FROM sku_value v LEFT JOIN sku_type t USING(skuTypeUUID) ORDER BY v.rowid", "");
}
JNIEXPORT jint JNICALL F(SKUService, addSkuType)(P, jobject t) {
    sqlite3 *db = DBP;
    char *id = get_s(env, t, "skuTypeUUID"), *name = get_s(env, t, "skuTypeName");
    int rc = 1;
    if (!QI(env, db, "SELECT count(*) FROM sku_type WHERE skuTypeUUID=? OR skuTypeName=?", "ss", id, name)) {
        if (!*id) { char u[37]; new_uuid(u); set_s(env, t, "skuTypeUUID", u); }
        rc = OSAVE(env, db, t, "INSERT INTO sku_type", "skuTypeUUID,skuTypeName,skuSortIndex");
    }
    free(id);
    free(name);
    return rc;
}
JNIEXPORT jint JNICALL F(SKUService, addSkuValue)(P, jobject v) {
    sqlite3 *db = DBP;
    char *id = get_s(env, v, "skuValueUUID");
    int rc = 1;
    if (!QI(env, db, "SELECT count(*) FROM sku_value WHERE skuValueUUID=?", "s", id)) {
        if (!*id) { char u[37]; new_uuid(u); set_s(env, v, "skuValueUUID", u); }
        rc = OSAVE(env, db, v, "INSERT INTO sku_value", "skuValueUUID,skuTypeUUID,skuValue");
    }
    free(id);
    return rc;
}
JNIEXPORT jint JNICALL F(SKUService, bindSkuValue)(P, jstring sku, jstring value) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM sku_value WHERE skuValueUUID=?", "S", value)) return 1;
    return X(env, db, "INSERT OR IGNORE INTO sku_bind VALUES(?,?)", "SS", sku, value);
}

/* ---------- products and cuisines ---------- */
#define PRODUCT_COLS "uuid,type,name,domain,code,memo,property,categoryUUID,categoryPath,unitUUID,unit,skuUUID,productBarCode," \
    "productMerchantCode,imageName,imageName2,imageName3,imageName4,imageName5,sellPrice,lastPurchasePrice,currency,unitDigit," \
    "isGoodsHidden,isSKUHidden,isMultiUnitEnable,hasSoldOut,sortIndex"

static int save_product(JNIEnv *env, sqlite3 *db, jobject p, int cuisine, int is_new) {
    char *u = get_s(env, p, "uuid");
    int exists = (int) QI(env, db, "SELECT count(*) FROM product WHERE uuid=? AND deleted=0", "s", u);
    if (is_new ? exists : !exists) { free(u); return 1; }
    if (!*u) { free(u); u = malloc(37); new_uuid(u); set_s(env, p, "uuid", u); }
    X(env, db, "BEGIN", "");
    int rc = OSAVE(env, db, p, "INSERT OR REPLACE INTO product", cuisine ? PRODUCT_COLS ",cuisineProperty" : PRODUCT_COLS);
    long long keep = QI(env, db, "SELECT coalesce(min(itemId),0) FROM product_item WHERE goodsUUID=? AND coalesce(skuUUIDs,'')=''", "s", u);
    X(env, db, "DELETE FROM product_item WHERE goodsUUID=?", "s", u);
    char *unit = get_s(env, p, "unitUUID");
    if (*unit) X(env, db, "INSERT OR REPLACE INTO product_unit VALUES(?,?,1)", "ss", u, unit);
    jobjectArray items = get_o(env, p, "productItems", "[L" M "ProductItem;");
    int n = items ? (*env)->GetArrayLength(env, items) : 0;
    for (int i = 0; i < n && rc == 0; i++) {
        jobject it = (*env)->GetObjectArrayElement(env, items, i);
        set_s(env, it, "goodsUUID", u);
        char *iu = get_s(env, it, "unitUUID");
        if (!*iu) set_s(env, it, "unitUUID", unit);
        else X(env, db, "INSERT OR REPLACE INTO product_unit VALUES(?,?,?)", "ssd", u, iu, get_d(env, it, "ratio") > 0 ? get_d(env, it, "ratio") : 1.0);
        free(iu);
        if (get_l(env, it, "itemId") == 0) set_l(env, it, "itemId", QI(env, db, "SELECT coalesce(max(itemId),0)+1 FROM product_item", ""));
        rc = OSAVE(env, db, it, "INSERT OR REPLACE INTO product_item", "itemId,goodsUUID,unitUUID,goodsSkuUUID,skuUUIDs,imageName1,imageName2,"
                   "imageName3,imageName4,imageName5,itemPrice,itemBarCode,hasSoldOut");
        jobject to = get_o(env, it, "takeout", "L" M "Takeout;");
        if (!to && cuisine) to = get_o(env, p, "takeout", "L" M "Takeout;");
        if (to) {
            char *ids = get_s(env, to, "bindIDs"), *sts = get_s(env, to, "statuses");
            X(env, db, "UPDATE product_item SET boxPrice=?, boxNum=?, bindIDs=?, statuses=? WHERE itemId=?", "dissl", get_d(env, to, "boxPrice"),
              (int) get_l(env, to, "boxNum"), ids, sts, get_l(env, it, "itemId"));
            free(ids); free(sts);
            (*env)->DeleteLocalRef(env, to);
        }
        (*env)->DeleteLocalRef(env, it);
    }
    /* no specs: one item (its unit, no spec, its sell price), the same on every save */
    if (rc == 0 && get_l(env, p, "isSKUHidden") && !get_l(env, p, "isMultiUnitEnable")) {
        if (n == 0) rc = X(env, db, "INSERT INTO product_item(itemId, goodsUUID, goodsSkuUUID, skuUUIDs, hasSoldOut)"
                           " VALUES(coalesce(nullif(?1,0),(SELECT coalesce(max(itemId),0)+1 FROM product_item)),?2,'','',0)", "ls", keep, u);
        if (rc == 0) rc = X(env, db, "UPDATE product_item SET unitUUID=?, itemPrice=? WHERE goodsUUID=?", "sds", unit, get_d(env, p, "sellPrice"), u);
    }
    free(unit);
    jobject pto = cuisine ? get_o(env, p, "takeout", "L" M "Takeout;") : NULL;
    if (pto && rc == 0) { /* the dish's own box fee and platform bind ids */
        char *ids = get_s(env, pto, "bindIDs"), *sts = get_s(env, pto, "statuses");
        rc = X(env, db, "INSERT OR REPLACE INTO product_takeout VALUES(?,?,?,?,?)", "sdiss", u, get_d(env, pto, "boxPrice"),
               (int) get_l(env, pto, "boxNum"), ids, sts);
        free(ids); free(sts);
    }
    X(env, db, rc == 0 ? "COMMIT" : "ROLLBACK", "");
    free(u);
    return rc;
}

#define ITEM_SEL "SELECT i.*, p.name AS goodsName, coalesce(pu.ratio,1) AS ratio, coalesce(un.name, p.unit) AS unitName," \
    " coalesce(un.decimalDigits, p.unitDigit) AS unitDigits FROM product_item i JOIN product p ON p.uuid=i.goodsUUID" \
    " LEFT JOIN product_unit pu ON pu.goodsUUID=i.goodsUUID AND pu.unitUUID=i.unitUUID LEFT JOIN unit un ON un.uuid=i.unitUUID" \
    " WHERE i.goodsUUID=? ORDER BY i.itemId"

/* four platforms: bind ids and statuses kept comma-joined */
#define TAKEOUT_SEL "SELECT coalesce(boxPrice,0) AS boxPrice, coalesce(boxNum,0) AS boxNum, CASE WHEN coalesce(bindIDs,'')='' THEN ',,,'" \
    " ELSE bindIDs END AS bindIDs, CASE WHEN coalesce(statuses,'')='' THEN '0,0,0,0' ELSE statuses END AS statuses"

static jobject product_obj(JNIEnv *env, sqlite3 *db, sqlite3_stmt *st, jclass c) {
    jobject p = row_obj(env, st, c);
    const char *u = (const char *) sqlite3_column_text(st, 0);
    jobjectArray items = QA(env, db, M "ProductItem", ITEM_SEL, "s", u);
    for (int i = 0; i < (*env)->GetArrayLength(env, items); i++) {
        jobject it = (*env)->GetObjectArrayElement(env, items, i);
        jobject to = QO(env, db, M "Takeout", TAKEOUT_SEL " FROM product_item WHERE itemId=?", "l", get_l(env, it, "itemId"));
        set_o(env, it, "takeout", "L" M "Takeout;", to);
        (*env)->DeleteLocalRef(env, to);
        (*env)->DeleteLocalRef(env, it);
    }
    jobject to = QO(env, db, M "Takeout", TAKEOUT_SEL " FROM product_takeout WHERE goodsUUID=?", "s", u);
    if (to) set_o(env, p, "takeout", "L" M "Takeout;", to);
    set_o(env, p, "productItems", "[L" M "ProductItem;", items);
    (*env)->DeleteLocalRef(env, items);
    return p;
}

static jobjectArray query_products(JNIEnv *env, sqlite3 *db, const char *cls, const char *where, const char *text, const char *cat) {
    char sql[2048];
    snprintf(sql, sizeof sql, "SELECT p.uuid, p.*, coalesce(c.name,'') AS categoryName FROM product p LEFT JOIN category c ON c.uuid=p.categoryUUID"
             " WHERE p.deleted=0 AND %s AND (?1='' OR p.name LIKE '%%'||?1||'%%' OR p.code LIKE '%%'||?1||'%%' OR p.productBarCode=?1)"
             " AND (?2='' OR p.categoryUUID=?2) ORDER BY p.sortIndex, p.rowid", where);
    sqlite3_stmt *st = QP(env, db, sql, "ss", text, cat);
    jclass c = (*env)->FindClass(env, cls);
    int n = 0, cap = 16;
    jobject *v = malloc(sizeof(jobject) * cap);
    while (st && sqlite3_step(st) == SQLITE_ROW) {
        if (n == cap) v = realloc(v, sizeof(jobject) * (cap *= 2));
        (*env)->EnsureLocalCapacity(env, n + 32);
        v[n++] = product_obj(env, db, st, c);
    }
    sqlite3_finalize(st);
    jobjectArray a = to_array(env, cls, v, n);
    free(v);
    return a;
}

JNIEXPORT jint JNICALL F(ProductService, addCuisine)(P, jobject c) { return save_product(env, DBP, c, 1, 1); }
JNIEXPORT jint JNICALL F(ProductService, updateCuisine)(P, jobject c) { return save_product(env, DBP, c, 1, 0); }
JNIEXPORT jint JNICALL F(ProductService, updateProduct)(P, jobject c) { return save_product(env, DBP, c, 0, 0); }
JNIEXPORT jobjectArray JNICALL Java_com_melvaren_lib_modcore_ProductService_queryCuisine__Ljava_lang_String_2ZZLcom_melvaren_lib_modcore_model_ProductCondition_2(
    P, jboolean withAmount, jboolean withCond, jobject cond) {
    char *text = withCond && cond ? get_s(env, cond, "searchText") : strdup("");
    char *cat = withCond && cond ? get_s(env, cond, "categoryUUID") : strdup("");
    jobjectArray r = query_products(env, DBP, M "Cuisine", "1", text, cat);
    free(text);
    free(cat);
    return r;
}
JNIEXPORT jobjectArray JNICALL F(ProductService, queryProduct1)(P, jboolean withUnit, jboolean withInit) {
    return query_products(env, DBP, M "Product", "1", "", "");
}
JNIEXPORT jint JNICALL F(ProductService, deleteProduct)(P, jstring uuid);
static jobject one_product(JNIEnv *env, sqlite3 *db, const char *cls, jstring uuid) {
    sqlite3_stmt *st = QP(env, db, "SELECT p.uuid, p.*, coalesce(c.name,'') AS categoryName FROM product p LEFT JOIN category c ON"
                          " c.uuid=p.categoryUUID WHERE p.uuid=? AND p.deleted=0", "S", uuid);
    jobject o = NULL;
    jclass c = (*env)->FindClass(env, cls);
    if (st && c && sqlite3_step(st) == SQLITE_ROW) o = product_obj(env, db, st, c);
    sqlite3_finalize(st);
    return o;
}
JNIEXPORT jobject JNICALL F(ProductService, queryProductByUUID)(P, jstring uuid) { return one_product(env, DBP, M "Product", uuid); }
JNIEXPORT jobject JNICALL Java_com_melvaren_lib_modcore_ProductService_queryCuisine__Ljava_lang_String_2Ljava_lang_String_2(P, jstring uuid) {
    return one_product(env, DBP, M "Cuisine", uuid);
}
JNIEXPORT jint JNICALL F(ProductService, deleteCuisine)(P, jstring uuid) { return F(ProductService, deleteProduct)(env, self, path, uuid); }
JNIEXPORT jint JNICALL F(ProductService, updateProductImageName)(P, jstring uuid, jstring img) {
    return X(env, DBP, "UPDATE product SET imageName=? WHERE uuid=?", "SS", img, uuid);
}
JNIEXPORT jint JNICALL F(ProductService, updateProductSortIndex)(P, jstring uuid, jint i) {
    return X(env, DBP, "UPDATE product SET sortIndex=? WHERE uuid=?", "iS", i, uuid);
}
JNIEXPORT jint JNICALL F(ProductService, setProductItemSoldOutFlag)(P, jobjectArray items, jboolean out) {
    sqlite3 *db = DBP;
    int n = items ? (*env)->GetArrayLength(env, items) : 0;
    for (int i = 0; i < n; i++) {
        jobject it = (*env)->GetObjectArrayElement(env, items, i);
        long long id = get_l(env, it, "itemId");
        if (id) X(env, db, "UPDATE product_item SET hasSoldOut=? WHERE itemId=?", "zl", out, id);
        else { /* a dish without specs or units: the dish itself, by goodsUUID */
            char *g = get_s(env, it, "goodsUUID");
            X(env, db, "UPDATE product SET hasSoldOut=? WHERE uuid=?", "zs", out, g);
            X(env, db, "UPDATE product_item SET hasSoldOut=? WHERE goodsUUID=?", "zs", out, g);
            free(g);
        }
        (*env)->DeleteLocalRef(env, it);
    }
    return 0;
}
#define PU_SEL "SELECT pu.*, coalesce(u.name,'') AS unitName FROM product_unit pu LEFT JOIN unit u ON u.uuid=pu.unitUUID"
JNIEXPORT jobjectArray JNICALL F(ProductService, queryAllProductUnit)(P) { return QA(env, DBP, M "ProductUnit", PU_SEL, ""); }
JNIEXPORT jobjectArray JNICALL F(ProductService, queryProductUnitsByUUID)(P, jstring g) { return QA(env, DBP, M "ProductUnit", PU_SEL " WHERE goodsUUID=?", "S", g); }
JNIEXPORT jobject JNICALL F(ProductService, queryProductUnitByUUID)(P, jstring g, jstring u) {
    return QO(env, DBP, M "ProductUnit", PU_SEL " WHERE goodsUUID=? AND unitUUID=?", "SS", g, u);
}
JNIEXPORT jint JNICALL F(ProductService, addProductUnit)(P, jstring g, jstring u, jdouble r) {
    sqlite3 *db = DBP;
    if (QI(env, db, "SELECT count(*) FROM product_unit WHERE goodsUUID=? AND unitUUID=?", "SS", g, u)) return 1;
    return X(env, db, "INSERT INTO product_unit VALUES(?,?,?)", "SSd", g, u, r);
}
JNIEXPORT jint JNICALL F(ProductService, updateProductUnit)(P, jstring g, jstring u, jdouble r) {
    return X(env, DBP, "INSERT OR REPLACE INTO product_unit VALUES(?,?,?)", "SSd", g, u, r);
}
JNIEXPORT jint JNICALL F(ProductService, deleteGoodsUnitByUUID)(P, jstring g, jstring u) {
    return X(env, DBP, "DELETE FROM product_unit WHERE goodsUUID=? AND unitUUID=?", "SS", g, u);
}
JNIEXPORT jint JNICALL F(ProductService, deleteGoodsAllUnit)(P, jstring g) { return X(env, DBP, "DELETE FROM product_unit WHERE goodsUUID=?", "S", g); }
JNIEXPORT jobjectArray JNICALL F(ProductService, querySkuProductItem)(P, jstring g) { return QA(env, DBP, M "ProductItem", ITEM_SEL, "S", g); }
JNIEXPORT jobjectArray JNICALL F(ProductService, queryUnitProductItem)(P, jstring g) { return QA(env, DBP, M "ProductItem", ITEM_SEL, "S", g); }
JNIEXPORT jint JNICALL F(ProductService, deleteGoodsItem)(P, jstring g, jstring u, jstring sku) {
    return X(env, DBP, "DELETE FROM product_item WHERE goodsUUID=? AND unitUUID=? AND goodsSkuUUID=?", "SSS", g, u, sku);
}
JNIEXPORT jint JNICALL F(ProductService, addOrUpdateProductItem)(P, jstring g, jstring u, jstring sku, jobjectArray skus, jstring i1, jstring i2,
                                                                 jstring i3, jstring i4, jstring i5, jdouble price, jstring bar) {
    sqlite3 *db = DBP;
    X(env, db, "DELETE FROM product_item WHERE goodsUUID=? AND unitUUID=? AND goodsSkuUUID=?", "SSS", g, u, sku);
    return X(env, db, "INSERT INTO product_item(itemId, goodsUUID, unitUUID, goodsSkuUUID, skuUUIDs, imageName1, imageName2, imageName3, imageName4,"
             " imageName5, itemPrice, itemBarCode, hasSoldOut) VALUES((SELECT coalesce(max(itemId),0)+1 FROM product_item),?,?,?,?,?,?,?,?,?,?,?,0)",
             "SSSASSSSSdS", g, u, sku, skus, i1, i2, i3, i4, i5, price, bar);
}
/* bills of material: one row per material of a product item (goodsItemID), in the order given */
JNIEXPORT jint JNICALL F(ProductService, addOrUpdateBom)(P, jobjectArray boms) {
    sqlite3 *db = DBP;
    int rc = 0, n = boms ? (*env)->GetArrayLength(env, boms) : 0;
    X(env, db, "BEGIN", "");
    for (int i = 0; i < n && !rc; i++) {
        jobject b = (*env)->GetObjectArrayElement(env, boms, i);
        long long item = get_l(env, b, "goodsItemID");
        char *pu = get_s(env, b, "productUUID"), *owner = QS(env, db, "SELECT goodsUUID FROM product_item WHERE itemId=?", "l", item);
        jlongArray ids = get_o(env, b, "materialIDs", "[J");
        jdoubleArray cnts = get_o(env, b, "materialCounts", "[D");
        jobjectArray mats = get_o(env, b, "materials", "[L" M "ProductItem;");
        int m = ids ? (*env)->GetArrayLength(env, ids) : 0, nm = mats ? (*env)->GetArrayLength(env, mats) : 0;
        if (m == 0) m = nm; /* ids may come only through the materials */
        if (!owner || (cnts ? (*env)->GetArrayLength(env, cnts) : 0) < m) rc = 1;
        else rc = X(env, db, "DELETE FROM bom WHERE goodsItemID=?", "l", item);
        for (int k = 0; k < m && !rc; k++) {
            jlong id = 0;
            jdouble c = 0;
            if (ids && k < (*env)->GetArrayLength(env, ids)) (*env)->GetLongArrayRegion(env, ids, k, 1, &id);
            if (id == 0 && k < nm) { jobject it = (*env)->GetObjectArrayElement(env, mats, k); id = get_l(env, it, "itemId"); (*env)->DeleteLocalRef(env, it); }
            (*env)->GetDoubleArrayRegion(env, cnts, k, 1, &c);
            if (id == item || !QI(env, db, "SELECT count(*) FROM product_item WHERE itemId=?", "l", (long long) id)) rc = 1;
            else rc = X(env, db, "INSERT INTO bom(goodsItemID, productUUID, pos, materialID, materialCount) VALUES(?,?,?,?,?)", "lsild",
                        item, *pu ? pu : owner, k, (long long) id, c);
        }
        free(pu); free(owner);
        (*env)->DeleteLocalRef(env, b);
    }
    X(env, db, rc ? "ROLLBACK" : "COMMIT", "");
    return rc;
}
/* the boms of the given product items (all boms when none are given) */
JNIEXPORT jobjectArray JNICALL F(ProductService, queryBom)(P, jlongArray ids) {
    sqlite3 *db = DBP;
    int n = ids ? (*env)->GetArrayLength(env, ids) : 0;
    jlong *v = n ? (*env)->GetLongArrayElements(env, ids, NULL) : NULL;
    sqlite3_stmt *st = QP(env, db, "SELECT DISTINCT goodsItemID, productUUID FROM bom ORDER BY goodsItemID", "");
    int cnt = 0, cap = 16;
    jobject *out = malloc(sizeof(jobject) * cap);
    while (st && sqlite3_step(st) == SQLITE_ROW) {
        long long item = sqlite3_column_int64(st, 0);
        int want = n == 0;
        for (int i = 0; i < n && !want; i++) want = v[i] == item;
        if (!want) continue;
        jobject b = newobj(env, M "Bom");
        set_l(env, b, "goodsItemID", item);
        set_s(env, b, "productUUID", (const char *) sqlite3_column_text(st, 1));
        jobjectArray mats = QA(env, db, M "ProductItem", "SELECT i.*, p.name AS goodsName, coalesce(pu.ratio,1) AS ratio, coalesce(un.name, p.unit) AS unitName,"
                               " coalesce(un.decimalDigits, p.unitDigit) AS unitDigits FROM bom b JOIN product_item i ON i.itemId=b.materialID"
                               " JOIN product p ON p.uuid=i.goodsUUID LEFT JOIN product_unit pu ON pu.goodsUUID=i.goodsUUID AND pu.unitUUID=i.unitUUID"
                               " LEFT JOIN unit un ON un.uuid=i.unitUUID WHERE b.goodsItemID=? ORDER BY b.pos", "l", item);
        int m = (*env)->GetArrayLength(env, mats), k = 0;
        jlongArray mid = (*env)->NewLongArray(env, m);
        jdoubleArray mc = (*env)->NewDoubleArray(env, m);
        sqlite3_stmt *rs = QP(env, db, "SELECT b.materialID, b.materialCount FROM bom b JOIN product_item i ON i.itemId=b.materialID"
                              " JOIN product p ON p.uuid=i.goodsUUID WHERE b.goodsItemID=? ORDER BY b.pos", "l", item);
        while (rs && k < m && sqlite3_step(rs) == SQLITE_ROW) {
            jlong id = sqlite3_column_int64(rs, 0);
            jdouble c = sqlite3_column_double(rs, 1);
            (*env)->SetLongArrayRegion(env, mid, k, 1, &id);
            (*env)->SetDoubleArrayRegion(env, mc, k++, 1, &c);
        }
        sqlite3_finalize(rs);
        set_o(env, b, "materials", "[L" M "ProductItem;", mats);
        set_o(env, b, "materialIDs", "[J", mid);
        set_o(env, b, "materialCounts", "[D", mc);
        (*env)->DeleteLocalRef(env, mats); (*env)->DeleteLocalRef(env, mid); (*env)->DeleteLocalRef(env, mc);
        if (cnt == cap) out = realloc(out, sizeof(jobject) * (cap *= 2));
        out[cnt++] = b;
    }
    sqlite3_finalize(st);
    if (v) (*env)->ReleaseLongArrayElements(env, ids, v, JNI_ABORT);
    jobjectArray a = to_array(env, M "Bom", out, cnt);
    free(out);
    return a;
}
JNIEXPORT jint JNICALL F(ProductService, queryProductInitInventoryInfo)(P, jstring g, jobject list) {
    sqlite3 *db = DBP;
    sqlite3_stmt *st = QP(env, db, "SELECT t.productUnitUUID AS unitUUID, t.skuUUIDs, t.warehouseID AS warehouseId, t.productCount AS beginningCount,"
                          " t.productPrice AS beginningPrice FROM manifest_txn t JOIN manifest m ON m.id=t.manifestId WHERE m.type=17 AND t.productUUID=?", "S", g);
    jclass c = (*env)->FindClass(env, M "BeginningInventoryInfo");
    while (st && sqlite3_step(st) == SQLITE_ROW) { jobject o = row_obj(env, st, c); list_add(env, list, o); (*env)->DeleteLocalRef(env, o); }
    sqlite3_finalize(st);
    return 0;
}
/* not while in pending orders, nor with stock on hand in any warehouse (the force delete counts that to 0 first) */
JNIEXPORT jboolean JNICALL F(ProductService, isProductCanBeDeleted)(P, jstring uuid) {
    return QI(env, DBP, "SELECT count(*) FROM manifest_txn t JOIN manifest m ON m.id=t.manifestId WHERE t.productUUID=? AND m.kind IN (1,2)",
              "S", uuid) == 0
        && QI(env, DBP, "SELECT count(*) FROM (SELECT sum(t.delta) AS s FROM manifest_txn t JOIN manifest m ON m.id=t.manifestId"
              " WHERE t.productUUID=? AND m.kind=0 GROUP BY t.warehouseID, t.productSKUUUID HAVING abs(s)>1e-9)", "S", uuid) == 0;
}
JNIEXPORT jint JNICALL F(ProductService, deleteProduct)(P, jstring uuid) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM product WHERE uuid=? AND deleted=0", "S", uuid)) return 1;
    return X(env, db, "UPDATE product SET deleted=1 WHERE uuid=?", "S", uuid);
}
JNIEXPORT jint JNICALL F(ProductService, addProductWithBeginningInfos)(P, jobject p, jobjectArray infos) {
    sqlite3 *db = DBP;
    int rc = save_product(env, db, p, 0, 1);
    int n = infos ? (*env)->GetArrayLength(env, infos) : 0;
    char *pu = get_s(env, p, "uuid");
    for (int i = 0; i < n && rc == 0; i++) {
        jobject b = (*env)->GetObjectArrayElement(env, infos, i);
        char mid[48], *unit = get_s(env, b, "unitUUID"), *skus = get_s(env, b, "skuUUIDs");
        snprintf(mid, sizeof mid, "QC%lld", QI(env, db, "SELECT coalesce(max(seq),0)+1 FROM manifest", ""));
        double cnt = get_d(env, b, "beginningCount"), price = get_d(env, b, "beginningPrice");
        long long wh = get_l(env, b, "warehouseId");
        X(env, db, "INSERT INTO manifest(id, type, status, dateInSecond, operateTime, amount, finalAmount, sourceWarehouseID, targetWarehouseID, seq)"
                   " VALUES(?,17,0,?,?,?,?,?,?,(SELECT coalesce(max(seq),0)+1 FROM manifest))", "siiddll", mid, now_sec(), now_sec(), cnt * price, cnt * price, wh, wh);
        rc = X(env, db, "INSERT INTO manifest_txn(manifestId, productUUID, productUnitUUID, productSKUUUID, skuUUIDs, warehouseID, productCount,"
                   " productPrice, productRealPrice, productDiscount, delta, bprice, transTime) VALUES(?1,?2,?3,"
                   "coalesce((SELECT goodsSkuUUID FROM product_item WHERE goodsUUID=?2 AND skuUUIDs=?4 AND ?4<>'' LIMIT 1),''),?4,?5,?6,?7,?7,1,?6,?7,?8)",
               "sssslddi", mid, pu, unit, skus, wh, cnt, price, now_sec());
        free(unit);
        free(skus);
        (*env)->DeleteLocalRef(env, b);
    }
    free(pu);
    return rc;
}

/* ---------- ContactsService ---------- */
#define CT_ARGS jstring avatar, jstring name, jstring phone, jstring address, jobjectArray rel, jint gender, jint birthday, jstring company, \
    jstring caddr, jstring memo, jstring card, jint cardStatus, jdouble cardDiscount
#define CT_VALS avatar, name, phone, address, rel, gender, birthday, company, caddr, memo, card, cardStatus, cardDiscount
#define CT_INS "INTO contacts(uuid, avatar, name, phone, address, relationships, gender, birthday, company, companyAddress, memo, cardID," \
    " cardStatus, cardDiscount) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
JNIEXPORT jint JNICALL F(ContactsService, addContacts)(P, CT_ARGS) {
    sqlite3 *db = DBP;
    char u[37];
    new_uuid(u);
    if (card && QI(env, db, "SELECT count(*) FROM contacts WHERE cardID=? AND cardID<>''", "S", card)) return 1; /* card number taken */
    return X(env, db, "INSERT " CT_INS, "sSSSSAiiSSSSid", u, CT_VALS);
}
JNIEXPORT jint JNICALL F(ContactsService, updateContacts)(P, jstring uuid, CT_ARGS) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM contacts WHERE uuid=?", "S", uuid)) return 1;
    return X(env, db, "INSERT OR REPLACE " CT_INS, "SSSSSAiiSSSSid", uuid, CT_VALS);
}
JNIEXPORT jint JNICALL F(ContactsService, deleteContacts)(P, jstring uuid) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM contacts WHERE uuid=?", "S", uuid)) return 1;
    return X(env, db, "DELETE FROM contacts WHERE uuid=?", "S", uuid);
}
JNIEXPORT jobjectArray JNICALL Java_com_melvaren_lib_modcore_ContactsService_queryContactsNative__Ljava_lang_String_2(P) {
    return QA(env, DBP, M "Contacts", "SELECT * FROM contacts ORDER BY rowid", "");
}
JNIEXPORT jobject JNICALL Java_com_melvaren_lib_modcore_ContactsService_queryContactsNative__Ljava_lang_String_2Ljava_lang_String_2(P, jstring uuid) {
    return QO(env, DBP, M "Contacts", "SELECT * FROM contacts WHERE uuid=?", "S", uuid);
}
JNIEXPORT jstring JNICALL F(ContactsService, addOrUpdateContactsByPhone)(P, jobject c) {
    sqlite3 *db = DBP;
    char *phone = get_s(env, c, "phone");
    char *u = *phone ? QS(env, db, "SELECT uuid FROM contacts WHERE phone=?", "s", phone) : NULL;
    if (!u) { u = malloc(37); new_uuid(u); }
    set_s(env, c, "uuid", u);
    int rc = OSAVE(env, db, c, "INSERT OR REPLACE INTO contacts", "uuid,avatar,name,phone,address,relationships,gender,birthday,company,"
                   "companyAddress,memo,cardID,cardStatus,cardDiscount");
    jstring r = jstr(env, rc == 0 ? u : "");
    free(u);
    free(phone);
    return r;
}
JNIEXPORT jobjectArray JNICALL F(ContactsService, getAvailableRelationship)(P) {
    sqlite3 *db = DBP;
    char *all = QS(env, db, "WITH RECURSIVE s(x, rest) AS (SELECT '', '客户,供应商,' || group_concat(relationships, ',') || ',' FROM contacts"
                   " UNION ALL SELECT substr(rest, 1, instr(rest, ',') - 1), substr(rest, instr(rest, ',') + 1) FROM s WHERE rest<>'')"
                   " SELECT group_concat(x, ',') FROM (SELECT DISTINCT x FROM s WHERE x<>'')", "");
    jobjectArray a = split_arr(env, all ? all : "");
    free(all);
    return a;
}
JNIEXPORT jboolean JNICALL F(ContactsService, isContactsCanBeDeleted)(P, jstring uuid) {
    return QI(env, DBP, "SELECT count(*) FROM manifest WHERE partnerUUID=?", "S", uuid) == 0;
}

/* ---------- CardDiscountService ---------- */
JNIEXPORT jstring JNICALL F(CardDiscountService, addCardDiscount)(P, jobject c) {
    char u[37];
    new_uuid(u);
    set_s(env, c, "UUID", u);
    return jstr(env, OSAVE(env, DBP, c, "INSERT INTO card_discount", "UUID,discount,amountLower,amountUpper") == 0 ? u : "");
}
JNIEXPORT jint JNICALL F(CardDiscountService, updateCardDiscount)(P, jobject c) {
    sqlite3 *db = DBP;
    char *u = get_s(env, c, "UUID");
    int rc = QI(env, db, "SELECT count(*) FROM card_discount WHERE UUID=?", "s", u) ? OSAVE(env, db, c, "INSERT OR REPLACE INTO card_discount",
                                                                                          "UUID,discount,amountLower,amountUpper") : 1;
    free(u);
    return rc;
}
JNIEXPORT jint JNICALL F(CardDiscountService, deleteCardDiscount)(P, jstring u) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM card_discount WHERE UUID=?", "S", u)) return 1;
    return X(env, db, "DELETE FROM card_discount WHERE UUID=?", "S", u);
}
JNIEXPORT jobjectArray JNICALL F(CardDiscountService, queryCardDiscount)(P) {
    return QA(env, DBP, M "CardDiscount", "SELECT * FROM card_discount ORDER BY amountLower", "");
}

/* ---------- WarehouseService ---------- */
#define WH_COLS "warehouseID,warehouseName,warehouseAddr,contactUUID,warehouseRemarks,warehouseStatus"
JNIEXPORT jint JNICALL F(WarehouseService, addWarehouse)(P, jobject w) {
    sqlite3 *db = DBP;
    long long id = get_l(env, w, "warehouseID");
    if (id == 0) set_l(env, w, "warehouseID", id = QI(env, db, "SELECT max(max(warehouseID)+1, 2) FROM warehouse", ""));
    if (QI(env, db, "SELECT count(*) FROM warehouse WHERE warehouseID=?", "l", id)) return 1;
    return OSAVE(env, db, w, "INSERT INTO warehouse", WH_COLS);
}
JNIEXPORT jint JNICALL F(WarehouseService, updateWarehouse)(P, jobject w) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM warehouse WHERE warehouseID=?", "l", get_l(env, w, "warehouseID"))) return 1;
    return OSAVE(env, db, w, "INSERT OR REPLACE INTO warehouse", WH_COLS);
}
JNIEXPORT jboolean JNICALL F(WarehouseService, canDeleteWarehouse)(P, jlong id) {
    sqlite3 *db = DBP;
    return id != 0 && QI(env, db, "SELECT count(*) FROM warehouse WHERE warehouseID=?", "l", (long long) id)
           && QD(env, db, "SELECT coalesce(sum(abs(s)),0) FROM (SELECT sum(t.delta) s FROM manifest_txn t JOIN manifest m ON m.id=t.manifestId"
                 " WHERE m.kind=0 AND t.warehouseID=? GROUP BY t.productUUID, t.productSKUUUID)", "l", (long long) id) < 1e-9;
}
JNIEXPORT jint JNICALL F(WarehouseService, deleteWarehouse)(P, jlong id) {
    sqlite3 *db = DBP;
    if (id == 0 || !QI(env, db, "SELECT count(*) FROM warehouse WHERE warehouseID=?", "l", (long long) id)) return 1;
    return X(env, db, "UPDATE warehouse SET warehouseStatus=2 WHERE warehouseID=?", "l", (long long) id);
}
JNIEXPORT jobjectArray JNICALL F(WarehouseService, queryWarehouses)(P) {
    return QA(env, DBP, "com/melvaren/lib/modcore/model/Warehouse", "SELECT * FROM warehouse WHERE warehouseStatus<>2 ORDER BY warehouseID", "");
}
JNIEXPORT jobject JNICALL F(WarehouseService, queryWarehouse)(P, jlong id) {
    return QO(env, DBP, M "Warehouse", "SELECT * FROM warehouse WHERE warehouseID=?", "l", (long long) id);
}
JNIEXPORT jint JNICALL F(WarehouseService, createSmallShopWarehouse)(P) {
    return X(env, DBP, "INSERT OR IGNORE INTO warehouse VALUES(1, '小店仓库', '', '', '', 0)", "");
}

/* ---------- dining tables ---------- */
JNIEXPORT jobject JNICALL F(DiningTableService, queryDiningTable)(P, jlong id) {
    return QO(env, DBP, M "DiningTable", "SELECT t.*, coalesce(r.regionName,'') AS regionName, coalesce(y.deskType,'') AS typeName FROM dining_table t"
              " LEFT JOIN table_region r USING(regionID) LEFT JOIN table_type y USING(typeID) WHERE t.tableID=?", "l", (long long) id);
}
JNIEXPORT jint JNICALL F(TableUsageService, addTableUsage)(P, jobject u) {
    sqlite3 *db = DBP;
    if (QI(env, db, "SELECT count(*) FROM table_usage WHERE tableID=?", "l", get_l(env, u, "tableID"))) return 1; /* table busy */
    return OSAVE(env, db, u, "INSERT INTO table_usage", "tableID,orderID,numOfCustomer,diningBeginTime,diningEndTime,operatorID");
}
JNIEXPORT jint JNICALL F(TableUsageService, removeTableUsage)(P, jlong id) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM table_usage WHERE tableID=?", "l", (long long) id)) return 1;
    return X(env, db, "DELETE FROM table_usage WHERE tableID=?", "l", (long long) id);
}
JNIEXPORT jint JNICALL F(TableUsageService, switchTable)(P, jlong from, jlong to) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM table_usage WHERE tableID=?", "l", (long long) from)) return 1;
    if (QI(env, db, "SELECT count(*) FROM table_usage WHERE tableID=?", "l", (long long) to)) return 2;
    return X(env, db, "UPDATE table_usage SET tableID=? WHERE tableID=?", "ll", (long long) to, (long long) from);
}

/* ---------- PrinterInfoService ---------- */
JNIEXPORT jint JNICALL F(PrinterInfoService, savePrinterInfo)(P, jobject p) {
    return OSAVE(env, DBP, p, "INSERT OR REPLACE INTO printer", "mac,name,model,ip,port,paperSize,printerType,templates,categoryUUIDs,status,bindID");
}
JNIEXPORT jint JNICALL F(PrinterInfoService, deletePrinterInfo)(P, jstring mac) {
    sqlite3 *db = DBP;
    if (!QI(env, db, "SELECT count(*) FROM printer WHERE mac=?", "S", mac)) return 1;
    return X(env, db, "DELETE FROM printer WHERE mac=?", "S", mac);
}
JNIEXPORT jobjectArray JNICALL F(PrinterInfoService, queryPrinterInfo)(P) {
    return QA(env, DBP, M "PrinterInfo", "SELECT * FROM printer ORDER BY rowid", "");
}

/* ---------- ImageService: local image name -> upload session ---------- */
JNIEXPORT jint JNICALL F(ImageService, updateImageRecord)(P, jstring session, jstring image) {
    sqlite3 *db = DBP;
    char *i = js(env, image), key[512], sql[128];
    snprintf(key, sizeof key, "image.%s", i);
    free(i);
    /* the products and items that showed the pending file now name the uploaded one */
    for (int n = 1; n <= 5; n++) {
        char num[4] = "";
        if (n > 1) snprintf(num, sizeof num, "%d", n);
        snprintf(sql, sizeof sql, "UPDATE product SET imageName%s=?1 WHERE imageName%s=?2", num, num);
        X(env, db, sql, "SS", image, session);
        snprintf(sql, sizeof sql, "UPDATE product_item SET imageName%d=?1 WHERE imageName%d=?2", n, n);
        X(env, db, sql, "SS", image, session);
    }
    return X(env, db, "INSERT OR REPLACE INTO meta VALUES(?, ?)", "sS", key, session);
}

/* ---------- dining tables, table types and regions ---------- */
#define DT_SEL "SELECT t.*, coalesce(r.regionName,'') AS regionName, coalesce(y.deskType,'') AS typeName FROM dining_table t" \
    " LEFT JOIN table_region r USING(regionID) LEFT JOIN table_type y USING(typeID)"
JNIEXPORT jobjectArray JNICALL F(DiningTableService, queryDiningTables)(P) { return QA(env, DBP, M "DiningTable", DT_SEL " ORDER BY t.sortIndex, t.tableID", ""); }
static int table_save(JNIEnv *env, sqlite3 *db, jobject o, const char *table, const char *idf, const char *cols, int is_new) {
    char sql[256];
    long long id = get_l(env, o, idf);
    if (is_new && id == 0) {
        snprintf(sql, sizeof sql, "SELECT coalesce(max(%s),0)+1 FROM %s", idf, table);
        set_l(env, o, idf, id = QI(env, db, sql, ""));
    }
    snprintf(sql, sizeof sql, "SELECT count(*) FROM %s WHERE %s=?", table, idf);
    if (QI(env, db, sql, "l", id) != (is_new ? 0 : 1)) return 1;
    snprintf(sql, sizeof sql, "INSERT OR REPLACE INTO %s", table);
    return OSAVE(env, db, o, sql, cols);
}
static int table_delete(JNIEnv *env, sqlite3 *db, const char *table, const char *idf, long long id) {
    char sql[256];
    snprintf(sql, sizeof sql, "SELECT count(*) FROM %s WHERE %s=?", table, idf);
    if (!QI(env, db, sql, "l", id)) return 1;
    snprintf(sql, sizeof sql, "DELETE FROM %s WHERE %s=?", table, idf);
    return X(env, db, sql, "l", id);
}
#define DT_COLS "tableID,tableName,regionID,typeID,memo,sortIndex"
JNIEXPORT jint JNICALL F(DiningTableService, addDiningTable)(P, jobject t) { return table_save(env, DBP, t, "dining_table", "tableID", DT_COLS, 1); }
JNIEXPORT jint JNICALL F(DiningTableService, updateDiningTable)(P, jobject t) { return table_save(env, DBP, t, "dining_table", "tableID", DT_COLS, 0); }
JNIEXPORT jint JNICALL F(DiningTableService, deleteDiningTable)(P, jlong id) {
    sqlite3 *db = DBP;
    if (QI(env, db, "SELECT count(*) FROM table_usage WHERE tableID=?", "l", (long long) id)) return 2; /* table in use */
    return table_delete(env, db, "dining_table", "tableID", id);
}
JNIEXPORT jobjectArray JNICALL F(DiningTableService, queryTableTypes)(P) { return QA(env, DBP, M "TableType", "SELECT * FROM table_type ORDER BY sortIndex, typeID", ""); }
JNIEXPORT jint JNICALL F(DiningTableService, addTableType)(P, jobject t) { return table_save(env, DBP, t, "table_type", "typeID", "typeID,deskType,sortIndex", 1); }
JNIEXPORT jint JNICALL F(DiningTableService, updateTableType)(P, jobject t) { return table_save(env, DBP, t, "table_type", "typeID", "typeID,deskType,sortIndex", 0); }
JNIEXPORT jint JNICALL F(DiningTableService, deleteTableType)(P, jlong id) {
    sqlite3 *db = DBP;
    if (QI(env, db, "SELECT count(*) FROM dining_table WHERE typeID=?", "l", (long long) id)) return 2;
    return table_delete(env, db, "table_type", "typeID", id);
}
JNIEXPORT jobjectArray JNICALL F(DiningTableService, queryTableRegions)(P) { return QA(env, DBP, M "TableRegion", "SELECT * FROM table_region ORDER BY sortIndex, regionID", ""); }
JNIEXPORT jint JNICALL F(DiningTableService, addTableRegion)(P, jobject r) { return table_save(env, DBP, r, "table_region", "regionID", "regionID,regionName,sortIndex", 1); }
JNIEXPORT jint JNICALL F(DiningTableService, updateTableRegion)(P, jobject r) { return table_save(env, DBP, r, "table_region", "regionID", "regionID,regionName,sortIndex", 0); }
JNIEXPORT jint JNICALL F(DiningTableService, deleteTableRegion)(P, jlong id) {
    sqlite3 *db = DBP;
    if (QI(env, db, "SELECT count(*) FROM dining_table WHERE regionID=?", "l", (long long) id)) return 2;
    return table_delete(env, db, "table_region", "regionID", id);
}
#define TU_SEL "SELECT u.*, coalesce(t.tableName,'') AS tableName, coalesce(r.regionName,'') AS regionName FROM table_usage u" \
    " LEFT JOIN dining_table t USING(tableID) LEFT JOIN table_region r ON r.regionID=t.regionID"
JNIEXPORT jobjectArray JNICALL F(TableUsageService, queryTableUsages)(P) { return QA(env, DBP, M "TableUsage", TU_SEL " ORDER BY u.diningBeginTime", ""); }
JNIEXPORT jobjectArray JNICALL F(TableUsageService, queryTableUsagesByOrder)(P, jstring order) {
    return QA(env, DBP, M "TableUsage", TU_SEL " WHERE u.orderID=? ORDER BY u.tableID", "S", order);
}
