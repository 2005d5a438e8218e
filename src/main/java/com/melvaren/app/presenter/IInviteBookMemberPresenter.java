package com.melvaren.app.presenter;

public interface IInviteBookMemberPresenter extends IPresenter {
    void sendInviteMessageCode(String phoneNumber);
}
