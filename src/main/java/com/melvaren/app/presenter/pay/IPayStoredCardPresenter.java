/*
 * Declares a stored-card payment presenter. initService supplies a ManifestOperateService, the
 * discount can be changed or recovered, and contacts can be searched or invalidated. payStoredCard
 * receives both the amount and the received amount.
 */
package com.melvaren.app.presenter.pay;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface IPayStoredCardPresenter extends IPresenter{

    void initService(ManifestOperateService manifestOperateService);

    void changeDiscount();

    void recoverDiscount();

    void searchContacts(String keyword, String relationship);

    void invalidContacts();

    void payStoredCard(double amount, double receivedAmount);

}
