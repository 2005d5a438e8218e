package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Manifest;

/**
 * A view for editing a manifest. Totals and the product quantity sum all arrive as double values.
 * In showManifestDetail, note and remark are separate strings, and person is a long id. Loading is
 * shown and hidden through paired calls.
 */
public interface ManifestEditView extends BaseView {

    /**
     * 显示编辑信息
     *
     * @param manifest 流水单据
     * @param noteCont 备注
     */
    void showManifestNote(Manifest manifest, String noteCont);

    /**
     * 显示新建或编辑
     *
     * @param manifest 流水单据
     * @param isEdit 编辑
     */
    void showManifestStatus(Manifest manifest, boolean isEdit);

    /**
     *
     * @param moneyData 合计金额
     * @param moneyPay 应付款
     * @param moneyPayed 已付款额
     * @param iNumber 产品数量总和
     */
    void showAmounts(double moneyData, double moneyPay, double moneyPayed, double iNumber);

    /**
     * 显示流水详情
     *
     * @param moneyId 流水id
     * @param createTime 流水创建时间
     * @param person 流水账目操作入账人id
     * @param remindId 提醒id
     * @param note 单据备注
     * @param money 金额
     * @param isSynced 是否同步
     */
    void showManifestDetail(int moneyId, String createTime, long person, String remindId,
                            String note, String remark, double money, boolean isSynced);

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 隐藏加载中
     */
    void hideLoading();
}
