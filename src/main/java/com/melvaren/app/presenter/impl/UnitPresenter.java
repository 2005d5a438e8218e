/*
 * Loads all measurement units from the content provider with a cursor loader and hands the parsed
 * list to the view. loadAllUnit destroys and re-creates loader 116, so each call queries again
 * instead of reusing a cached cursor. onLoadFinished parses the cursor, and onDestroyView tears
 * the loader down.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.UnitView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IUnitPresenter;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

/**
 * 计量单位操作类。
 */
public class UnitPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IUnitPresenter {

    private UnitView mView;

    /**
     * @param view 对应视图。
     */
    public UnitPresenter(@NonNull UnitView view) {
        super(view);
        mView = view;
    }

    @Override
    public void loadAllUnit() {
        // Destroying first forces initLoader to build a new loader through onCreateLoader instead
        // of redelivering the existing result.
        mLoaderManager.destroyLoader(116);
        mLoaderManager.initLoader(116, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 116 returns null.
        Loader<Cursor> result = null;
        if (116 == id) {
            Uri uri = ProviderContract.UnitUris.getContentUri(mContext.getPackageName());
            result = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        mLoaderManager.destroyLoader(116);
        mView = null;

        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (116 == loader.getId()) {
            List<Unit> unitList = CursorParser.getUnits(data);
            // The view is cleared on destroy, so a late result is still parsed but then dropped.
            if (mView != null) {
                mView.showUnits(unitList);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
