/* JNI and SQL helpers of libmodcore, the native data core: strings, typed SQL, fields by name, rows to objects. */
#include "modcore.h"
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

char *js(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jstring jstr(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

int now_sec(void) { return (int) time(NULL); }

void new_uuid(char out[37]) {
    unsigned char b[16];
    sqlite3_randomness(16, b);
    b[6] = (b[6] & 0x0f) | 0x40;
    b[8] = (b[8] & 0x3f) | 0x80;
    snprintf(out, 37, "%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X",
             b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
}

jobject newobj(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    if (!c) return NULL;
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "()V");
    jobject o = m ? (*env)->NewObject(env, c, m) : NULL;
    (*env)->DeleteLocalRef(env, c);
    return o;
}

char *join_arr(JNIEnv *env, jobjectArray a) {
    size_t cap = 64, len = 0;
    char *r = calloc(1, cap);
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, a, i);
        char *c = js(env, s);
        size_t l = strlen(c);
        while (len + l + 2 > cap) r = realloc(r, cap *= 2);
        if (i) r[len++] = ',';
        memcpy(r + len, c, l + 1);
        len += l;
        free(c);
        if (s) (*env)->DeleteLocalRef(env, s);
    }
    return r;
}

jobjectArray split_arr(JNIEnv *env, const char *s) {
    int n = 0;
    if (s && *s) { n = 1; for (const char *p = s; *p; p++) if (*p == ',') n++; }
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, sc, NULL);
    const char *p = s;
    for (int i = 0; i < n; i++) {
        const char *e = strchr(p, ',');
        size_t l = e ? (size_t) (e - p) : strlen(p);
        char *t = strndup(p, l);
        jstring j = jstr(env, t);
        (*env)->SetObjectArrayElement(env, a, i, j);
        (*env)->DeleteLocalRef(env, j);
        free(t);
        p = e ? e + 1 : p + l;
    }
    return a;
}

/* ---------- typed SQL ---------- */
static sqlite3_stmt *prep(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, va_list ap) {
    sqlite3_stmt *st = NULL;
    if (!db || sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK) {
        if (db) fprintf(stderr, "modcore: %s\n  in %s\n", sqlite3_errmsg(db), sql);
        return NULL;
    }
    for (int i = 0; fmt && fmt[i]; i++) {
        int k = i + 1;
        switch (fmt[i]) {
            case 'S': { char *c = js(env, va_arg(ap, jstring)); sqlite3_bind_text(st, k, c, -1, free); break; }
            case 's': { const char *c = va_arg(ap, const char *); sqlite3_bind_text(st, k, c ? c : "", -1, SQLITE_TRANSIENT); break; }
            case 'i': case 'z': sqlite3_bind_int(st, k, va_arg(ap, int)); break;
            case 'l': sqlite3_bind_int64(st, k, va_arg(ap, long long)); break;
            case 'd': sqlite3_bind_double(st, k, va_arg(ap, double)); break;
            case 'A': { char *c = join_arr(env, va_arg(ap, jobjectArray)); sqlite3_bind_text(st, k, c, -1, free); break; }
            case 'n': sqlite3_bind_null(st, k); break;
        }
    }
    return st;
}

sqlite3_stmt *QP(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...) {
    va_list ap; va_start(ap, fmt);
    sqlite3_stmt *st = prep(env, db, sql, fmt, ap);
    va_end(ap);
    return st;
}

int X(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...) {
    va_list ap; va_start(ap, fmt);
    sqlite3_stmt *st = prep(env, db, sql, fmt, ap);
    va_end(ap);
    if (!st) return -1;
    int rc = sqlite3_step(st);
    if (rc != SQLITE_DONE && rc != SQLITE_ROW) fprintf(stderr, "modcore: %s\n  in %s\n", sqlite3_errmsg(db), sql);
    sqlite3_finalize(st);
    return (rc == SQLITE_DONE || rc == SQLITE_ROW) ? 0 : rc;
}

long long QI(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...) {
    va_list ap; va_start(ap, fmt);
    sqlite3_stmt *st = prep(env, db, sql, fmt, ap);
    va_end(ap);
    long long r = 0;
    if (st && sqlite3_step(st) == SQLITE_ROW) r = sqlite3_column_int64(st, 0);
    sqlite3_finalize(st);
    return r;
}

