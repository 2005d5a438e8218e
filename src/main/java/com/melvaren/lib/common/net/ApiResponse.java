package com.melvaren.lib.common.net;

import com.melvaren.lib.common.result.ServerResult;

/** 服务器应答 (见 ServerResult)。 */
public class ApiResponse extends ServerResult {

    public ApiResponse() {
    }

    public ApiResponse(String status, int code, String message, String data) {
        super(status, code, message, data);
    }
}
