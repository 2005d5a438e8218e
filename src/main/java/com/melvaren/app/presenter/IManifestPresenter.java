/*
 * Presenter contract for manifest lists: delete checks and deletion, filtering from a Bundle,
 * search, full and partial returns, paged loading, and loader teardown.
 */
package com.melvaren.app.presenter;

import android.os.Bundle;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.bean.ReturnManifestBean;

import java.util.List;

/**
 * Description: 单子的Presenter
 */

public interface IManifestPresenter extends IPresenter {

    boolean isManifestCanBeDeleted(String manifestId, int showDeleteType);

    void deleteManifest(String manifestId, int manifestType);

    void screenManifest(Bundle bundle);

    /**
     * Returns the filtered list instead of pushing it to the view.
     */
    List<Manifest> filterShipmentManifestIfNecessary(List<Manifest> shipmentManifest);

    void searchManifest(String manifestNum);

    void partReturnManifest(ReturnManifestBean returnManifestBean);

    void loadAllManifestList();

    /**
     * Returns a boolean, unlike the void full-list load.
     */
    boolean loadMoreManifest();

    void returnManifest(Manifest manifest, String remark);

    void queryAwaitPayManifest(boolean isQueryAwaitPay);

    void destroyLoader();

    void resetFilterCondition();
}
