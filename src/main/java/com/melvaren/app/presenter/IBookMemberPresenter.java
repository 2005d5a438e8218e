package com.melvaren.app.presenter;

public interface IBookMemberPresenter extends IPresenter {
    void loadAllBookMember();
    void loadOneBookMember(String id);
    void upgradeToBoss();
}
