package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Manifest;

public interface ICopyEditManifestPresenter extends IPresenter {
    void checkAndEditManifest(Manifest manifest);
    void copyManifest(Manifest manifest);
}
