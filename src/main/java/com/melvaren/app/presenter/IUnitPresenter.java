package com.melvaren.app.presenter;

public interface IUnitPresenter extends IPresenter {
    void loadAllUnit();
}
