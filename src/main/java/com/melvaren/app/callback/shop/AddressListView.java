package com.melvaren.app.callback.shop;

import com.melvaren.useragent.bean.AddressBean;

import java.util.List;

/**
 * Description: 微店收货地址列表
 */

public interface AddressListView extends ShopBaseView {

    /**
     * 展示收货地址列表
     *
     * @param index 位置
     * @param list  收货地址列表
     */
    void showAddresses(int index, List<AddressBean> list);

}
