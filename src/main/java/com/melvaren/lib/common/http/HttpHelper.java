package com.melvaren.lib.common.http;

/** 请求 (见 HttpRequest); 默认以 GET 发送, setFormPost(true) 时以表单 POST 发送。 */
public class HttpHelper extends HttpRequest {

    public HttpHelper() {
        post = false;
    }
}
