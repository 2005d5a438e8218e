/*
 * Wraps one private SharedPreferences file in static getters and setters for printing, protection
 * passwords, shop modes, daily numbering and per-module page settings. Every accessor goes through
 * the private get and put helpers at the bottom. These read with a default and write with apply(),
 * so a write is visible to later reads at once while the disk write happens in the background.
 * init must run before any other call, because the helpers dereference prefs directly. Structured
 * values are stored as fastjson text or as hand-built colon/semicolon lists, and many keys carry a
 * user id or module suffix.
 */
package com.melvaren.app.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.application.measure.Measure;
import com.melvaren.app.bean.TemplateBean;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.useragent.bean.PrintTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 存储应用偏好设置
 */

public class AppPreferences {

    /**
     * 系统偏好设置
     */
    private static SharedPreferences prefs;


    private static final String KEY_USE_TAKEOUT = "useTakeout";

    /**
     * 设置 打印模板
     *
     * @param templates templates
     * @param userId    userId
     */
    public static void setPrintTemplates(List<PrintTemplate> templates, String userId) {
        // Each template is stored under printerTemplate_<userId>_<id>, the same key
        // getPrintTemplate rebuilds. An id/name list is gathered alongside for
        // getPrinterTemplateTypes.
        List<TemplateBean> templateTypes = new ArrayList<>();

        for (PrintTemplate template : templates) {
            String key = "printerTemplate_" + userId + "_" + template.id;
            String json = JSONObject.toJSONString(template);
            putString(key, json);

            TemplateBean bean = new TemplateBean();
            bean.id = template.id;
            bean.name = template.typeName;
            // Duplicates are judged by TemplateBean's equals through contains, so the list keeps
            // one bean per distinct value in input order.
            if (!templateTypes.contains(bean)) {
                templateTypes.add(bean);
            }
        }

        // For an empty template list the type list is left as previously stored. The type key has
        // no user id, so one list is shared by all users.
        if (templateTypes.size() > 0) {
            String types = JSONArray.toJSONString(templateTypes);
            putString("printerTemplateType", types);
        }
    }

