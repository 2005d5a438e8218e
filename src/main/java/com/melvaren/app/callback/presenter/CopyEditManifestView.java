package com.melvaren.app.callback.presenter;

import com.melvaren.app.callback.BaseView;

/**
 * 复制 / 修改单据
 */
public interface CopyEditManifestView extends BaseView {

    /**
     * 单据已载入编辑服务, 打开开单界面
     */
    void onAddRequested();
}
