package com.melvaren.app.callback.accountbook;

import com.melvaren.app.callback.BaseView;

public interface CreateAccountBookView extends BaseView {
    void onCreateAccountBookResult(boolean success, String s);
}