    /**
     * 最合适的做法，在应用启动的时候初始化。
     * 可以在自定义 Application 中完成。
     *
     * @param context context
     */
    public static void init(Context context) {
        // Only the first call opens the file; later calls, whatever context they pass, change
        // nothing.
        if (prefs == null) {
            prefs = context.getSharedPreferences("jinchuhuo", Context.MODE_PRIVATE);
        }

    }


    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own strong
     * reference for callbacks to keep arriving.
     */
    public static void registerListener(@NonNull SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(@NonNull SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }


    // ========================== 获取和设置：存储 内置打印机 ======================================
    @Nullable
    public static PrinterInfo getInnerPrinter() {
        String printer = getString("innerPrinter");

        // A missing key reads as an empty string and yields null. Unlike getPrintTemplate, a parse
        // error is not caught here.
        return ((!TextUtils.isEmpty(printer)) ? JSON.parseObject(printer, PrinterInfo.class) : null);
    }

    public static void setInnerPrinter(PrinterInfo printerInfo) {
        String printer = JSON.toJSONString(printerInfo);
        putString("innerPrinter", printer);
    }

    // ========================== 获取和设置：打印模板 ======================================
    @NonNull
    public static List<TemplateBean> getPrinterTemplateTypes() {
        List<TemplateBean> templates = null;

        String json = getString("printerTemplateType");
        if (!TextUtils.isEmpty(json)) {
            templates = JSON.parseArray(json, TemplateBean.class);
        }
        // Covers a missing key and a null parse result alike, so callers always get a mutable list
        // and the @NonNull contract holds.
        if (templates == null) {
            templates = new ArrayList<>();
        }

        return templates;
    }

    @Nullable
    public static PrintTemplate getPrintTemplate(String userId, int tid) {
        String key = "printerTemplate_" + userId + "_" + tid;
        String json = getString(key);

        PrintTemplate template = null;
        if (!TextUtils.isEmpty(json)) {
            // Any parse failure is swallowed, so a corrupt entry reads the same as a missing one:
            // null.
            try {
                template = JSON.parseObject(json, PrintTemplate.class);
            } catch (Exception e) {
                //ignore
            }
        }

        return template;
    }

    /**
     * 获取 打印模板版本
     *
     * @param uid user id
     * @return 打印模板版本
     */
    public static int getPrinterTemplateVersion(String uid) {
        // Defaults to -1 when this user has no stored version, so a stored 0 is still
        // distinguishable from never set. The key prefix must stay identical to the setter's.
        return getInt("printerTemplateVersion1_" + uid, -1);
    }

    /**
     * 设置商品打印模板版本
     *
     * @param uid     user id
     * @param version version
     */
    public static void setPrinterTemplateVersion(String uid, int version) {
        putInt("printerTemplateVersion1_" + uid, version);
    }

    // ========================== 获取和设置：打印配置 ======================================
    public static int getPrintCount() {
        // Defaults to one copy when never set.
        return getInt("printCount", 1);
    }

    /**
     * 设置 打印份数
     *
     * @param count 打印份数
     */
    public static void setPrintCount(int count) {
        putInt("printCount", count);
    }

    /**
     * 是否 自动连接 打印机
     *
     * @return 是否 自动连接 打印机
     */
    public static boolean isAutoConnectPrinter() {
        return getBoolean("keyAutoConnectPrinter", false);
    }

    /**
     * 设置 是否 自动连接 打印机
     *
     * @param autoConnect 是否自动连接打印机
     */
    public static void setKeyAutoConnectPrinter(boolean autoConnect) {
        putBoolean("keyAutoConnectPrinter", autoConnect);
    }

    /**
     * 是否 可以打印 商品出货单
     *
     * @return 是否 可以打印 商品出货单
     */
    public static boolean isKeyShipmentCanPrint() {
        return getBoolean("keyShipmentCanPrint", true);
    }

    /**
     * 设置 可以打印 商品出货单
     *
     * @param print 是否可打印 商品出货单
     */
    public static void setKeyShipmentCanPrint(boolean print) {
        putBoolean("keyShipmentCanPrint", print);
    }

    /**
     * 是否 可以打印 商品入库单
     *
     * @return 是否 可以打印 商品入库单
     */
    public static boolean isKeyPurchaseCanPrint() {
        return getBoolean("keyPurchaseCanPrint", true);
    }

    /**
     * 设置 可以打印 商品入库单
     *
     * @param print 是否可打印 商品入库单
     */
    public static void setKeyPurchaseCanPrint(boolean print) {
        putBoolean("keyPurchaseCanPrint", print);
    }

    /**
     * 是否 可以打印 商品进出货明细单
     *
     * @return 是否可以 打印 商品进出货明细单
     */
    public static boolean isKeyManifestDetailCanPrint() {
        return getBoolean("keyManifestDetailCanPrint", true);
    }

    /**
     * 设置 可以打印 商品进出货明细单
     *
     * @param print 是否可以打印 商品进出货明细单
     */
    public static void setKeyManifestDetailCanPrint(boolean print) {
        putBoolean("keyManifestDetailCanPrint", print);

    }

    /**
     * 获取 打印纸类型
     *
     * @return 打印纸类型，默认为 小票
     */
    public static String getPrintPagerType() {
        return getStringOr("printPagerType", "小票");
    }

    /**
     * 设置 打印纸类型
     *
     * @param type page
     */
    public static void setPrintPagerType(String type) {
        putString("printPagerType", type);
    }

    /**
     * 获取 第二打印页面类型
     * @return 第二打印页面类型
     */
    public static String getSecondPrintPageType() {
        // Unlike getPrintPagerType there is no custom default; an unset value returns an empty
        // string, not null.
        return getString("secondPrintPageType");
    }

    public static void setPreserveMonth(@NonNull String userId, int month) {
        // This key prefix must match getPreserveMonth character for character, or stored values
        // will not be found.
        putInt("preserveMontho-" + userId, month);
    }

    public static int getPreserveMonth(@NonNull String userId) {
        // An unset value falls back to 3, or to 0 in the cash-register flavor. A stored value,
        // including 0, always wins over either default.
        int preserve = 3;
        if (BuildFlavorConfig.isCashRegisterFlavor()) {
            preserve = 0;
        }
        return getInt("preserveMontho-" + userId, preserve);
    }

    // ========================== 获取和设置：密码设置 ======================================

    /**
     * 设置 安全中心 密码
     * 不指定用户(guest) 为全局密码<br/>
     * 指定ID 为用户密码
     *
     * @param uid
     * @param pwd
     */
    public static void saveProtectPassword(String uid, String pwd) {
        // All users' passwords share one key, stored as uid:pwd entries separated by semicolons.
        // An empty uid is stored under guest.
        StringBuilder passwordBuilder = new StringBuilder();
        Map<String, String> stringStringMap = new HashMap<>();

        String used_pwds = getString("safe_center_password");

        if (!TextUtils.isEmpty(used_pwds)) {
            String[] split = used_pwds.split(";");
            for (int i = 0; i < split.length; i++) {

                String[] split1 = split[i].split(":");

                // An entry with exactly one colon keeps its stored password. Any other shape is
                // re-keyed to its first part with the new password, so this save rewrites it into
                // uid:pwd form.
                if (split1.length == 2) {
                    stringStringMap.put(split1[0], split1[1]);
                } else {
                    // 兼容 旧版本 密码
                    stringStringMap.put(split1[0], pwd);
                }
            }

            if (TextUtils.isEmpty(uid)) {
                // 没有登录
                stringStringMap.put("guest", pwd);
            } else {
                // 已经登录
                stringStringMap.put(uid, pwd);
            }

            // HashMap order is unspecified and each entry gets a trailing semicolon. Example:
            // stored a:1;b:2 with uid b and pwd 9 becomes a:1;b:9; with the two entries in either
            // order.
            for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                passwordBuilder.append(key).append(":").append(value).append(";");
            }
        } else {
            // A first save writes a single entry with no trailing semicolon. Example: an empty uid
            // and pwd 9 give guest:9. Both this form and the rewritten form split the same way.
            if (TextUtils.isEmpty(uid)) {
                passwordBuilder.append("guest");
            } else {
                passwordBuilder.append(uid);
            }
            passwordBuilder.append(":").append(pwd);
        }

        putString("safe_center_password", passwordBuilder.toString());
    }

