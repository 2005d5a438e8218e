package com.melvaren.app.presenter;


/**
 * 用文字编辑页修改一项文字
 */
public interface IEditPresenter extends IPresenter {

    void edit(int code, String value, String hint);

    void edit(int code, String value, String hint, boolean canBeEmpty);
}
