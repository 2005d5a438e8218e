package com.melvaren.lib.common.http;

/** 以表单 POST 发送的请求 (见 HttpRequest)。 */
public class RequestBuilder extends HttpRequest {
}
