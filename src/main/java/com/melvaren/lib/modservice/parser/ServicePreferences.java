/*
 * Persists per-account service data in the private "service.pre" SharedPreferences file, mostly as
 * colon-joined strings under a fixed key prefix plus the account id. Each save method writes a
 * fixed field order that its getter splits back by position, so the two must change together, and
 * stored values must not contain ":". Member config is cached for one day, and manage and analysis
 * data are merged into one ManageInfo on read. Nickname mappings can be stored in both directions.
 * Writes use apply(), which persists asynchronously but is visible to later reads through the same
 * SharedPreferences.
 */
package com.melvaren.lib.modservice.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.useragent.bean.MMRMemberConfig;
import com.melvaren.useragent.bean.MMRPayBindInfo;

import java.util.HashMap;

public class ServicePreferences {

    /**
     * Holds only the timestamp written by saveMemberCheckTime. No method in this class reads it
     * back.
     */
    private static final String KEY_CHECK_MEMBER_CONFIG = "key_check_member_config";

    private static final String KEY_MANAGE_INFO = "key_manage_info";
    private static final String KEY_ANALYSIS_INFO = "key_analysis_info";

    /**
     * Ends with an underscore because the account id is appended directly, giving one entry per
     * account.
     */
    private static final String KEY_MEMBER_CONFIG = "key_member_config_";

//******************************************************************************************************

    /**
     * 保存用户的管理指数
     *
     * @param context   上下文
     * @param accountId 账户名称
     * @param info      管理指数
     */
    public static void saveManageInfo(Context context, String accountId, ManageInfo info) {
        //格式 管理指数:更新日期
        String manageInfo = info.getManageIndex() + ":" + info.updateDate;

        // Stored as "index:updateDate". getManageInfo parses the second part with Integer.valueOf,
        // so updateDate must hold an integer value.
        getPreferences(context).edit().putString(KEY_MANAGE_INFO + accountId, manageInfo).apply();
    }

    /**
     * 会员配置
     */
    public static void saveMemberConfig(Context context, String accountId, MMRMemberConfig memberConfig) {
        //格式 userId:账本权限:管理的账本数:操作员个数:绑定的设备数:绑定的门店数:有效期:保存时间
        String memberInfo = memberConfig.userId + ":" + memberConfig.bookType + ":" + memberConfig.bookCount +
                ":" + memberConfig.actorCount + ":" + memberConfig.machineCount + ":" + memberConfig.storeCount +
                ":" + memberConfig.endTime + ":" + System.currentTimeMillis();
        // Eight fields, with the save time in milliseconds last. getMemberConfig reads that
        // position to decide expiry.
        getPreferences(context).edit().putString(KEY_MEMBER_CONFIG + accountId, memberInfo).apply();
    }

    /**
     * Returns null when nothing is stored, when fewer than eight fields are present, or when the
     * entry is at least a day old. The object created first is only returned after every field is
     * filled.
     */
    public static MMRMemberConfig getMemberConfig(Context context, String accountId) {
        MMRMemberConfig memberConfig = new MMRMemberConfig();
        String value = getPreferences(context).getString(KEY_MEMBER_CONFIG + accountId, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] memberInfo = value.split(":");
        if (memberInfo.length < 8) {
            return null;
        }
        long createTime = Long.parseLong(memberInfo[7]);
        // 24*60*60*1000 is 86,400,000 ms. For example, an entry saved at time T and read at T +
        // 86,400,000 or later is removed and null is returned, so a new config has to be saved
        // before this yields a value again.
        if (createTime + 24 * 60 * 60 * 1000 <= System.currentTimeMillis()) {     //有效期一天
            getPreferences(context).edit().remove(KEY_MEMBER_CONFIG + accountId).apply();
            return null;
        }
        memberConfig.userId = memberInfo[0];
        memberConfig.bookType = Integer.parseInt(memberInfo[1]);
        memberConfig.bookCount = Integer.parseInt(memberInfo[2]);
        memberConfig.actorCount = Integer.parseInt(memberInfo[3]);
        memberConfig.machineCount = Integer.parseInt(memberInfo[4]);
        memberConfig.storeCount = Integer.parseInt(memberInfo[5]);
        memberConfig.endTime = Long.parseLong(memberInfo[6]);
        return memberConfig;
    }

