package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.ManageInfoView;
import com.melvaren.app.presenter.IManagerInfoPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.ManageInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

/**
 * Loads the manage info of the current book on loader 2008, the same id MainInfoPresenter uses for
 * its own loader.
 */
public class ManageInfoPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IManagerInfoPresenter {

    @Nullable
    private ManageInfoView mView;

    public ManageInfoPresenter(@NonNull ManageInfoView view) {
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
    public void loadAnalysisInfo() {
        if (mView == null) {
            return;
        }

        // initLoader would reuse an existing 2008 loader and ignore the new bookId; destroying it
        // first forces a fresh query.
        mLoaderManager.destroyLoader(2008);

        String bookId = getCurrentBookId();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        mLoaderManager.initLoader(2008, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if (id == 2008) {
            String bookId = args.getString("bookId");
            Uri uri = ProviderContract.Calculate.getManageInfoUri(mActivity.getPackageName());
            // The book id goes in as selection "bookId" with one argument; the provider interprets
            // it.
            loader = new CursorLoader(mActivity, uri, null, "bookId", new String[]{bookId}, null);
        }

        // Null for any id other than 2008.
        return loader;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        // Destroyed with the view so no further results arrive.
        mLoaderManager.destroyLoader(2008);
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();

        // Results after the view is gone are dropped.
        if (mView == null) {
            return;
        }

        if (id == 2008) {
            ManageInfo manageInfo = CursorParser.getManageInfo(data);
            mView.showManageInfo(manageInfo);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
