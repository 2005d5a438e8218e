package com.melvaren.app.presenter.impl.sku;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.sku.SkuTypeView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.sku.ISkuTypePresenter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 规格类型列表
 */
public class SkuTypePresenter extends BasePresenter implements ISkuTypePresenter {

    private static final int LOADER_SKU_TYPES = 1;

    private SkuTypeView mView;

    public SkuTypePresenter(@NonNull SkuTypeView view) {
        super(view);
        mView = view;
    }

    @Override
    public void loadSkuType() {
        initLoader(LOADER_SKU_TYPES);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(mContext, ProviderContract.SkuTypes.getContentUri(mContext.getPackageName()),
                null, null, null, null);
    }

    @Override
    protected void onLoadFinished(int loaderId, Cursor data) {
        if (mView != null && loaderId == LOADER_SKU_TYPES) {
            mView.showSkuTypes(CursorParser.getSkuTypes(data));
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
