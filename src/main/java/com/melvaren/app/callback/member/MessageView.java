package com.melvaren.app.callback.member;

import com.melvaren.app.callback.BaseView;

/**
 * 描述: 消息页 接口
 */

public interface MessageView extends BaseView {
    /**
     * 展示消息
     *
     * @param message 消息内容
     */
    void showMessage(String message);

    /**
     * 设置消息状态
     *
     * @param uid    消息id
     * @param isRead 是否已读
     */
    void showMessageState(String uid, boolean isRead);
}
