package com.melvaren.lib.common.http;

/** 请求参数 (见 HttpRequest)。 */
public class RequestParams extends HttpRequest {

    @Override
    public RequestParams copy() {
        return copyTo(new RequestParams());
    }
}
