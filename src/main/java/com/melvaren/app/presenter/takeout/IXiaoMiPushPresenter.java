package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;

/**
 * 小米推送账号
 */
public interface IXiaoMiPushPresenter extends IPresenter {

    void setXiaoMiPushAccount(String accountBookId);
}
