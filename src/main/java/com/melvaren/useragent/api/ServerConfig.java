/*
 * Holds the process-wide server settings that the API classes read: a base URL per service, client
 * identity strings and a few flags. switchEnvironment fills all URL fields for the local, test or
 * release setup. Every URL starts empty, so switchEnvironment has to run before any request. init
 * records the app, platform and channel ids and forwards them to BaseApi. The remaining setters
 * and getters store values such as the user-agent type, inter host, private-cloud flag and version
 * code.
 */
package com.melvaren.useragent.api;

import com.melvaren.lib.common.net.BaseApi;
import com.melvaren.useragent.util.QrCodeHelper;

/**
 * 服务器的链接配置
 */
public class ServerConfig {

    /**
     * Environment ids for switchEnvironment. Any value other than ENV_LOCAL and ENV_TEST selects
     * the release URLs.
     */
    public static int ENV_RELEASE = 0;
    public static int ENV_LOCAL = 1;
    public static int ENV_TEST = 2;

    /**
     * Package-private URLs are read directly by the API classes in this package; the public ones
     * are reachable from outside it too.
     */
    static String financeUrl = "";
    static String userManagerUrl = "";
    static String syncManagerUrl = "";

    static String creditUrl = "";
    static String dataUrl = "";
    static String basedataUrl = "";
    static String windowUrl = "";

    public static String payUrl = "";
    /**
     * Copy of payUrl, refreshed at the end of every switchEnvironment call.
     */
    public static String PAY_URL = "";
    /**
     * Starts as release, but the URLs stay empty until switchEnvironment runs.
     */
    private static int environment = ENV_RELEASE;
    private static boolean privateCloud;
    static String bindUrl = "";
    public static String proxyUrl = "";

    public static String provideUrl = "";
    public static String shopUrl = "";

    public static String waimaiUrl = "";

    static String cloudPrintUrl = "";
    static String cloudPrintProvideUrl = "";

    static String appId = "";
    static String platformId = "";
    static String channelId = "";
    static String extraInfo = "";

    /**
     * Changed only by setOfficialType, and read back by isOfficialType.
     */
    static String userAgentType = "public";
    static String interHost = "";
    static int versionCode = 0;

    /**
     * 切换服务器的环境
     *
     * @param env 目标环境
     */
    public static void switchEnvironment(int env) {
        environment = env;
        if (ENV_LOCAL == env) {
            // 本机的服务 (stubs/server), 地址和端口取系统属性 mmr.server.host / mmr.server.port
            String local = "http://" + System.getProperty("mmr.server.host", "127.0.0.1") + ":"
                    + System.getProperty("mmr.server.port", "8088") + "/";
            // Every local service shares one host and port and differs only by path, e.g.
            // financeUrl and payUrl both end in finance/.
            financeUrl = local + "finance/";
            userManagerUrl = local + "usermanager/";
            syncManagerUrl = local + "syncmanager/";
            creditUrl = local + "mmr-credit/";

            dataUrl = local + "data-web/";
            basedataUrl = local + "merchants-web/device/basedata/";
            windowUrl = local + "mmr-window/window/list";

            payUrl = local + "finance/";
            bindUrl = local + "provide/bind/get";
            proxyUrl = local + "provider/";
            provideUrl = local + "provide/";

            cloudPrintUrl = local + "cloudprint/";
            cloudPrintProvideUrl = local + "provide/cloudprint/";

            shopUrl = local;

            waimaiUrl = local;
        } else if (ENV_TEST == env) {
            financeUrl = "http://203.0.113.10:8090/finance/";
            userManagerUrl = "http://test.shop-app.example/usermanager/";
            syncManagerUrl = "http://203.0.113.10:8090/syncmanager/";
            creditUrl = "http://203.0.113.10:8090/mmr-credit/";

            // The test setup leaves the data, base-data and window URLs empty.
            dataUrl = "";
            basedataUrl = "";
            windowUrl = "";

            payUrl = "http://pay.test.shop-app.example/finance/";
            bindUrl = "http://cp.test.shop-app.example/provide/bind/get";
            proxyUrl = "http://proxy.test.shop-app.example/provider/";

            provideUrl = "http://cp.test.shop-app.example/provide/";

            cloudPrintUrl = "http://print.test.shop-app.example/cloudprint/";
            cloudPrintProvideUrl = "http://cp.test.shop-app.example/provide/cloudprint/";

            shopUrl = "http://shop.test.shop-app.example/";

            waimaiUrl = "http://proxy.test.shop-app.example/";
        } else {
            // Fallback branch for release and for any unrecognised env value.
            financeUrl = "http://finance.shop-app-net.example/";
            userManagerUrl = "http://passport.shop-app.example/";
            syncManagerUrl = "http://sc1.sync-app.example/";
            creditUrl = "http://qcd.shop-app.example/";

            dataUrl = "http://dt.shop-app-net.example/data/";
            basedataUrl = "http://cp.shop-app.example/device/basedata/";
            windowUrl = "http://fwc.shop-app.example/window/list";

            payUrl = "http://pay.shop-app.example/finance/";
            bindUrl = "http://cp.shop-app.example/provide/bind/get";
            proxyUrl = "http://waimai.shop-app-net.example/provider/";

            provideUrl = "http://cp.shop-app.example/provide/";

            cloudPrintUrl = "http://print.shop-app-net.example/cloudprint/";
            cloudPrintProvideUrl = "http://cp.shop-app.example/provide/cloudprint/";

            shopUrl = "http://mall.shop-app.example/";

            waimaiUrl = "http://waimai.shop-app-net.example/";
        }
        // Runs after every branch, so PAY_URL always matches the payUrl just set.
        PAY_URL = payUrl;
    }

