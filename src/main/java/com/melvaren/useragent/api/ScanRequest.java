/*
 * Calls the sync manager's machine endpoints for QR-code sign-in and book authorization. The scan
 * methods post the token and the QR parameter (plus the book id as "bid" when authorizing) and
 * accept reply codes 10000 and 20205 alike. The query methods send the token and uuid and parse
 * the reply data only when the status is "success". queryScanAuthorize returns the book id and
 * hosts as an AccountBooksInfo, or null. queryScanLogin returns the uid, or "" on any failure.
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;
import android.util.Log;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.HttpHelper;
import com.melvaren.lib.modcore.model.AccountBooksInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登录与授权请求
 */
public class ScanRequest extends BaseRequest {

    /**
     * 扫描授权查询.
     * @param token token
     * @param uuid param
     * @return temp book info.
     */
    @Nullable
    public AccountBooksInfo queryScanAuthorize(String token, String uuid) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("uuid", uuid);
        response = httpHelper.request(ServerConfig.syncManagerUrl + "machine/scanAuthorizeQuery");
        if ("success".equals(response.getStatus())) {
            try {
                JSONObject data = new JSONObject(response.getData());
                // id, host and interHost are all required. Any missing one lands in the catch
                // below, which logs the raw reply data and leads to null.
                String id = data.getString("id");
                String host = data.getString("host");
                String interHost = data.getString("interHost");

                AccountBooksInfo result = new AccountBooksInfo();
                result.setAccountBooksId(id);
                result.setAccountBooksUri(host);
                result.setInterHost(interHost);
                return result;
            } catch (JSONException e) {
                Log.i("AuthorizeRequest", "authorize fail. data: " + response.getData());
            }
        }
        return null;
    }

    /**
     * 扫描加入.
     * @param token token
     * @param qrParam param.
     * @return join or not.
     */
    public boolean scanLogin(String token, String qrParam) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("param", qrParam);

        response = httpHelper.request(ServerConfig.syncManagerUrl + "machine/scanLogin");
        int code = response.getCode();

        // 20205 is accepted exactly like 10000, so callers cannot tell the two apart from the
        // boolean.
        return 10000 == code || 20205 == code;
    }

    /**
     * 扫描登陆授权.
     * @param token token
     * @param bookId bookId
     * @param qrParam param.
     * @return the result.
     */
    public boolean scanAuthorize(String token, String bookId, String qrParam) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("bid", bookId);
        httpHelper.addParam("param", qrParam);

        response = httpHelper.request(ServerConfig.syncManagerUrl + "machine/scanAuthorize");
        int code = response.getCode();

        return 10000 == code || 20205 == code;
    }

    /**
     * Returns "" rather than null when the status is not "success" or uid is missing, so callers
     * should test for an empty string.
     */
    public String queryScanLogin(String token, String uuid) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("uuid", uuid);
        response = httpHelper.request(ServerConfig.syncManagerUrl + "machine/scanLoginQuery");
        if ("success".equals(response.getStatus())) {
            try {
                JSONObject data = new JSONObject(response.getData());
                return data.getString("uid");
            } catch (JSONException ignore) {

            }
        }
        return "";
    }
}
