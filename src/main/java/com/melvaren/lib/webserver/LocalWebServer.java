/*
 * Embedded HTTP server on port 6688 that turns each request into a parameter map, checks the API
 * version and key, decodes the data payload with ApiCodec and hands the JSON to TableApiRouter by
 * URI. serve passes each session to RequestHandler, which builds the map and calls handleRequest.
 * A String from the router becomes a failure envelope and a JSONObject a success envelope.
 */
package com.melvaren.lib.webserver;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.codec.ApiCodec;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

class LocalWebServer extends NanoHTTPD {

    private TableApiRouter apiRouter;

    private RequestHandler requestHandler;

    LocalWebServer(@NonNull Context context) {
        super(6688);

        requestHandler = new RequestHandler();

        apiRouter = new TableApiRouter(context);
    }

    /**
     * Failures still use HTTP 200; clients must read the status and code fields of the JSON body,
     * where data is an empty string.
     */
    private Response errorResponse(int code, String desc) {
        JSONObject result = new JSONObject();
        result.put("status", "failure");
        result.put("code", code);
        result.put("desc", desc);
        result.put("data", "");

        return newFixedLengthResponse(Response.Status.OK, "text/plain", result.toString());
    }

    private Response successResponse(JSONObject data) {
        JSONObject result = new JSONObject();
        result.put("status", "success");
        // 10000 is the success code, distinct from the 2000x failure codes used in this class.
        result.put("code", 10000);
        result.put("desc", "success");
        result.put("data", data);

        return newFixedLengthResponse(Response.Status.OK, "text/plain", result.toString());
    }

    private Response handleRequest(String uri, Map<String, String> params) {
        // 版本不支持
        final String v = params.get("v");
        final String currentV = ApiCodec.getVersion();
        // A missing v gives null, which never equals the current version, so it also gets code
        // 20003.
        if (!currentV.equals(v)) {
            return errorResponse(20003, "版本过低，请升级");
        }

        String key = params.get("key");
        if (TextUtils.isEmpty(key)) {
            return errorResponse(20001, "非法参数!");
        }

        String dataStr = params.get("data");
        // The payload is decoded with the request's own key and then parsed as a JSON object, from
        // which the router reads bid and the other fields.
        String decodeStr = ApiCodec.decode(dataStr, key);
        JSONObject data = JSONObject.parseObject(decodeStr);

        Object result = apiRouter.dispatch(uri, data);
        // Example: dispatch returning "请提供餐桌ID" yields status failure, code 20000 and that text as
        // desc, while an empty JSONObject yields code 10000.
        if (result instanceof String) {
            return errorResponse(20000, (String) result);
        } else if (result instanceof JSONObject) {
            return successResponse((JSONObject) result);
        } else {
            return errorResponse(20000, "异常返回:" + result.toString());
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        return requestHandler.handle(session);
    }

    private class RequestHandler {

        public Response handle(IHTTPSession request) {
            String uri = request.getUri();
            Map<String, String> params = new HashMap<String, String>();

            try {
                //将post数据放入到params中
                request.parseBody(params);

                //提取post参数的value
                for (String key : params.keySet()) {
                    // Each value left by parseBody is opened as a file path and replaced with the
                    // file's text; putting to an existing key is not a structural change, so doing
                    // it while iterating keySet does not throw.
                    String value = params.get(key);
                    FileReader fileReader = new FileReader(value);

                    StringBuilder builder = new StringBuilder();
                    char[] buf = new char[1024];
                    try {
                        int r;
                        // Reading ends at end of file or after the first read that returns fewer
                        // than 1024 chars.
                        while ((r = fileReader.read(buf)) > 0) {
                            builder.append(buf, 0, r);
                            if (r != buf.length) {
                                break;
                            }
                        }
                    } finally {
                        fileReader.close();
                    }

                    params.put(key, builder.toString());
                }
            } catch (IOException e) {
                // An IOException from parseBody or a file read maps to 20005, a ResponseException
                // to 20001.
                return errorResponse(20005, e.getMessage());
            } catch (ResponseException exception) {
                return errorResponse(20001, exception.getMessage());
            }

            // 处理get请求
            Map<String, List<String>> paramsMap = request.getParameters();
            for (String key : paramsMap.keySet()) {
                // Query parameters only fill keys the body did not set, using each key's first
                // value; example: body key=a with query key=b and v=2 gives key=a, v=2.
                if (!params.containsKey(key)) {
                    List<String> list = paramsMap.get(key);
                    if (!list.isEmpty()) {
                        params.put(key, list.get(0));
                    }
                }
            }

            return handleRequest(uri, params);
        }
    }


}