    /**
     * 设置当前账本的服务器地址
     *
     * @param host 服务器地址
     */
    public static void setInterHost(String host) {
        interHost = host;
    }

    /**
     * 初始化服务器配置
     *
     * @param id  appid
     * @param pId 平台id
     * @param cId 渠道id
     */
    public static void init(String id, String pId, String cId, String bugInfo) {
        appId = id;
        // Both ids get an android- prefix before reaching BaseApi, e.g. pId 3 becomes android-3; a
        // null id becomes android-null through string concatenation.
        platformId = "android-" + pId;
        channelId = "android-" + cId;
        BaseApi.setClientInfo(appId, platformId, channelId);
        extraInfo = bugInfo;

        // Only channel ids containing efs change the QR URL prefix, and the null check keeps a
        // missing id from throwing; other channels leave QrCodeHelper untouched.
        if (cId != null && cId.contains("efs")) {
            QrCodeHelper.setQrUrlPrefix("http://www.partner-shop.example/?qr=");
        }
    }

    public static void setOfficialType(boolean isOfficial) {
        if (isOfficial) {
            // isOfficialType compares against this same literal, so the two must stay in step.
            userAgentType = "melvaren";
        } else {
            userAgentType = "public";
        }
    }

    public static void setMelvarenType(boolean isOfficial) {
        // Delegates unchanged to setOfficialType, so both setters write the same field.
        setOfficialType(isOfficial);
    }

    public static boolean isTestServer() {
        return ENV_TEST == environment;
    }

    public static boolean isPrivateCloud() {
        return privateCloud;
    }

    public static void setPrivateCloud(boolean isPrivate) {
        privateCloud = isPrivate;
    }

    /** 本机环境 (stubs/server) */
    public static boolean isLocalEnvironment() {
        return ENV_LOCAL == environment;
    }

    public static boolean usesLocalServer() {
        // True in the local environment, or when any of these three URLs contains the
        // private-range prefix shown; no other URL fields are checked.
        return ENV_LOCAL == environment
                || userManagerUrl.contains("192.168")
                || syncManagerUrl.contains("192.168")
                || financeUrl.contains("192.168");
    }

    public static void setVersionCode(int code) {
        versionCode = code;
    }

    public static boolean isOfficialType() {
        return "melvaren".equals(userAgentType);
    }

    public static String getInterHost() {
        return interHost;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}
