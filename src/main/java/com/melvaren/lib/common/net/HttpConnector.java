package com.melvaren.lib.common.net;

import com.melvaren.lib.common.http.HttpRequest;

/** 请求 (见 HttpRequest); 默认以 GET 发送, setPost(true) 时以表单 POST 发送。再次 request 时带同样的参数。 */
public class HttpConnector extends HttpRequest {

    public HttpConnector() {
        post = false;
    }
}
