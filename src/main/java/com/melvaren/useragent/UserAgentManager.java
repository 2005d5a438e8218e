package com.melvaren.useragent;

import android.content.Context;

import com.melvaren.useragent.util.QrCodeHelper;

/**
 * 用户代理相关的查询
 */
public class UserAgentManager {

    private static UserAgentManager instance;

    public static synchronized UserAgentManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserAgentManager();
        }
        return instance;
    }

    /**
     * 二维码所属成员的用户 id, 二维码无效时为空
     */
    public String queryMemberId(String qrcode, String module) {
        return QrCodeHelper.isValid(qrcode) ? QrCodeHelper.getUserIdFromPayload(qrcode) : "";
    }
}
