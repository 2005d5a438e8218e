/*
 * Reads the stored user record through cursor loader 100 and tells the view either the user info
 * or that a logout finished. loadUserInfo restarts the loader, so each call queries the provider
 * afresh. onLoadFinished picks the view callback from the parsed record, and onDestroyView clears
 * the view and destroys the loader.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.UserInfoView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IUserPresenter;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 用户资料。
 */
public class UserPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IUserPresenter {

    private UserInfoView mView;

    /**
     * 构造函数。
     *
     * @param view 对应视图。
     */
    public UserPresenter(@NonNull UserInfoView view) {
        super(view);
        mView = view;
    }

    @Override
    public void destroyLoader() {
        // This guard lets the call run even when no loader manager is available.
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(100);
        }
    }

    @Override
    public void loadUserInfo() {
        destroyLoader();
        mLoaderManager.initLoader(100, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> result = null;
        if (id == 100) {
            Uri uri = ProviderContract.UserUris.getContentUri(mContext.getPackageName());
            result = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // The view is cleared before the loader is destroyed, so a result delivered during
        // teardown is ignored.
        mView = null;
        destroyLoader();

        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mView != null) {
            UserInfo userInfo = CursorParser.getUserInfo(data);
            // A record with a display name but no token counts as a completed logout. Any other
            // record, including one with neither field, goes to showUserInfo.
            if (TextUtils.isEmpty(userInfo.getToken()) && !TextUtils.isEmpty(userInfo.getDisplayName())) {
                // logout
                mView.showLogoutSuccess();
            } else {
                mView.showUserInfo(userInfo);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
