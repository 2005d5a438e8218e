package com.melvaren.app.presenter.impl;

import android.support.annotation.NonNull;

import com.melvaren.app.callback.ResultNotifyView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IProductImportPresenter;

/**
 * 商品导入 (界面只通过结果回调使用它)
 */
public class ProductImportPresenter extends BasePresenter implements IProductImportPresenter {

    public ProductImportPresenter(@NonNull ResultNotifyView view) {
        super(view);
    }
}
