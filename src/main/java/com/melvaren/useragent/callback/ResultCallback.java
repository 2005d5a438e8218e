package com.melvaren.useragent.callback;

public interface ResultCallback {


    void onStart();

    /**
     *
     * @param success 操作结果
     * @param message 提示信息
     * @param result 后续返回的结果
     */
    boolean onVerify(boolean success, String message, String result);

    void onFinish();

}
