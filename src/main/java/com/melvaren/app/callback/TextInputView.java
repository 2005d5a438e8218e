package com.melvaren.app.callback;

/**
 * 输入框View
 */

public interface TextInputView extends BaseView {

    /**
     * 显示输入错误
     *
     * @param result 错误码
     */
    void showInputError(String result);

    /**
     * 显示输入提示
     *
     * @param tips 提示
     */
    void showInputHint(String tips);
}
