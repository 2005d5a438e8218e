package com.melvaren.app.callback;

/**
 * The save outcome arrives as a success flag plus a result text in one call.
 */
public interface SaveResultView extends BaseView {
    /**
     * 展示保存结果
     *
     * @param isSuccess 是否成功
     * @param result    结果信息
     */
    void showSaveResult(boolean isSuccess, String result);
}
