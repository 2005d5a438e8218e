package com.melvaren.lib.common.net;

/** 请求参数 (见 HttpRequest)。 */
public class RequestParams extends com.melvaren.lib.common.http.RequestParams {

    @Override
    public RequestParams copy() {
        return copyTo(new RequestParams());
    }
}
