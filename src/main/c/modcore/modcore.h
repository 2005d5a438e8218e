/* Shared declarations of libmodcore, the native data core (see modcore.c). */
#ifndef MODCORE_H
#define MODCORE_H
#include <jni.h>
#include <sqlite3.h>

#define M "com/melvaren/lib/modcore/model/"
#define F(c, n) Java_com_melvaren_lib_modcore_##c##_##n
#define CORE_VERSION 10
#define ROLE_FLAGS "canAddPurchaseManifest,canAddShipmentManifest,canReturnManifest,canDeleteManifest,displayCostPrice," \
    "displayThisMonthPurchase,displayInventory,displayThisMonthShipment,canTransferManifest,canAssemblingManifest," \
    "canDismountManifest,canCountManifest,displayPurchaseAnalysis,displayShipmentAnalysis,displayProfitAnalysis," \
    "displayInventoryAnalysis,displayCustomerAnalysis,displayCashAccount,displayEWalletAccount,displayDebitAccount," \
    "displayCreditAccount,displayCustomer,displaySupplier,displayBookMember,canModifyCategory,canModifyGoods," \
    "canModifyUnit,canUsePrinter,canModifySKU,canModifySettlementSrv,canModifyStoredCard,canModifyWarehouse," \
    "canModifyCashRegister,canModifyRole"
#define SA "[Ljava/lang/String;"

/* database handles: one per path, opened lazily */
sqlite3 *DB(JNIEnv *env, jstring path);
sqlite3 *db_open_path(const char *path, int dbType, int *created);
extern char g_user_id[64];

/* strings */
char *js(JNIEnv *env, jstring s);                /* malloc'd copy, "" for null */
jstring jstr(JNIEnv *env, const char *s);
void new_uuid(char out[37]);

/* SQL with typed arguments. fmt letters: S jstring, s char*, i int, l long long, d double,
 * z boolean (int), A String[] (stored comma-joined), n NULL */
int X(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...);
long long QI(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...);
double QD(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...);
char *QS(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...); /* malloc'd or NULL */
jobject QO(JNIEnv *env, sqlite3 *db, const char *cls, const char *sql, const char *fmt, ...);
jobjectArray QA(JNIEnv *env, sqlite3 *db, const char *cls, const char *sql, const char *fmt, ...);
sqlite3_stmt *QP(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...);
jobject row_obj(JNIEnv *env, sqlite3_stmt *st, jclass c);
jobjectArray to_array(JNIEnv *env, const char *cls, jobject *items, int n);

/* object <-> row: insert the named fields of obj into table columns of the same names */
int OSAVE(JNIEnv *env, sqlite3 *db, jobject obj, const char *verb_table, const char *cols);

/* fields by name */
char ftype(JNIEnv *env, jclass c, const char *name, jfieldID *id);
char *get_s(JNIEnv *env, jobject o, const char *name);
long long get_l(JNIEnv *env, jobject o, const char *name);
double get_d(JNIEnv *env, jobject o, const char *name);
jobject get_o(JNIEnv *env, jobject o, const char *name, const char *sig);
void set_s(JNIEnv *env, jobject o, const char *name, const char *v);
void set_l(JNIEnv *env, jobject o, const char *name, long long v);
void set_d(JNIEnv *env, jobject o, const char *name, double v);
void set_o(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v);
void box_set(JNIEnv *env, jobject boxed, double v);  /* Double/Integer value, null-safe */
void list_add(JNIEnv *env, jobject list, jobject item);
jobject newobj(JNIEnv *env, const char *cls);
char *join_arr(JNIEnv *env, jobjectArray a);         /* malloc'd, sorted? no: as given */
jobjectArray split_arr(JNIEnv *env, const char *s);

/* book helpers */
char *sys_account(JNIEnv *env, sqlite3 *db, const char *key);  /* uuid of a system account, malloc'd */
char *resolve_account(JNIEnv *env, sqlite3 *db, const char *nameOrUuid);
double stock_of(JNIEnv *env, sqlite3 *db, const char *product, const char *sku, long long wh);
int now_sec(void);
#endif
