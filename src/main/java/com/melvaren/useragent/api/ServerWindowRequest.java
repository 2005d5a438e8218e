/*
 * Fetches the service windows for a token from ServerConfig.windowUrl and turns each entry of the
 * reply's "list" array into an MMRSrvWindow, in server order.
 */
package com.melvaren.useragent.api;

import android.text.TextUtils;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.useragent.bean.MMRSrvWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务窗口相关的请求
 */
public class ServerWindowRequest extends BaseRequest {

    /**
     * 获取服务窗口列表
     */
    public ArrayList<MMRSrvWindow> getServerWindows(String token) {
        ArrayList<MMRSrvWindow> windowList = new ArrayList<>();

        RequestBuilder builder = newBuilder();
        builder.addParam("token", token);

        // The reply is kept in the response field that comes from BaseRequest.
        response = builder.execute(ServerConfig.windowUrl);

        String resultData = response.getData();
        // Empty data gives an empty list, not null.
        if (!TextUtils.isEmpty(resultData)) {
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MMRSrvWindow window = new MMRSrvWindow();
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    // name and serverHref are read with getString, so a missing one throws
                    // JSONException. That ends parsing, and the windows read so far are returned.
                    // imgUrl is optional and defaults to "".
                    window.windowName = itemObj.getString("name");
                    window.imageUrl = itemObj.optString("imgUrl");
                    window.serverHref = itemObj.getString("serverHref");
                    windowList.add(window);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return windowList;
    }
}
