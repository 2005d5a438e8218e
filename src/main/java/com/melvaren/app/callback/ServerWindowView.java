package com.melvaren.app.callback;

import com.melvaren.useragent.bean.MMRSrvWindow;

import java.util.ArrayList;

/**
 * Receives the service window list together with a success flag and an error message in the same
 * call.
 */
public interface ServerWindowView extends BaseView {
    /**
     * 展示服务窗信息
     *
     * @param result        是否获取成功
     * @param errorMessage  错误信息
     * @param srvWindowList 服务窗列表
     */
    void showServerWindows(boolean result, String errorMessage, ArrayList<MMRSrvWindow> srvWindowList);
}
