package com.melvaren.app.callback.shop;

import com.melvaren.app.callback.BaseView;

/**
 * Description: 通知结果
 */

public interface ResultView extends BaseView {

    /**
     * 显示结果
     *
     * @param success 是否成功
     * @param message 信息
     */
    void showResult(boolean success, String message);

}
