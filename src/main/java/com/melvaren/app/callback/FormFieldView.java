package com.melvaren.app.callback;

/**
 * 表单字段view
 */

public interface FormFieldView extends BaseView {

    /**
     * 显示状态
     *
     * @param status 状态
     */
    void showStatus(int status);

    /**
     * 显示金额
     *
     * @param color 颜色
     * @param amount 金额
     */
    void showAmount(int color, float amount);

    /**
     * 显示标题
     *
     * @param title 标题
     */
    void showTitle(String title);

    /**
     * 显示小标题
     *
     * @param subtitle 小标题
     */
    void showSubtitle(String subtitle);

    /**
     * 显示提示
     *
     * @param hint 提示
     */
    void showHint(String hint);

    /**
     * 显示信息
     *
     * @param message 信息
     */
    void showMessage(String message);
}
