package com.melvaren.useragent.api;

import com.melvaren.lib.common.net.BaseApi;
import com.melvaren.useragent.util.QrCodeHelper;

/**
 * 服务器的链接配置
 */
public class ServerConfig {

    public static int ENV_RELEASE = 0;
    public static int ENV_LOCAL = 1;
    public static int ENV_TEST = 2;

    static String financeUrl = "";
    static String userManagerUrl = "";
    static String syncManagerUrl = "";

    static String creditUrl = "";
    static String dataUrl = "";
    static String basedataUrl = "";
    static String windowUrl = "";

    public static String payUrl = "";
    static String bindUrl = "";
    public static String proxyUrl = "";

    public static String provideUrl = "";
    public static String shopUrl = "";

    public static String waimaiUrl = "";

    static String cloudPrintUrl = "http://192.168.1.135:8081/cloudprint/";
    static String cloudPrintProvideUrl = "http://192.168.1.135:8089/provide/cloudprint/";

    static String appId = "";
    static String platformId = "";
    static String channelId = "";
    static String extraInfo = "";

    static String userAgentType = "public";
    static String token = "";
    static int versionCode = 0;

    /**
     * 切换服务器的环境
     *
     * @param env 目标环境
     */
    public static void switchEnvironment(int env) {
        if (ENV_LOCAL == env) {
            financeUrl = "http://192.168.1.9:8088/finance/";
            userManagerUrl = "http://192.168.1.9:8088/usermanager/";
            syncManagerUrl = "http://192.168.1.9:8088/syncmanager/";
            creditUrl = "http://192.168.1.9:8088/mmr-credit/";

            dataUrl = "http://192.168.1.52:8484/data-web/";
            basedataUrl = "http://192.168.1.15:8482/merchants-web/device/basedata/";
            windowUrl = "http://192.168.1.52:8486/mmr-window/window/list";

            payUrl = "http://192.168.1.80:9380/finance/";
            bindUrl = "http://192.168.1.80:8080/provide/bind/get";
            proxyUrl = "";
            provideUrl = "http://192.168.1.80:8080/provide/";

            cloudPrintUrl = "http://192.168.1.135:8081/cloudprint/";
            cloudPrintProvideUrl = "http://192.168.1.135:8089/provide/cloudprint/";

            shopUrl = "http://192.168.1.15:8183/";

            waimaiUrl = "http://192.168.1.15:8185/";
        } else if (ENV_TEST == env) {
            financeUrl = "http://203.0.113.10:8090/finance/";
            userManagerUrl = "http://test.shop-app.example/usermanager/";
            syncManagerUrl = "http://203.0.113.10:8090/syncmanager/";
            creditUrl = "http://203.0.113.10:8090/mmr-credit/";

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
    }

    /**
     * 设置token
     *
     * @param t token
     */
    public static void setToken(String t) {
        token = t;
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
        platformId = "android-" + pId;
        channelId = "android-" + cId;
        BaseApi.setClientInfo(appId, platformId, channelId);
        extraInfo = bugInfo;

        if (cId != null && cId.contains("efs")) {
            QrCodeHelper.setQrUrlPrefix("http://www.partner-shop.example/?qr=");
        }
    }

    public static void setOfficialType(boolean isOfficial) {
        if (isOfficial) {
            userAgentType = "melvaren";
        } else {
            userAgentType = "public";
        }
    }

    public static boolean usesLocalServer() {
        return userManagerUrl.contains("192.168")
                || syncManagerUrl.contains("192.168")
                || financeUrl.contains("192.168");
    }

    public static void setVersionCode(int code) {
        versionCode = code;
    }

    public static boolean isOfficialType() {
        return "melvaren".equals(userAgentType);
    }

    public static String getToken() {
        return token;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}
