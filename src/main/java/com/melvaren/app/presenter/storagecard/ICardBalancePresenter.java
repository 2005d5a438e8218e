/*
 * Declares a stored-value card balance presenter: one call queries every balance, the other
 * queries one contact's balance by UUID.
 */
package com.melvaren.app.presenter.storagecard;

import com.melvaren.app.presenter.IPresenter;

/**
 * 储值卡消费页面的Presenter
 */
public interface ICardBalancePresenter extends IPresenter {

    void queryAllCardBalance();

    void queryStoredValueCardBalance(String contactsUUId);
}
