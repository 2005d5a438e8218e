package com.melvaren.app.presenter.smallshop;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.useragent.bean.OpenSmallShopParamBean;
import java.util.List;

/**
 * 小麦铺: 开通、二维码、同步、打印餐桌二维码
 */
public interface ISmallShopPresenter extends IPresenter {

    void syncData();

    void getSmallShopInfo();

    void getAreaInfo(int areaType, String parentId);

    void openSmallShop(OpenSmallShopParamBean param);

    boolean printTableQrCode(String qrUrl, List<DiningTable> tables);
}
