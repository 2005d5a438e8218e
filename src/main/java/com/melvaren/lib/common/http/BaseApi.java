package com.melvaren.lib.common.http;

/** 接口的基类, response 为最近一次应答。 */
public class BaseApi {

    protected ApiResponse response;

    protected RequestBuilder createRequest() {
        return new RequestBuilder();
    }

    public ApiResponse getResponse() {
        return response;
    }
}