    /**
     * 获取 安全中心 密码
     *
     * @param uid uid
     * @return 安全中心 密码
     */
    @Nullable
    public static String getProtectPassword(String uid) {
        String saved_pwds = getString("safe_center_password");

        String pwd = null;
        if (!TextUtils.isEmpty(saved_pwds)) {
            String[] pwd_split = saved_pwds.split(";");
            for (String anSplit : pwd_split) {

                // Only entries with exactly one colon are compared, and the first match wins. The
                // uid is compared literally, so looking up the guest password means passing guest
                // rather than an empty id. A null uid, a missing key or no match all return null.
                String[] pwd_user_split = anSplit.split(":");

                if (pwd_user_split.length == 2) {
                    if (pwd_user_split[0].equals(uid)) {
                        pwd = pwd_user_split[1];
                        break;
                    }
                }
            }
        }
        return pwd;
    }

    // ========================== 收银: 自动打印、多设备 ======================================

    /**
     * 出货单(订单类型 1)保存后是否自动打印
     */
    public static boolean isAutoPrintType1() {
        // Reads the same key as isKeyShipmentCanPrint, so changing either setting changes both.
        return isKeyShipmentCanPrint();
    }

    /**
     * 进货单(订单类型 0)保存后是否自动打印
     */
    public static boolean isAutoPrintType0() {
        // Reads the same key as isKeyPurchaseCanPrint, so the two always agree.
        return isKeyPurchaseCanPrint();
    }

    /**
     * 是否启用多设备(收银机 + 点餐设备)模式
     */
    public static boolean isMultiDeviceEnabled() {
        return getBoolean("keyMultiDeviceEnabled", false);
    }

    /**
     * 多设备模式下本机是否是收银机
     */
    public static boolean isCashRegisterDevice() {
        return getBoolean("keyCashRegisterDevice", false);
    }

    /**
     * 多设备模式下本机的设备编号
     */
    public static int getDeviceId() {
        // Returns 0 until a device number is stored.
        return getInt("keyDeviceId", 0);
    }

    // ========================== 开放模式设置: 小店 ======================================

    /**
     * 设置 是否是 小店 开放模式
     *
     * @param uid       id
     * @param smallShop 是否开放 小店
     */
    public static void setSmallShopOpen(String uid, boolean smallShop) {
        // The flag is kept per user id, so each account has its own setting.
        String key = "openSmallShop_" + uid;
        putBoolean(key, smallShop);
    }

    /**
     * 是否是 小店 开放模式
     *
     * @param uid uid
     * @return boolean 是否是 小店 开放模式
     */
    public static boolean isSmallShopOpen(String uid) {
        String key = "openSmallShop_" + uid;
        return getBoolean(key, false);
    }

    // ========================== 引导页面：首次启动 ======================================

