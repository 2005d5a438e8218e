package com.melvaren.lib.common.result;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 服务器的应答: 信封 {status, code, desc, data}; data 以文本给出 (getData 与 getBody 相同)。
 * 不走信封的请求 (第三方地址), code 为 HTTP 状态码, body 为原始内容。
 */
public class ServerResult {

    protected String status = "failure";
    protected int code;
    protected String message;
    protected String data;

    public ServerResult() {
    }

    public ServerResult(String status, int code, String message, String data) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getBody() {
        return data;
    }

    public boolean isSuccess() {
        return "success".equals(status);
    }

    /** 在主线程弹出提示 */
    public void toast(final String text) {
        final android.content.Context context;
        try {
            context = (android.content.Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return;
        }
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String toString() {
        return status + " " + code + " " + message;
    }
}