    public static void savePrintTemplate(Context context, String accountId, String template) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("key_print_template_" + accountId, template);
        editor.apply();
    }

    public static String getPrintTemplate(Context context, String accountId) {
        return getPreferences(context).getString("key_print_template_" + accountId, "");
    }

    public static void savePrintTemplateVersion(Context context, String accountId, int version) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("key_print_template_version_" + accountId, version);
        editor.apply();
    }

    public static int getPrintTemplateVersion(Context context, String accountId) {
        // -1 means no template version has been saved for this account.
        return getPreferences(context).getInt("key_print_template_version_" + accountId, -1);
    }

    //****************************************************************************************

    public static void saveAnalysisInfo(Context context, String accountId, ManageInfo info) {
        // Eight fields in a fixed order, with updateDate last. getManageInfo reads them back by
        // index 0 to 7.
        String analysisInfo = info.inventoryTurnover + ":" + info.saleRate + ":" + info.assetEffiency + ":" +
                info.billingLevel + ":" + info.cashGet + ":" + info.profitability + ":" + info.debtCapacity + ":" + info.updateDate;
        getPreferences(context).edit().putString(KEY_ANALYSIS_INFO + accountId, analysisInfo).apply();
    }

    /**
     * Combines both stored strings. The manage index defaults to 350.0 when absent. updateDate
     * ends up as the smaller of the two saved dates, or 0 when either string is missing. For
     * example, "420.5:20" with an analysis entry ending in ":18" gives index 420.5 and updateDate
     * 18.
     */
    public static ManageInfo getManageInfo(Context context, String accountId) {
        ManageInfo info = new ManageInfo();
        String value = getPreferences(context).getString(KEY_MANAGE_INFO + accountId, "");
        String analysisValue = getPreferences(context).getString(KEY_ANALYSIS_INFO + accountId, "");

        int lastUpdate;
        //管理指数为空
        if (TextUtils.isEmpty(value)) {
            info.setManageIndex(350.0);
            info.updateDate = 0;
        } else {
            String[] index = value.split(":");
            info.setManageIndex(Double.valueOf(index[0]));
            info.updateDate = Integer.valueOf(index[1]);
        }
        //分析数据为空
        if (TextUtils.isEmpty(analysisValue)) {
            info.updateDate = 0;
        } else {
            String[] infoValue = analysisValue.split(":");
            info.inventoryTurnover = Double.valueOf(infoValue[0]);
            info.saleRate = Double.valueOf(infoValue[1]);
            info.assetEffiency = Double.valueOf(infoValue[2]);
            info.billingLevel = Double.valueOf(infoValue[3]);
            info.cashGet = Double.valueOf(infoValue[4]);
            info.profitability = Double.valueOf(infoValue[5]);
            info.debtCapacity = Double.valueOf(infoValue[6]);
            lastUpdate = Integer.valueOf(infoValue[7]);
            if (info.updateDate > lastUpdate) {     //分析指数用修正的值
                info.updateDate = lastUpdate;
            }
        }
        return info;
    }

    //****************************************************************************************
    //支付的绑定信息
    public static void savePayBindInfo(Context context, String type, String accountId, MMRPayBindInfo info) {
        //bindId:merchantstatus:wecharpaystatus:alipaystatus
        String value = info.bindId + ":" + info.merchantStatus + ":" + info.weChatPayStatus + ":" + info.aliPayStatus;
        // The key joins type and account id with no separator, so each type and account pair gets
        // its own entry.
        getPreferences(context).edit().putString("key_bind_id1" + type + accountId, value).apply();
    }

    /**
     * Unlike getMemberConfig, a missing entry yields a new default MMRPayBindInfo rather than
     * null. A stored value must have all four colon-separated parts.
     */
    public static MMRPayBindInfo getPayBindInfo(Context context, String type, String accountId) {
        MMRPayBindInfo info = new MMRPayBindInfo();
        String value = getPreferences(context).getString("key_bind_id1" + type + accountId, "");
        if (TextUtils.isEmpty(value)) {
            return info;
        }
        String[] parts = value.split(":");
        info.bindId = parts[0];
        info.merchantStatus = Integer.parseInt(parts[1]);
        info.weChatPayStatus = Integer.parseInt(parts[2]);
        info.aliPayStatus = Integer.parseInt(parts[3]);
        return info;
    }


    //****************************************************************************************
    //保存账户对应的昵称和id
    public static void saveNimAccounts(Context context, HashMap<String, String> accounts) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A value like "x,y" under account a writes nim_a -> "x,y" and, because it has exactly two
        // comma parts, also the reverse nim_y -> a. Values with any other comma count are stored
        // one way only, and empty values are skipped.
        for (String account : accounts.keySet()) {
            String account_id = accounts.get(account);
            if (!TextUtils.isEmpty(account_id)) {
                editor.putString("nim_" + account, account_id);

                //值为两段时,以第二段为键反向再存一份
                String[] name = account_id.split(",");
                if (name.length == 2) {
                    editor.putString("nim_" + name[1], account);
                }
            }
        }
        editor.apply();
    }

    /**
     * Returns the second comma part of the stored value, e.g. "y" for "x,y". A value without
     * exactly two parts, including a missing one, gives "".
     */
    public static String getNimAccountId(Context context, String account) {
        String value = getPreferences(context).getString("nim_" + account, "");
        String[] name = value.split(",");
        if (name.length == 2) {
            return name[1];
        }
        return "";
    }

    public static String getNimValue(Context context, String account) {
        return getPreferences(context).getString("nim_" + account, "");
    }

    //****************************************************************************************

    /**
     * 保存会员配置查询的时间
     *
     * @param context context
     */
    public static void saveMemberCheckTime(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(KEY_CHECK_MEMBER_CONFIG, System.currentTimeMillis());
        editor.apply();
    }

    //****************************************************************************************

    private static SharedPreferences getPreferences(Context context) {
        // Every method uses this single file name, so all keys share one namespace and only their
        // prefixes keep them apart.
        return context.getSharedPreferences("service.pre", Context.MODE_PRIVATE);
    }
}
