package com.melvaren.app.presenter.accountbook;

import com.melvaren.app.presenter.IPresenter;

/**
 * 删除账簿
 */
public interface IDeleteAccountBookPresenter extends IPresenter {

    /**
     * 删除当前的账簿
     */
    void deleteCurAccountBook();

    /**
     *  动作被中断或重启的回调
     */
    void restart();
}
