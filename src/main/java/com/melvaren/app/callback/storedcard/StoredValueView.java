package com.melvaren.app.callback.storedcard;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.List;

/**
 * Description: 购物卡余额查询
 */

public interface StoredValueView extends BaseView {

    /**
     * 显示多个 购物卡余额信息
     *
     * @param list 购物卡余额信息列表
     */
    void showStoredValueBalances(List<StoredValueCardBalance> list);

    /**
     * 只显示总余额
     *
     * @param balance 购物卡总余额
     */
    void showBalance(double balance);
}
