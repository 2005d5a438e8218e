package com.melvaren.lib.common.http;

/** 接口请求的基类, response 为最近一次应答。 */
public class BaseRequest {

    protected ApiResponse response;

    protected HttpHelper createHttpHelper() {
        return new HttpHelper();
    }

    protected RequestParams createParams() {
        return new RequestParams();
    }

    protected RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    protected RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    public ApiResponse getLastResponse() {
        return response;
    }

    public ApiResponse getResponse() {
        return response;
    }
}
