package com.melvaren.app.bean;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

/**
 * 往来单位及其储值卡余额
 */
public class ContactCardBalance {

    private Contacts contacts;

    private StoredValueCardBalance cardBalance;

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public StoredValueCardBalance getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(StoredValueCardBalance cardBalance) {
        this.cardBalance = cardBalance;
    }
}
