/*
 * Wraps the sync manager's control endpoints for a book (add, list, delete, enable, disable a
 * controlled data item) and fetches the member configuration. Each call builds a fresh HttpHelper
 * and adds the token, plus the book id as "bid" and the data type and key for control calls. It
 * stores the reply in the inherited response field and maps the reply code to a return value.
 * Reply code 10000 counts as success everywhere. Add and enable also single out 20209 as return
 * value 1, so callers can tell it apart from other failures (2).
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.HttpHelper;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.useragent.bean.MMRMemberConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管控请求
 */
public class ControlRequest extends BaseRequest {

    /**
     * 添加管控项目。
     * @param token 用户认证凭证。
     * @param bookId 账簿ID。
     * @param dataTye 管控数据类型。
     * @param dataKey 管控数据Key。
     * @param status 管控状态。
     * @return 0 成功；1 服务端返回 20209；2 其他失败。
     */
    public int addControl(String token, String bookId, int dataTye, String dataKey, int status) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("bid", bookId);
        httpHelper.addParam("dataType", dataTye);
        httpHelper.addParam("dataKey", dataKey);
        httpHelper.addParam("status", status);
        response = httpHelper.request(ServerConfig.syncManagerUrl + "control/add");
        // Three-way mapping: code 10000 gives 0, code 20209 gives 1, and any other code, for
        // example 500, gives 2.
        return response.getCode() == 10000 ? 0 : response.getCode() == 20209 ? 1 : 2;
    }

    /**
     * 获取会员配置。
     *
     * @param token 用户的凭证。
     * @return 会员配置，失败返回 null。
     */
    @Nullable
    public MMRMemberConfig getMemberConfig(String token) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        // The book type sent is ServerConfig.getVersionCode(), not a caller argument.
        httpHelper.addParam("bookType", ServerConfig.getVersionCode());
        response = httpHelper.request(ServerConfig.syncManagerUrl + "terminal/memberConfig");
        // Only the numeric reply code decides success here; the status string is not consulted.
        if (response.getCode() == 10000) {
            try {
                MMRMemberConfig config = new MMRMemberConfig();
                JSONObject data = new JSONObject(response.getData());
                config.userId = data.optString("userId");
                // Missing count fields default to 0 and a missing userId to "", so an all-zero
                // config may just mean the fields were absent.
                config.bookType = data.optInt("bookType", 0);
                config.bookCount = data.optInt("bookCount", 0);
                config.actorCount = data.optInt("actorCount", 0);
                config.machineCount = data.optInt("machineCount", 0);
                config.storeCount = data.optInt("storeCount", 0);
                config.endTime = data.optLong("endTime", 0);
                return config;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取管控列表
     * @param token 用户凭证。
     * @param bookId 账簿ID。
     * @param dataTye 管控数据类型。
     * @return control list.
     */
    public List<Warehouse> getControlList(String token, String bookId, int dataTye) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("bid", bookId);
        httpHelper.addParam("dataType", dataTye);
        response = httpHelper.request(ServerConfig.syncManagerUrl + "control/get");
        String data = response.getData();
        // The list is returned only after the whole array parses; every failure path returns null
        // instead.
        List<Warehouse> whList = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getJSONArray throws when "list" is missing, so such a reply ends in null rather
                // than an empty list.
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String key = obj.getString("dataKey");
                    int status = obj.getInt("status");

                    Warehouse item = new Warehouse();
                    // dataKey must be a decimal number. A non-numeric key throws
                    // NumberFormatException, which the JSONException handler below does not catch,
                    // so it propagates to the caller.
                    item.warehouseID = Long.parseLong(key);
                    item.warehouseStatus = status;

                    whList.add(item);
                }
                // An empty "list" array yields an empty list, which is distinct from the null
                // returned for missing data or a parse failure.
                return whList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * delete control info of the book.
     * @param token token
     * @param bookId bookId
     * @param dataTye data type.
     * @param dataKey dataKey.
     * @return delete success or not.
     */
    public boolean deleteControl(String token, String bookId, int dataTye,
                                        String dataKey) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("bid", bookId);
        httpHelper.addParam("dataType", dataTye);
        httpHelper.addParam("dataKey", dataKey);
        response = httpHelper.request(ServerConfig.syncManagerUrl + "control/del");
        // Any reply code other than 10000, including 20209, reports failure.
        return response.getCode() == 10000;
    }

    /**
     * 启用对数据的管控。
     * @param token 用户凭证。
     * @param bookId 账簿ID
     * @param dataTye 数据类型。
     * @param dataKey 数据Key.
     * @return 0 成功；1 服务端返回 20209；2 其他失败。
     */
    public int enableControl(String token, String bookId, int dataTye,
                                    String dataKey) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("bid", bookId);
        httpHelper.addParam("dataType", dataTye);
        httpHelper.addParam("dataKey", dataKey);
        response = httpHelper.request(ServerConfig.syncManagerUrl + "control/enable");
        return response.getCode() == 10000 ? 0 : response.getCode() == 20209 ? 1 : 2;
    }

    /**
     * 禁用管控功能
     * @param token 用户凭证。
     * @param bookId 账簿ID。
     * @param dataTye 数据类型。
     * @param dataKey 数据Key.
     * @return 0 成功；2 失败。
     */
    public int disableControl(String token, String bookId, int dataTye,
                                     String dataKey) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.addParam("token", token);
        httpHelper.addParam("bid", bookId);
        httpHelper.addParam("dataType", dataTye);
        httpHelper.addParam("dataKey", dataKey);
        response = httpHelper.request(ServerConfig.syncManagerUrl + "control/disable");
        // Unlike add and enable, only two outcomes exist here: 10000 gives 0, and every other
        // code, including 20209, gives 2.
        return response.getCode() == 10000 ? 0 : 2;
    }
}
