package com.melvaren.app.callback.presenter;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 挂单 (预录入单据) 界面
 */
public interface PreInsertManifestView extends BaseView {

    void showOrderAdded(Manifest manifest);

    void onDeleteResult(boolean success);

    void showManifests(List<Manifest> manifests);

    void showManifest(Manifest manifest);
}
