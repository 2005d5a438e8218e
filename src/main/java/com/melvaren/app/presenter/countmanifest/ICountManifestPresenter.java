package com.melvaren.app.presenter.countmanifest;

import com.melvaren.app.presenter.IPresenter;

public interface ICountManifestPresenter extends IPresenter {
    void loadMoreCountManifest();
    void queryOneCountManifest(String manifestId);
}
