/*
 * Contract for a presenter that loads store data and chooses one store account book.
 */
package com.melvaren.app.presenter.accountbook;

import com.melvaren.app.presenter.IPresenter;

public interface IChooseStorePresenter extends IPresenter {

    /**
     * 选择某个门店账簿
     */
    void chooseOneStore(String accountBookId);

    /**
     * 加载数据
     */
    void loadStoreData();

}
