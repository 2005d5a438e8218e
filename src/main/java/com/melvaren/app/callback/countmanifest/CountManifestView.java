package com.melvaren.app.callback.countmanifest;

import com.melvaren.lib.modcore.model.CountManifest;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface CountManifestView extends BaseView {
    void showCountManifest(Object object);
    void onAddCountManifestFinished();
    void showCountManifests(List<CountManifest> countManifestList, List<CountManifest> countManifestList1);
}
