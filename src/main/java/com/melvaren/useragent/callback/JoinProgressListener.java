package com.melvaren.useragent.callback;

/**
 * 扫码加入账本的进度
 */
public interface JoinProgressListener {

    /** 已得到授权 */
    void onAuthorized();

    /** 账本数据已拉取 */
    void onDataPulled();
}