    /**
     * 设置 是否 第一次启动应用
     *
     * @param isFirstLaunch 是否 第一次启动应用
     */
    public static void setFirstLaunch(boolean isFirstLaunch) {
        putBoolean("is_first_coming", isFirstLaunch);
    }

    public static boolean isAutoNumberMode() {
        // Auto numbering is on unless explicitly stored as false.
        return getBoolean("autoNumberMode", true);
    }

    /**
     * 自动生成 号码, 每天从 100 开始递增.
     *
     * @return 号码
     */
    public static int nextAutoNumber() {
        int defaultValue = 100;

        // Seconds since the epoch, truncated to int. lastTS defaults to 0, so the very first call
        // always starts a new day.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        int lastTS = getInt("autoNumberTime", 0);
        int number;
        // A new day starts once 86400 seconds have passed since the stored day start, not on a
        // date comparison. Example: with stored start S, a call at S+86399 continues counting,
        // while one at S+86400 returns 100 and stores the day start of the current time.
        if (timestamp - lastTS >= 3600 * 24) {
            number = defaultValue;
            // 将时间戳移至零点
            int newTS = DateUtils.getDayStartSeconds(timestamp);
            putInt("autoNumberTime", newTS);
        } else {
            number = getInt("autoNumber", defaultValue);
        }
        // The following value is saved before this one is returned, so successive calls on one day
        // return 100, 101, 102.
        putInt("autoNumber", (number + 1));
        return number;
    }

    // ========================== 主页面类型 与 店铺背景 ======================================

    /**
     * 获取 模块的 主页面类型
     *
     * @param module 模块
     * @return 模块的 主页面类型, 默认为 1
     */
    public static int getMainPageType(String module) {
        // Defaults to 1 when unset, so isMainPageTypeDefault stays false until 0 is stored for the
        // module.
        String mainPageKey = getMainPageKey(module);

        return getInt(mainPageKey, 1);
    }

    @NonNull
    public static String getMainPageKey(String module) {
        // Builds the key shared by the getter and setter; module x gives mainPageType_x.
        return "mainPageType_" + module;
    }

    /**
     * 设置 模块的 主页面类型
     *
     * @param module 模块
     * @param type   主页面类型
     */
    public static void setMainPageType(String module, int type) {
        String mainPageKey = getMainPageKey(module);
        putInt(mainPageKey, type);
    }

    /**
     * 模块的 主页面类型 是否为 0
     *
     * @param module 模块
     * @return boolean
     */
    public static boolean isMainPageTypeDefault(String module) {
        return getMainPageType(module) == 0;
    }

    @NonNull
    public static String getStoreBgKey(String module) {
        return "store_bg_" + module;
    }

    /**
     * 获取 模块的 店铺背景
     *
     * @param module 模块
     * @return 模块的 店铺背景
     */
    public static int getStoreBg(String module) {
        String storeBgKey = getStoreBgKey(module);
        // Defaults to 0 when no background was stored for the module.
        return getInt(storeBgKey, 0);
    }

    /**
     * 设置 模块的 店铺背景
     *
     * @param module 模块
     * @param bg     背景
     */
    public static void setStoreBg(String module, int bg) {
        String storeBgKey = getStoreBgKey(module);
        putInt(storeBgKey, bg);
    }

    // ========================== 商品管理信息 ======================================

    /**
     * 获取商品管理信息.
     *
     * @return 商品管理信息.
     */
    @NonNull
    private static Map<String, Measure> getKeyManageInfo() {
        // The stored text is keyId:stock:weight entries separated by semicolons. A missing or
        // empty key yields an empty map.
        Map<String, Measure> value = new HashMap<>();
        String keyManageInfo = getString("key_manage_info");

        if (!TextUtils.isEmpty(keyManageInfo)) {
            String[] entries = keyManageInfo.split(";");
            for (String entry : entries) {
                String[] s = entry.split(":");
                // Entries with fewer than three parts are dropped, and any parts after the third
                // are ignored.
                if (s.length >= 3) {
                    String keyId = s[0];
                    int stock;
                    float weight;

                    // Example: a:5:1.5 becomes key a with Measure(5, 1.5f). A non-numeric stock or
                    // weight skips just that entry.
                    try {
                        stock = Integer.parseInt(s[1]);
                        weight = Float.parseFloat(s[2]);
                    } catch (NumberFormatException e) {
                        // skip the wrong entry.
                        continue;
                    }

                    Measure measure = new Measure(stock, weight);
                    value.put(keyId, measure);
                }
            }
        }

        return value;
    }

