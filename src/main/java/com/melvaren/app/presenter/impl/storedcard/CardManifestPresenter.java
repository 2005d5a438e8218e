/*
 * Loads stored-value card records from the provider with two cursor loaders and hands them to the
 * view. Loader 301 reads all records from the manifest URI, and loader 302 reads those for one
 * card id appended to that URI. Both feed the same parser and the same showCardManifests call, so
 * the view cannot tell which query produced a result. Each query destroys its own loader first,
 * and both are destroyed when the view is torn down.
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

import com.melvaren.app.callback.storedcard.CardManifestView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.storagecard.ICardManifestPresenter;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

/**
 * @description: 储值卡记录 presenter 实现
 */

public class CardManifestPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ICardManifestPresenter {

    private CardManifestView mView;

    public CardManifestPresenter(@NonNull CardManifestView view) {
        super(view);
        mView = view;
    }

    @Override
    public void queryCardManifest(String cardId) {
        // The old loader is destroyed so that initLoader uses the new card id; initLoader on a live
        // id would keep the previous bundle.
        destroyCardManifestLoader();
        Bundle bundle = new Bundle();
        bundle.putString("cardManifest", cardId);
        mLoaderManager.initLoader(302, bundle, this);
    }

    @Override
    public void queryAllCardManifest() {
        // Destroying 301 first makes initLoader build a fresh loader and run a new query, rather
        // than reuse one that has already delivered.
        destroyAllCardManifestLoader();
        mLoaderManager.initLoader(301, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        Uri uri = ProviderContract.ManifestUris.getCardManifestUri(mContext.getPackageName());
        if (301 == id) {
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (302 == id) {
            // A missing bundle or an empty card id leaves cursorLoader null, so no per-card query
            // is built.
            if (args != null) {
                String cardId = args.getString("cardManifest");
                if (!TextUtils.isEmpty(cardId)) {
                    Uri result = Uri.withAppendedPath(uri, cardId);
                    cursorLoader = new CursorLoader(mContext, result, null, null, null, null);
                }
            }
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            // Both ids share one branch, and a result from either replaces what the view shows.
            case 301:
            case 302: {
                List<CardManifest> cardManifests = CursorParser.getCardManifests(data);
                if (mView != null) {
                    mView.showCardManifests(cardManifests);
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
        // Destroying both loaders stops further results; clearing the view then makes any callback
        // still in flight skip the view.
        destroyAllLoader();
        mView = null;
        super.onDestroyView();
    }

    private void destroyAllLoader() {
        mLoaderManager.destroyLoader(301);
        mLoaderManager.destroyLoader(302);
    }

    private void destroyAllCardManifestLoader() {
        mLoaderManager.destroyLoader(301);
    }

    private void destroyCardManifestLoader() {
        mLoaderManager.destroyLoader(302);
    }

}
