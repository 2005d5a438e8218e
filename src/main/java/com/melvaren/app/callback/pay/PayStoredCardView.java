package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface PayStoredCardView extends BaseView {
    void showNoContacts();
    void showBalanceNotEnough();
    void onManifestSaved(Manifest manifest);
    void showContacts(Contacts contacts);
    void showPrice(double total, Contacts contacts);
}
