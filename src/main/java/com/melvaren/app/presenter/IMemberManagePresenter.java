package com.melvaren.app.presenter;

public interface IMemberManagePresenter extends IPresenter {
    void deleteBookMember(String userId);
    void loadManageData();
    void changeBookMemberStatus(String userId, boolean disabled);
}
