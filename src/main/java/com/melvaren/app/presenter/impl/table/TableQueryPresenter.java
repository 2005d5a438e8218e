package com.melvaren.app.presenter.impl.table;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.table.TableView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.table.ITableQueryPresenter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;

/**
 * 查询餐桌、餐桌类型、餐桌区域
 */
public class TableQueryPresenter extends BasePresenter implements ITableQueryPresenter {

    private static final int LOADER_TABLES = 1;
    private static final int LOADER_TYPES = 2;
    private static final int LOADER_REGIONS = 3;

    private TableView mView;

    public TableQueryPresenter(@NonNull TableView view) {
        super(view);
        mView = view;
    }

    @Override
    public void queryAllDiningTables() {
        initLoader(LOADER_TABLES);
    }

    @Override
    public void queryAllTableTypes() {
        initLoader(LOADER_TYPES);
    }

    @Override
    public void queryAllTableRegions() {
        initLoader(LOADER_REGIONS);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String packageName = mContext.getPackageName();
        switch (id - hashCode()) {
            case LOADER_TABLES:
                return new CursorLoader(mContext, TableUris.getTablesUri(packageName), null, null, null, null);
            case LOADER_TYPES:
                return new CursorLoader(mContext, TableUris.getTypesUri(packageName), null, null, null, null);
            case LOADER_REGIONS:
                return new CursorLoader(mContext, TableUris.getRegionsUri(packageName), null, null, null, null);
            default:
                return null;
        }
    }

    @Override
    protected void onLoadFinished(int loaderId, Cursor data) {
        if (mView == null) {
            return;
        }
        if (loaderId == LOADER_TABLES) {
            mView.showTables(CursorParser.getDiningTables(data));
        } else if (loaderId == LOADER_TYPES) {
            mView.showTableTypes(CursorParser.getTableTypes(data));
        } else if (loaderId == LOADER_REGIONS) {
            mView.showTableRegions(CursorParser.getTableRegions(data));
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
