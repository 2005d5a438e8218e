package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * Description: 结单详情的Presenter
 */

public interface IManifestDetailPresenter extends IPresenter {

    /**
     * 是否能在线支付
     *
     * @param openid     openId
     * @param isAllPrice 金额是否够
     */
    boolean isManifestPayByOnline(String openid, int isAllPrice);

    /**
     * 重新加载流水
     *
     * @param manifestId 流水id
     */
    void reloadManifest(String manifestId);

    /**
     * 加载流水
     *
     * @param manifestId 流水id
     */
    void loadManifest(String manifestId);

    /**
     * 加载标题相关的信息
     */
    void loadBookInfo();

    /**
     * 整理订单信息
     *
     * @param manifest 订单
     */
    void preparePrintData(Manifest manifest);

    /**
     * 加载规格
     *
     * @param transactions 商品
     */
    void loadDetailSku(List<Manifest.ManifestTransaction> transactions);

}
