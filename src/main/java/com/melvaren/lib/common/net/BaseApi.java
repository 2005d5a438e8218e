package com.melvaren.lib.common.net;

import com.melvaren.lib.common.http.ApiResponse;
import com.melvaren.lib.common.http.HttpRequest;

/** 接口的基类, response 为最近一次应答。 */
public class BaseApi {

    protected ApiResponse response;

    /** 客户端标识, 随每个编码的请求发送 */
    public static void setClientInfo(String appId, String platformId, String channelId) {
        HttpRequest.setClientInfo(appId, platformId, channelId);
    }

    protected HttpConnector createConnector() {
        return new HttpConnector();
    }

    public ApiResponse getResponse() {
        return response;
    }
}
