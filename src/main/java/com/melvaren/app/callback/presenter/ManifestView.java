package com.melvaren.app.callback.presenter;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 单据列表界面
 */
public interface ManifestView extends BaseView {

    /**
     * 退单进行中
     */
    void onDateChooseClick();

    /**
     * 没有更多单据
     */
    void onTimeChooseClick();

    /**
     * 单据加载完成
     */
    void onManifestsLoaded(List<Manifest> manifests);

    /**
     * 退单结果
     *
     * @param success   是否成功
     * @param message   失败原因
     * @param isOnLine  是否整单退
     */
    void onReturnResult(boolean success, String message, boolean isOnLine);
}
