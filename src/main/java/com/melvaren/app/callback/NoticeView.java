package com.melvaren.app.callback;

/**
 * 提醒View
 */
public interface NoticeView extends BaseView {

    /**
     * 显示提醒
     *
     * @param id 提醒id
     * @param ticket 提醒票据
     * @param time 提醒时间
     */
    void showNotice(int id, String ticket, String time);
}
