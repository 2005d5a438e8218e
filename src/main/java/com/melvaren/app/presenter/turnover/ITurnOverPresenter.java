/*
 * Declares a turnover presenter: init takes a ManifestOperateService, queryTurnOverInfo reads
 * turnover data, and clearCashBox takes an amount and a memo.
 */
package com.melvaren.app.presenter.turnover;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public interface ITurnOverPresenter extends IPresenter {

    void init(ManifestOperateService manifestOperateService);

    void queryTurnOverInfo();

    void clearCashBox(double amount, String memo);
}
