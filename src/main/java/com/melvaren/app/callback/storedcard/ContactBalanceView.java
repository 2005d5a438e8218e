package com.melvaren.app.callback.storedcard;

import com.melvaren.app.bean.ContactCardBalance;
import com.melvaren.app.callback.BaseView;

import java.util.List;

/**
 * Description: 购物卡相关界面
 */

public interface ContactBalanceView extends BaseView {

    /**
     * 显示购物卡余额信息
     *
     * @param receivable 应收
     * @param payable 应付
     * @param list 卡余额信息列表
     */
    void showContactBalances(double receivable, double payable, List<ContactCardBalance> list);

}
