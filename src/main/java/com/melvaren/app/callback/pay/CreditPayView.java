package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface CreditPayView extends BaseView {
    void showAmount(double amount);
    void showContact(int manifestType, double amount, Contacts contact);
    void onPayResult(Manifest manifest);
    void onContactSelected(Contacts contacts);
    void onPayStart();
    void onNoMemberSelected();
}
