package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;
import com.melvaren.useragent.bean.takeout.TakeoutBindBean;

import java.util.List;

/**
 * Both the bind list and the bind message carry a success flag, so success and failure results go
 * through the same method.
 */
public interface TakeoutBindView extends BaseView {

    /**
     * 无绑定 显示空状态
     */
    void showBindEmpty();

    /**
     * 设置 绑定设置 加载对话框
     *
     * @param isLoading 是否加载界面
     */
    void setBindLoading(boolean isLoading);

    /**
     * 显示绑定列表
     *
     * @param success 是否成功
     * @param list    绑定列表
     */
    void showBindList(boolean success, List<TakeoutBindBean> list);

    /**
     * 显示绑定信息
     *
     * @param success 是否成功
     * @param message 信息
     */
    void showBindMessage(boolean success, String message);

}
