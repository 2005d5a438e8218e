package com.melvaren.app.presenter;

import android.support.annotation.Nullable;

import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * Description: 结单页的业务代码
 */

public interface ICheckoutPresenter extends IPresenter {

    /**
     * 初始化
     */
    void init(ManifestOperateService manifestService);



    /**
     * 抹零
     *
     * @param eraseCount 减去的金额
     */
    void eraseChange(int eraseCount);

    /**
     * 抹去零钱
     *
     * @param change 找零
     */
    void setEraseChange(double change);

    /**
     * 挂单
     */
    void pendingManifest();

    /**
     * 挂单
     */
    void pendingManifest(boolean isShipment);

    /**
     * 不用上一次抹零
     */
    void unEraseChange();

    /**
     * 出货
     */
    void startShipment();

    /**
     * The flag says whether the manifest is being recorded by the unpaid method.
     */
    void preInsertManifest(boolean isManifestUnpaidMethod);

    /**
     * 选择供应商或客户
     *
     * @param customer 供应商或客户
     */
    void chooseSupplierOrCustomer(@Nullable Contacts customer);

    /**
     * 设置优惠金额
     *
     * @param discount 优惠金额
     */
    void changeManifestDiscount(double discount);

    /**
     * Overload taking an amount and a count instead of one discount value. The argument list
     * decides which method runs.
     */
    void changeManifestDiscount(double amount, double count);
}
