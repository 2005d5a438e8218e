package com.melvaren.app.presenter.accountbook;

import com.melvaren.app.presenter.IPresenter;

public interface IAccountBookPresenter extends IPresenter {
    void destroyLoader();
    void loadAccountBookList();
    void pullAccountBookList();
    void switchAccountBook(String bookId);
}
