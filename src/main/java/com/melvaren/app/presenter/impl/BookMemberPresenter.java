/*
 * Loads book members from the content provider with two cursor loaders and passes each result to
 * the matching BookMemberListView method. Loader 111 loads the full member list, and loader 113
 * loads one member addressed by user id. Each load method destroys its loader before initializing
 * it, so every call runs a fresh query with the current arguments instead of reusing cached data.
 * It also asks the data service to upgrade the user to boss and listens for the action.becomeBoss
 * local broadcast to update the loading state.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.BookMemberListView;
import com.melvaren.app.presenter.IBookMemberPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.MMRDataService;

public class BookMemberPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        IBookMemberPresenter {

    /**
     * Bundle key that carries the user id from loadOneBookMember to onCreateLoader.
     */
    private static final String KEY_USER_ID = "key.UserId";

    private BookMemberListView mView;


    public BookMemberPresenter(@NonNull BookMemberListView baseView) {
        super(baseView);
        mView = baseView;
    }

    private void destroyLoader() {
        mLoaderManager.destroyLoader(111);
        mLoaderManager.destroyLoader(113);
    }

    @Override
    public void loadAllBookMember() {
        // initLoader alone would hand back an existing loader and its cached cursor; destroying it
        // first forces a new query.
        mLoaderManager.destroyLoader(111);
        mLoaderManager.initLoader(111, null, this);
    }

    @Override
    public void loadOneBookMember(String id) {
        mLoaderManager.destroyLoader(113);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, id);
        // Because loader 113 was destroyed just before, this bundle reaches onCreateLoader;
        // otherwise the loader built for the previous user id would be reused.
        mLoaderManager.initLoader(113, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an unknown id, or for id 113 when no arguments were given.
        CursorLoader cursorLoader = null;
        if (111 == id) {
            Uri uri = ProviderContract.BookMemberUris.getBookMembersUri(mContext.getPackageName());
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (113 == id) {
            if (args != null) {
                Uri memberUri = ProviderContract.BookMemberUris.getBookMemberUri(mContext.getPackageName());
                // The user id becomes a final path segment, e.g. id "42" appends "/42" to the
                // member URI.
                Uri uri = Uri.withAppendedPath(memberUri, args.getString(KEY_USER_ID));
                cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
            }
        }

        return cursorLoader;
    }

    @Override
    public void onDestroyView() {
        destroyLoader();
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results arriving after onDestroyView cleared mView are dropped.
        if (mView != null) {
            int loaderID = loader.getId();
            if (111 == loaderID) {
                BookMember[] bookMembers = CursorParser.getBookMembers(data);
                mView.showMembers(bookMembers);
            } else if (113 == loaderID) {
                BookMember[] bookMembers = CursorParser.getBookMembers(data);
                // Accepted only when the parser returns exactly one member; null, an empty array
                // or several rows all make the view show null.
                if (bookMembers != null && bookMembers.length == 1) {
                    mView.showMember(bookMembers[0]);
                } else {
                    mView.showMember(null);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLocalReceive(Intent intent) {
        if (mView != null) {
            String action = intent.getAction();
            // The success flag comes from extra.result and defaults to false when missing. Other
            // actions go to the base class, but only while a view is attached.
            if ("action.becomeBoss".equals(action)) {
                boolean result = intent.getBooleanExtra("extra.result", false);
                mView.setLoading(result);
            } else {
                super.onLocalReceive(intent);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        // This action must match the one onLocalReceive checks, or the upgrade outcome never
        // reaches the view.
        return new String[]{"action.becomeBoss"};
    }

    @Override
    public void upgradeToBoss() {
        // Nothing is returned here; the presenter learns of an outcome only through the
        // action.becomeBoss broadcast it registers for.
        MMRDataService.startBecomeBoss(mActivity);
    }

}
