/*
 * Posts the token and book id to the finance server's account-status endpoint and turns the
 * reply's data object into an AccountStatusResult that carries only weixinSl. A status other than
 * "success", or data that is not a JSON object, yields null, so callers must check for null.
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.HttpHelper;
import com.melvaren.useragent.result.AccountStatusResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户状态请求。
 */
public class AccountStatusRequest extends BaseRequest {

    @Nullable
    public AccountStatusResult requestAccountStatus(String token, String bookId) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("bookId", bookId);
        response = httpHelper.request(ServerConfig.financeUrl + "common/account/status");
        // The literal comes first, so a null status fails the test instead of throwing.
        if ("success".equals(response.getStatus())) {
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                AccountStatusResult result = new AccountStatusResult();
                // optInt falls back to -1 when weixinSl is absent or not numeric, which keeps "not
                // reported" apart from a real 0.
                result.setWeixinSl(jsonObject.optInt("weixinSl", -1));
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
