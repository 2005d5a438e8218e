package com.melvaren.app.callback;

/**
 * 保存结果view
 */
public interface OperationResultView extends BaseView {

    /**
     * 展示操作结果
     *
     * @param isSuccess 是否成功
     * @param msg       错误结果
     */
    void showOperationResult(boolean isSuccess, String msg);
}
