package com.melvaren.app.presenter.storagecard;

import com.melvaren.app.presenter.IPresenter;

public interface ICardManifestPresenter extends IPresenter {
    void queryCardManifest(String cardId);
    void queryAllCardManifest();
}
