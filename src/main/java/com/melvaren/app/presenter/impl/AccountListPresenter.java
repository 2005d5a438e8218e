/*
 * Shows account balances and stored value card totals. Account balances come from a CursorLoader
 * on the provider's calculate/accountBalance URI and are parsed in onLoadFinished; card totals are
 * summed in memory from the list the caller passes. The loader is destroyed both before each query
 * and when the view goes away.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.BalanceView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IAccountListPresenter;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

/**
 * 账户列表页
 *
 */
public class AccountListPresenter extends BasePresenter
        implements LoaderManager.LoaderCallbacks<Cursor>, IAccountListPresenter {
    private static final int LOADER_ID_ACCOUNT_BALANCE = 1;

    /**
     * Cleared in onDestroyView; each callback checks it before use.
     */
    private BalanceView mView;

    public AccountListPresenter(@NonNull BalanceView view) {
        super(view);
        mView = view;
    }

    @Override
    public void initStoredCardBalanceList(List<StoredValueCardBalance> list) {
        List<StoredValueCardBalance> cardList = list;
        double balance = 0.0d;
        // The list must not be null. Balance is the sum of income minus outcome per card; cards
        // (100, 30) and (50, 0) give 70 + 50 = 120, and an empty list gives 0.0.
        if (!cardList.isEmpty()) {
            for (StoredValueCardBalance cardBalance: cardList) { //循环每一个储值卡，统计总余额
                balance += cardBalance.incomeBalance - cardBalance.outcomeBalance;
            }
        }
        if (mView != null) {
            mView.showCardBalances(cardList, balance);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_ID_ACCOUNT_BALANCE:
                // The path is appended to the provider's calculate base URI for this package.
                Uri uri = Uri.withAppendedPath(ProviderContract.Calculate.getBaseUri(mContext.getPackageName()), "calculate/accountBalance");
                loader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        destroyLoader();
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_ACCOUNT_BALANCE:
                List<AccountBalance> list = CursorParser.getAccountBalances(data);
                if (mView != null) {
                    mView.showAccountBalances(list);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void queryAccountBalance() {
        // Destroying first forces a fresh query; initLoader alone would reuse an existing loader
        // and its cached cursor.
        mLoaderManager.destroyLoader(LOADER_ID_ACCOUNT_BALANCE);
        mLoaderManager.initLoader(LOADER_ID_ACCOUNT_BALANCE, null, this);
    }

    private void destroyLoader() {
        mLoaderManager.destroyLoader(LOADER_ID_ACCOUNT_BALANCE);
    }
}
