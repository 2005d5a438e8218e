package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * setEmptyVisible takes true when the manifest list is empty, alongside the list and count calls.
 */
public interface ManifestListView extends BaseView {

    /**
     * 显示流水单据列表
     *
     * @param manifestList 流水单据列表
     */
    void showManifests(List<Manifest> manifestList);

    /**
     * 显示账目数量
     *
     * @param manifestCount 账目数量
     */
    void showManifestCount(int manifestCount);

    /**
     * 单据列表为空时
     *
     * @param isEmpty    是否为空
     */
    void setEmptyVisible(boolean isEmpty);
}
