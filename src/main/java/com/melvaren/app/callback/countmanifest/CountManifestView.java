package com.melvaren.app.callback.countmanifest;

import com.melvaren.lib.modcore.model.CountManifest;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface CountManifestView extends BaseView {
    void onCountManifestLoaded(CountManifest countManifest);
    void onEmpty();
    void onCountManifestsLoaded(List<CountManifest> countManifestList, List<CountManifest> unBatchyCountManifestList);
}
