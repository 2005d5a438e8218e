package com.melvaren.lib.common.net;

/** 新建一个空的请求参数。 */
public class ParamsBuilder {

    public RequestParams build() {
        return new RequestParams();
    }
}