double QD(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...) {
    va_list ap; va_start(ap, fmt);
    sqlite3_stmt *st = prep(env, db, sql, fmt, ap);
    va_end(ap);
    double r = 0;
    if (st && sqlite3_step(st) == SQLITE_ROW) r = sqlite3_column_double(st, 0);
    sqlite3_finalize(st);
    return r;
}

char *QS(JNIEnv *env, sqlite3 *db, const char *sql, const char *fmt, ...) {
    va_list ap; va_start(ap, fmt);
    sqlite3_stmt *st = prep(env, db, sql, fmt, ap);
    va_end(ap);
    char *r = NULL;
    if (st && sqlite3_step(st) == SQLITE_ROW && sqlite3_column_type(st, 0) != SQLITE_NULL)
        r = strdup((const char *) sqlite3_column_text(st, 0));
    sqlite3_finalize(st);
    return r;
}

/* ---------- fields by name ---------- */
static const char *SIGS = "SIJDZAFN";
static const char *sig_of(char t) {
    switch (t) {
        case 'S': return "Ljava/lang/String;";
        case 'I': return "I"; case 'J': return "J"; case 'D': return "D";
        case 'Z': return "Z"; case 'A': return SA; case 'F': return "F"; case 'N': return "[I";
    }
    return NULL;
}

char ftype(JNIEnv *env, jclass c, const char *name, jfieldID *id) {
    for (const char *t = SIGS; *t; t++) {
        jfieldID f = (*env)->GetFieldID(env, c, name, sig_of(*t));
        if (f) { *id = f; return *t; }
        (*env)->ExceptionClear(env);
    }
    return 0;
}

static char fld(JNIEnv *env, jobject o, const char *name, jfieldID *id) {
    if (!o) return 0;
    jclass c = (*env)->GetObjectClass(env, o);
    char t = ftype(env, c, name, id);
    (*env)->DeleteLocalRef(env, c);
    return t;
}