    /**
     * 保存商品的管理信息.
     */
    private static void saveKeyManageInfo(Map<String, Measure> info) {
        // Writes id:count:weight entries joined by semicolons with no trailing separator, the
        // format getKeyManageInfo reads. An empty map stores an empty string, which reads back as
        // no entries.
        StringBuilder value = new StringBuilder();
        Set<Map.Entry<String, Measure>> entrySet = info.entrySet();
        for (Map.Entry<String, Measure> entry : entrySet) {
            String keyId = entry.getKey();
            Measure measure = entry.getValue();
            int stock = measure.getCount();
            float weight = measure.getWeight();

            value.append(keyId).append(":").append(stock).append(":").append(weight).append(";");
        }
        if (value.length() > 0) {
            value.deleteCharAt(value.length() - 1);
        }
        putString("key_manage_info", value.toString());
    }

    /**
     * 清除 指定商品的管理信息.
     *
     * @param keyId key id
     */
    public static void removeKeyManageInfo(String keyId) {
        // This reads, edits and rewrites the whole string. Entries the parser skipped are not
        // written back, and removing an absent id still rewrites the key.
        Map<String, Measure> manageInfo = getKeyManageInfo();
        manageInfo.remove(keyId);
        saveKeyManageInfo(manageInfo);
    }

    // ========================== 快餐模式开关 ======================================
    public static void setFastFoodMode(boolean isFastFoodMode) {
        putBoolean("fastFoodMode", isFastFoodMode);
    }

    public static boolean isFastFoodMode() {
        // Fast-food mode is on until explicitly turned off.
        return getBoolean("fastFoodMode", true);
    }

    // ========================== 是否启动点餐模式 ==========================================================
    public static boolean isUseTakeout() {
        // Defaults to off.
        return getBoolean(KEY_USE_TAKEOUT, false);
    }

    public static void setUseTakeout(boolean isUseTakeout) {
        putBoolean(KEY_USE_TAKEOUT, isUseTakeout);
    }

    // ========================== 选择商品模式 ==========================================================
    public static boolean isKeyChooseProductMode() {
        return getBoolean("key_choose_product_mode", false);
    }

    public static void setKeyChooseProductMode(boolean isKeyChooseProduct) {
        putBoolean("key_choose_product_mode", isKeyChooseProduct);
    }

    // =============================== deal with string =======================================================
    private static String getString(@NonNull String key) {
        // Missing keys read as an empty string rather than null, so callers test with
        // TextUtils.isEmpty.
        return getStringOr(key, "");
    }

    private static String getStringOr(@NonNull String key, @NonNull String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    private static void putString(@NonNull String key, @NonNull String value) {
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failures. The same pattern is used by putInt and putBoolean.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
    // =============================== deal with string =======================================================

    // =============================== deal with int ==========================================================

    /**
     * 获取 反馈问题 的 选择的位置
     *
     * @return 反馈问题 的 选择的位置
     */
    public static int getFeedbackProblemPosition() {
        // Returns 0 when no position has been saved.
        return getIntOrZero("feedbackProblemSelectPosition");
    }

    /**
     * 设置 反馈问题 选择的 位置
     *
     * @param position 位置
     */
    public static void setFeedbackProblemPosition(int position) {
        putInt("feedbackProblemSelectPosition", position);
    }

    public static int getLastCheckUpdateTime() {
        return getInt("lastCheckUpdateTime", 0);
    }

    public static void updateLastCheckTime() {
        // Stores epoch seconds as an int, the same unit nextAutoNumber and updateLastUploadGpsTime
        // use.
        putInt("lastCheckUpdateTime", (int) (System.currentTimeMillis() / 1000));
    }

    public static int getLastUploadGpsTime() {
        return getInt("lastUploadGPSTime", 0);
    }

    public static void updateLastUploadGpsTime() {
        putInt("lastUploadGPSTime", (int) (System.currentTimeMillis() / 1000));
    }

    private static int getIntOrZero(@NonNull String key) {
        return getInt(key, 0);
    }

    private static int getInt(@NonNull String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    private static void putInt(@NonNull String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // =============================== deal with int ==========================================================

    // =============================== deal with boolean ======================================================
    private static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private static void putBoolean(@NonNull String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    // =============================== deal with boolean ======================================================


}
