package com.melvaren.app.callback;

/**
 * 对话框接口
 */

public interface DialogView extends BaseView {

    /**
     * 显示dialog
     *
     * @param index dialog位置
     * @param message dialog信息
     */
    void showDialog(int index, String message);

    /**
     * 确认dialog
     */
    void showConfirmDialog();

    /**
     * 取消dialog
     */
    void showCancelDialog();
}