char *get_s(JNIEnv *env, jobject o, const char *name) {
    jfieldID f; char t = fld(env, o, name, &f);
    if (t == 'S') {
        jstring s = (*env)->GetObjectField(env, o, f);
        char *r = js(env, s);
        if (s) (*env)->DeleteLocalRef(env, s);
        return r;
    }
    if (t == 'A') {
        jobjectArray a = (*env)->GetObjectField(env, o, f);
        char *r = join_arr(env, a);
        if (a) (*env)->DeleteLocalRef(env, a);
        return r;
    }
    if (t == 'N') { /* int[] kept comma-joined */
        jintArray a = (*env)->GetObjectField(env, o, f);
        int n = a ? (*env)->GetArrayLength(env, a) : 0;
        char *r = calloc(1, n * 12 + 1);
        jint *v = n ? (*env)->GetIntArrayElements(env, a, NULL) : NULL;
        for (int i = 0; i < n; i++) sprintf(r + strlen(r), i ? ",%d" : "%d", (int) v[i]);
        if (v) (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
        if (a) (*env)->DeleteLocalRef(env, a);
        return r;
    }
    char buf[64] = "";
    if (t == 'I' || t == 'J') snprintf(buf, sizeof buf, "%lld", get_l(env, o, name));
    return strdup(buf);
}

long long get_l(JNIEnv *env, jobject o, const char *name) {
    jfieldID f; char t = fld(env, o, name, &f);
    switch (t) {
        case 'I': return (*env)->GetIntField(env, o, f);
        case 'J': return (*env)->GetLongField(env, o, f);
        case 'Z': return (*env)->GetBooleanField(env, o, f);
        case 'D': return (long long) (*env)->GetDoubleField(env, o, f);
    }
    return 0;
}

double get_d(JNIEnv *env, jobject o, const char *name) {
    jfieldID f; char t = fld(env, o, name, &f);
    switch (t) {
        case 'D': return (*env)->GetDoubleField(env, o, f);
        case 'F': return (*env)->GetFloatField(env, o, f);
        case 'I': case 'J': case 'Z': return (double) get_l(env, o, name);
    }
    return 0;
}

jobject get_o(JNIEnv *env, jobject o, const char *name, const char *sig) {
    if (!o) return NULL;
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    if (!f) { (*env)->ExceptionClear(env); return NULL; }
    return (*env)->GetObjectField(env, o, f);
}

static void set_f(JNIEnv *env, jobject o, jfieldID f, char t, const char *sv, long long lv, double dv, int kind) {
    /* kind: 0 string value, 1 integer value, 2 double value */
    if (t == 'N') {
        const char *p = kind == 0 && sv ? sv : "";
        int n = *p ? 1 : 0;
        for (const char *q = p; *q; q++) if (*q == ',') n++;
        jintArray a = (*env)->NewIntArray(env, n);
        for (int i = 0; i < n; i++) { jint x = atoi(p); (*env)->SetIntArrayRegion(env, a, i, 1, &x); p = strchr(p, ','); p = p ? p + 1 : ""; }
        (*env)->SetObjectField(env, o, f, a);
        (*env)->DeleteLocalRef(env, a);
        return;
    }
    if (kind == 0 && t != 'S' && t != 'A') { lv = sv ? atoll(sv) : 0; dv = sv ? atof(sv) : 0; kind = t == 'D' || t == 'F' ? 2 : 1; }
    switch (t) {
        case 'S': {
            char buf[64];
            if (kind == 1) { snprintf(buf, sizeof buf, "%lld", lv); sv = buf; }
            else if (kind == 2) { snprintf(buf, sizeof buf, "%g", dv); sv = buf; }
            jstring s = jstr(env, sv);
            (*env)->SetObjectField(env, o, f, s);
            (*env)->DeleteLocalRef(env, s);
            break;
        }
        case 'A': { jobjectArray a = split_arr(env, kind == 0 ? sv : ""); (*env)->SetObjectField(env, o, f, a); (*env)->DeleteLocalRef(env, a); break; }
        case 'I': (*env)->SetIntField(env, o, f, (jint) (kind == 2 ? (long long) dv : lv)); break;
        case 'J': (*env)->SetLongField(env, o, f, kind == 2 ? (long long) dv : lv); break;
        case 'Z': (*env)->SetBooleanField(env, o, f, (kind == 2 ? dv != 0 : lv != 0) ? JNI_TRUE : JNI_FALSE); break;
        case 'D': (*env)->SetDoubleField(env, o, f, kind == 1 ? (double) lv : dv); break;
        case 'F': (*env)->SetFloatField(env, o, f, (float) (kind == 1 ? (double) lv : dv)); break;
    }
}

void set_s(JNIEnv *env, jobject o, const char *name, const char *v) { jfieldID f; char t = fld(env, o, name, &f); if (t) set_f(env, o, f, t, v, 0, 0, 0); }
void set_l(JNIEnv *env, jobject o, const char *name, long long v) { jfieldID f; char t = fld(env, o, name, &f); if (t) set_f(env, o, f, t, NULL, v, 0, 1); }
void set_d(JNIEnv *env, jobject o, const char *name, double v) { jfieldID f; char t = fld(env, o, name, &f); if (t) set_f(env, o, f, t, NULL, 0, v, 2); }

void set_o(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v) {
    if (!o) return;
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    if (!f) { (*env)->ExceptionClear(env); return; }
    (*env)->SetObjectField(env, o, f, v);
}

void box_set(JNIEnv *env, jobject boxed, double v) {
    if (!boxed) return;
    jclass c = (*env)->GetObjectClass(env, boxed);
    jfieldID f = (*env)->GetFieldID(env, c, "value", "D");
    if (f) (*env)->SetDoubleField(env, boxed, f, v);
    else {
        (*env)->ExceptionClear(env);
        f = (*env)->GetFieldID(env, c, "value", "I");
        if (f) (*env)->SetIntField(env, boxed, f, (jint) v); else (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, c);
}

void list_add(JNIEnv *env, jobject list, jobject item) {
    if (!list) return;
    jclass c = (*env)->GetObjectClass(env, list);
    jmethodID m = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, m, item);
    (*env)->DeleteLocalRef(env, c);
}

/* ---------- rows to objects ---------- */
jobject row_obj(JNIEnv *env, sqlite3_stmt *st, jclass c) {
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "()V");
    jobject o = (*env)->NewObject(env, c, m);
    if (!o) return NULL;
    for (int i = 0; i < sqlite3_column_count(st); i++) {
        jfieldID f;
        char t = ftype(env, c, sqlite3_column_name(st, i), &f);
        if (!t) continue;
        switch (sqlite3_column_type(st, i)) {
            case SQLITE_NULL: if (t != 'S' && t != 'A' && t != 'N') set_f(env, o, f, t, NULL, 0, 0, 1); else set_f(env, o, f, t, "", 0, 0, 0); break;
            case SQLITE_INTEGER: set_f(env, o, f, t, NULL, sqlite3_column_int64(st, i), 0, 1); break;
            case SQLITE_FLOAT: set_f(env, o, f, t, NULL, 0, sqlite3_column_double(st, i), 2); break;
            default: set_f(env, o, f, t, (const char *) sqlite3_column_text(st, i), 0, 0, 0);
        }
    }
    return o;
}

