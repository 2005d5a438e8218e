package com.melvaren.app.callback.accountbook;

import com.melvaren.app.callback.BaseView;

/**
 * 清除店铺数据, 强制删除商品
 */
public interface ClearDataView extends BaseView {

    void onClearDataResult(boolean result);

    void onForceDeleteProductResult(boolean result);
}
