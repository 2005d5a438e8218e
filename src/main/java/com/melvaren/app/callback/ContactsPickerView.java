/*
 * Contact picker callbacks: a loading indicator, the contacts already picked, and the full list to
 * choose from.
 */
package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

public interface ContactsPickerView extends BaseView {
    void showLoading();

    void hideLoading();

    void showPickedContacts(List<Contacts> contactsList);

    void showAllContacts(List<Contacts> contactsList);
}
