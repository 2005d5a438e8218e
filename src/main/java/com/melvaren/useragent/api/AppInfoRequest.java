/*
 * Fetches the latest version record of the named app from the sync manager's upgrade endpoint and
 * maps the raw reply body to an AppInfoResult, or returns null when the body is empty or cannot be
 * parsed.
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.HttpHelper;
import com.melvaren.useragent.result.AppInfoResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App info request
 */

public class AppInfoRequest extends BaseRequest {

    /**
     * request the latest version info of an app.
     * @param app app
     * @return app version info, or null on failure.
     */
    @Nullable
    public AppInfoResult requestAppInfo(String app) {
        final HttpHelper httpHelper = createHttpHelper();
        // The app name is appended to the query string unencoded, so it must already be URL-safe.
        response = httpHelper.request(ServerConfig.syncManagerUrl + "upgrade/version?app=" + app);
        // Reads the whole body rather than getData(), so the JSON fields are expected at the top
        // level of the reply.
        String data = response.getBody();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                AppInfoResult result = new AppInfoResult();
                // app, versionCode, versionName and url are required: if any one is missing, a
                // JSONException is thrown and null is returned. Only date is optional and becomes
                // "" when absent.
                result.setApp(jsonObject.getString("app"));
                result.setVersionCode(jsonObject.getInt("versionCode"));
                result.setVersionName(jsonObject.getString("versionName"));
                result.setDate(jsonObject.optString("date"));
                result.setUrl(jsonObject.getString("url"));
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
