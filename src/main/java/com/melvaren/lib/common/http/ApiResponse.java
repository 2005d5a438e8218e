package com.melvaren.lib.common.http;

/** 服务器应答 (见 ServerResult); 所有请求都返回这个类型。 */
public class ApiResponse extends com.melvaren.lib.common.net.ApiResponse {

    public ApiResponse() {
    }

    public ApiResponse(String status, int code, String message, String data) {
        super(status, code, message, data);
    }
}
