package com.melvaren.app.presenter.guidepage;

import com.melvaren.app.presenter.IPresenter;

public interface IChooseTypePresenter extends IPresenter {
    void loadBookInfoData();
    void updateBookInfo(String bookType);
}
