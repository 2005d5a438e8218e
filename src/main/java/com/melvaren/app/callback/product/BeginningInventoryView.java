package com.melvaren.app.callback.product;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;

import java.util.List;

/**
 * 商品的期初库存
 */
public interface BeginningInventoryView extends BaseView {

    void onInventoryLoaded(List<BeginningInventoryInfo> inventoryInfos);
}
