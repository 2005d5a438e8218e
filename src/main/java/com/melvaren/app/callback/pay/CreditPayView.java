package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface CreditPayView extends BaseView {
    void showAmount(double amount);
    void showPayInfo(int manifestType, double totalAmount, Contacts counterParty);
    void showAddedManifest(Manifest manifest);
    void showContacts(Contacts counterParty);
    void showSavingInProgress();
    void showInvalidContacts();
}
