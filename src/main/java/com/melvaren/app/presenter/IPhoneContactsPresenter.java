package com.melvaren.app.presenter;


/**
 * 读取手机通讯录
 */
public interface IPhoneContactsPresenter extends IPresenter {

    void queryPhoneContacts(int offset);
}
