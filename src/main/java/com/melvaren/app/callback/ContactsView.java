/*
 * Callbacks to show a loading state, a contacts list or a text message.
 */
package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

public interface ContactsView extends BaseView {
    void showLoading();

    void showContacts(List<Contacts> contactsList);

    void showMessage(String message);
}
