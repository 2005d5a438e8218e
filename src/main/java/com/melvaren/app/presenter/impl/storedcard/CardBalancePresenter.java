/*
 * Loads stored-value card balances from the content provider through two cursor loaders and pushes
 * the results to the view. Loader 303 reads every balance into a list, and loader 304 reads one
 * balance for a UUID appended to the balance URI. Each query method destroys its loader before
 * calling initLoader, so the new arguments are used instead of a cached loader's. Both loaders are
 * destroyed when the view goes away, and a result arriving after that is dropped because the view
 * is null.
 */
package com.melvaren.app.presenter.impl.storedcard;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

/**
 * @description: 储值卡余额 presneter 实现
 */

public class CardBalancePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ICardBalancePresenter {

    private StoredValueView mView;

    public CardBalancePresenter(@NonNull StoredValueView view) {
        super(view);
        mView = view;
    }

    @Override
    public void queryStoredValueCardBalance(String uuid) {
        // Without this, initLoader on a still-live 304 would hand back the loader built for the
        // earlier UUID.
        destroyBalanceUUidLoader();
        Bundle bundle = new Bundle();
        bundle.putString("cardBalance", uuid);
        mLoaderManager.initLoader(304, bundle, this);
    }

    @Override
    public void queryAllCardBalance() {
        destroyBalanceLoader();
        mLoaderManager.initLoader(303, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        // Both loaders share one base URI, and for 304 the UUID becomes the last path segment. A
        // missing bundle or an empty UUID therefore yields no loader.
        Uri uri = ProviderContract.ManifestUris.getCardBalanceUri(mContext.getPackageName());
        if (id == 303) {
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (id == 304) {
            if (args != null) {
                String uuid = args.getString("cardBalance");
                if (!TextUtils.isEmpty(uuid)) {
                    Uri result = Uri.withAppendedPath(uri, uuid);
                    cursorLoader = new CursorLoader(mContext, result, null, null, null, null);
                }
            }
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 303: {
                // The full balance list goes to the view; loader 304 below yields only a single
                // number.
                List<StoredValueCardBalance> cardBalances = CursorParser.getStoredValueCardBalances(data);
                if (mView != null) {
                    mView.showStoredValueBalances(cardBalances);
                }
                break;
            }
            case 304: {
                if (data == null) {
                    return;
                }
                // Only the cardBalance column of the first row is read. An empty cursor leaves the
                // view untouched.
                int balanceIndex = data.getColumnIndex("cardBalance");
                if (mView != null && data.moveToFirst()) {
                    double cardBalances = data.getDouble(balanceIndex);
                    mView.showBalance(cardBalances);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroyView() {
        // Destroying the loaders stops further results; clearing the view then makes any callback
        // still in flight skip the view.
        destroyAllLoader();
        mView = null;
        super.onDestroyView();
    }

    private void destroyAllLoader() {
        destroyBalanceLoader();
        destroyBalanceUUidLoader();
    }

    private void destroyBalanceLoader() {
        mLoaderManager.destroyLoader(303);
    }

    private void destroyBalanceUUidLoader() {
        mLoaderManager.destroyLoader(304);
    }
}
