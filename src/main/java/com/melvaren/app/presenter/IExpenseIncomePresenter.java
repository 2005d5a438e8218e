package com.melvaren.app.presenter;

public interface IExpenseIncomePresenter extends IPresenter {

}
