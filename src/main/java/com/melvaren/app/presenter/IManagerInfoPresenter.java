package com.melvaren.app.presenter;

public interface IManagerInfoPresenter extends IPresenter {
    void loadAnalysisInfo();
}
