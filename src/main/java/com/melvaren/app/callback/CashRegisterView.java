package com.melvaren.app.callback;

/**
 * 收银机管理界面
 */
public interface CashRegisterView extends BookMemberSearchView {
}
