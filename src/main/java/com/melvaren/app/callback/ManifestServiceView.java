package com.melvaren.app.callback;

import android.support.annotation.NonNull;

import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 单据操作服务view
 */
public interface ManifestServiceView extends BaseView {

    /**
     * 绑定manifestOperateService
     * @param manifestOperateService service
     */
    void bindService(@NonNull ManifestOperateService manifestOperateService);
}
