package com.melvaren.app.callback.guidepage;

import com.melvaren.app.callback.BaseView;

/**
 * 进入店铺的引导界面: 按账本情况打开选择角色、选择店铺或主页
 */
public interface AccountBookLoader extends BaseView {

    /**
     * 没有可用的店铺, 先选择角色
     */
    void openChooseRole();

    /**
     * 有多个店铺, 先选择店铺
     */
    void openChooseStore();

    /**
     * 进入主页
     */
    void openMain();
}
