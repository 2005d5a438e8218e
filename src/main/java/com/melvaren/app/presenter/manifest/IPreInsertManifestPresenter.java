package com.melvaren.app.presenter.manifest;

import com.melvaren.app.presenter.IPresenter;

public interface IPreInsertManifestPresenter extends IPresenter {
    void queryAllPreInsertManifest();
    void deletePreInsertManifest(String manifestId);
    void queryPreInsertManifest(String manifestId);
}
