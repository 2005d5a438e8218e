package com.melvaren.app.presenter.impl;

import android.support.annotation.NonNull;

import com.melvaren.app.callback.AccountView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IExpenseIncomePresenter;

/**
 * 收支记账 (界面只通过结果回调使用它)
 */
public class ExpenseIncomePresenter extends BasePresenter implements IExpenseIncomePresenter {

    public ExpenseIncomePresenter(@NonNull AccountView view) {
        super(view);
    }
}
