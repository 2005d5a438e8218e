package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.callback.FormFieldView;
import com.melvaren.app.presenter.IMainInfoPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

/**
 * 加载数据，显示主页信息
 */

public class MainInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IMainInfoPresenter {

    private FormFieldView mView;

    public MainInfoPresenter(@NonNull FormFieldView view) {
        super(view);
        mView = view;
    }


    /**
     * 获取当前账号账本ID
     * @return ID
     */
    private String getCurrentBookId() {
        // Stays "" when the current user is not a SyncUserAgent.
        String bookId = "";
        UserManager userManager = UserManager.getInstance(mContext);
        ServiceAgent currentAgent = userManager.getCurrentUser();

        if (currentAgent instanceof SyncUserAgent) {
            SyncUserAgent userAgent = (SyncUserAgent) currentAgent;
            bookId = userAgent.getCurrentBookId();
        }

        return bookId;
    }

    @Override
    public void destroyLoader() {
        if (mLoaderManager == null) {
            return;
        }
        // Covers every id this presenter starts, including 2008 from loadManagerInfo.
        mLoaderManager.destroyLoader(2003);
        mLoaderManager.destroyLoader(2001);
        mLoaderManager.destroyLoader(2002);
        mLoaderManager.destroyLoader(2005);
        mLoaderManager.destroyLoader(2006);
        mLoaderManager.destroyLoader(2008);
    }

    @Override
    public void loadMainInfo(int warehouseId) {
        // Starts loaders 2001, 2002, 2003, 2005 and 2006. Loader 2008 is started only by
        // loadManagerInfo.
        mLoaderManager.initLoader(2002, null, this);
        mLoaderManager.initLoader(2003, null, this);
        mLoaderManager.initLoader(2005, null, this);
        mLoaderManager.initLoader(2006, null, this);
        mLoaderManager.initLoader(2001, null, this);
    }

    @Override
    public void loadManagerInfo() {
        if (mView == null) {
            return;
        }

        // initLoader reuses an existing loader with the same id and ignores new args. Destroying
        // it first makes the query run again with the current bookId.
        mLoaderManager.destroyLoader(2008);

        String bookId = getCurrentBookId();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        mLoaderManager.initLoader(2008, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        // The paths are appended to the base URI as text, so it must end with "/".
        Uri baseUri = ProviderContract.Calculate.getBaseUri(mActivity.getPackageName());
        if (id == 2003) {
            Uri uri = Uri.parse(baseUri + "calculate/todayPurchases");
            loader = new CursorLoader(mActivity, uri, null, null, null, null);
        } else if (id == 2005) {
            Uri uri = Uri.parse(baseUri + "calculate/thisMonthGrossProfit");
            loader = new CursorLoader(mActivity, uri, null, null, null, null);
        } else if (id == 2001) {
            Uri uri = Uri.parse(baseUri + "calculate/todayShipment");
            loader = new CursorLoader(mActivity, uri, null, null, null, null);
        } else if (id == 2008) {
            String bookId = args.getString("bookId");
            Uri uri = Uri.parse(baseUri + "calculate/manageInfo");
            // The book id goes in as selection "bookId" with one argument; the provider interprets
            // it.
            loader = new CursorLoader(mActivity, uri, null, "bookId", new String[]{bookId}, null);
        } else if (id== 2002){
            Uri uri = Uri.parse(baseUri + "calculate/todayShipmentManifest");
            loader = new CursorLoader(mActivity, uri,null,null,null,null);
        }else if (id == 2006) {
            Uri uri = Uri.parse(baseUri + "calculate/thisMonthShipmentAmount");
            loader = new CursorLoader(mActivity, uri, null, null, null, null);
        }

        // Null for any id not listed above.
        return loader;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        // The view is cleared before the loaders are destroyed, so any late callback returns
        // early.
        destroyLoader();
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mView == null){
            return;
        }

        int id = loader.getId();
        if (id == 2003) {
            // Only the first column of the first row is read; an empty cursor leaves the view as
            // it was.
            if (data.moveToFirst()) {
                double purchaseAmount = data.getDouble(0);
                mView.showTitle(MoneyUtils.format(purchaseAmount));
            }
        } else if (id == 2005) {
            if (data.moveToFirst()) {
                double grossProfitAmount = data.getDouble(0);
                mView.showSubtitle(MoneyUtils.format(grossProfitAmount));
            }
        } else if (id == 2001) {
            if (data.moveToFirst()) {
                double shipmentAmount = data.getDouble(0);
                mView.showHint(MoneyUtils.format(shipmentAmount));
            }
        } else if (id == 2008) {
            ManageInfo dashboardIndex = CursorParser.getManageInfo(data);
            // The manage index is passed as a float.
            mView.showAmount(dashboardIndex.updateDate, (float) dashboardIndex.getManageIndex());
        } else if (id == 2002){
            if (data != null && data.moveToFirst()){
                int count = data.getInt(0);
                mView.showStatus(count);
            }

        } else if (id == 2006) {
            if (data != null && data.moveToFirst()){
                double monthShipmentAmount = data.getDouble(0);
                mView.showMessage(MoneyUtils.format(monthShipmentAmount));
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * 清空数据库后，需要重新计算管理指数
     * @param intent 包含结果的Intent
     */
    @Override
    public void onLocalReceive(Intent intent) {
        // After a successful database clear, the cached manage info for the book is removed before
        // reloading, so the view shows freshly computed values.
        if ("action.clearDatabase".equals(intent.getAction())) {
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                String bookId = getCurrentBookId();

                // 删除已缓存的
                AppPreferences.removeKeyManageInfo(bookId);

                // 重新加载新的数据
                loadManagerInfo();
            }
        }
        // The base handler runs for every action, after the clear is handled.
        super.onLocalReceive(intent);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.clearDatabase"};
    }
}