jobject QO(JNIEnv *env, sqlite3 *db, const char *cls, const char *sql, const char *fmt, ...) {
    va_list ap; va_start(ap, fmt);
    sqlite3_stmt *st = prep(env, db, sql, fmt, ap);
    va_end(ap);
    jobject o = NULL;
    if (st && sqlite3_step(st) == SQLITE_ROW) {
        jclass c = (*env)->FindClass(env, cls);
        if (c) o = row_obj(env, st, c);
    }
    sqlite3_finalize(st);
    return o;
}

jobjectArray to_array(JNIEnv *env, const char *cls, jobject *items, int n) {
    jclass c = (*env)->FindClass(env, cls);
    jobjectArray a = (*env)->NewObjectArray(env, n, c, NULL);
    for (int i = 0; i < n; i++) { (*env)->SetObjectArrayElement(env, a, i, items[i]); (*env)->DeleteLocalRef(env, items[i]); }
    return a;
}

jobjectArray QA(JNIEnv *env, sqlite3 *db, const char *cls, const char *sql, const char *fmt, ...) {
    va_list ap; va_start(ap, fmt);
    sqlite3_stmt *st = prep(env, db, sql, fmt, ap);
    va_end(ap);
    jclass c = (*env)->FindClass(env, cls);
    int n = 0, cap = 16;
    jobject *items = malloc(sizeof(jobject) * cap);
    while (st && c && sqlite3_step(st) == SQLITE_ROW) {
        if (n == cap) items = realloc(items, sizeof(jobject) * (cap *= 2));
        (*env)->EnsureLocalCapacity(env, n + 32);
        items[n++] = row_obj(env, st, c);
    }
    sqlite3_finalize(st);
    jobjectArray a = to_array(env, cls, items, n);
    free(items);
    return a;
}

int OSAVE(JNIEnv *env, sqlite3 *db, jobject obj, const char *verb_table, const char *cols) {
    if (!obj) return -1;
    char sql[4096], q[1024] = "";
    int n = 1;
    for (const char *p = cols; *p; p++) if (*p == ',') n++;
    for (int i = 0; i < n; i++) strcat(q, i ? ",?" : "?");
    snprintf(sql, sizeof sql, "%s(%s) VALUES(%s)", verb_table, cols, q);
    sqlite3_stmt *st = NULL;
    if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK) { fprintf(stderr, "modcore: %s in %s\n", sqlite3_errmsg(db), sql); return -1; }
    jclass c = (*env)->GetObjectClass(env, obj);
    char *list = strdup(cols), *save = NULL;
    int k = 1;
    for (char *name = strtok_r(list, ",", &save); name; name = strtok_r(NULL, ",", &save), k++) {
        jfieldID f;
        char t = ftype(env, c, name, &f);
        if (t == 'S' || t == 'A' || t == 'N') sqlite3_bind_text(st, k, get_s(env, obj, name), -1, free);
        else if (t == 'D' || t == 'F') sqlite3_bind_double(st, k, get_d(env, obj, name));
        else if (t) sqlite3_bind_int64(st, k, get_l(env, obj, name));
        else sqlite3_bind_null(st, k);
    }
    free(list);
    (*env)->DeleteLocalRef(env, c);
    int rc = sqlite3_step(st);
    if (rc != SQLITE_DONE) fprintf(stderr, "modcore: %s in %s\n", sqlite3_errmsg(db), sql);
    sqlite3_finalize(st);
    return rc == SQLITE_DONE ? 0 : rc;
}
