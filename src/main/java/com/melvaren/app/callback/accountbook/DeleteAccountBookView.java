package com.melvaren.app.callback.accountbook;

import com.melvaren.app.callback.BaseView;

public interface DeleteAccountBookView extends BaseView {
    void showDeleting();
    void onDeleteAccountBookResult(boolean result, String description);
}
