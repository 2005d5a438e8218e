/*
 * Feeds table usage rows to the view through two cursor loaders, 903 for every usage and 904 for
 * the usages of one manifest, and parses each cursor with CursorParser. Lock, release and change
 * requests go straight to TableUsageOpService start methods, which receive the context and the
 * caller's arguments unchanged. The presenter also names three local broadcast actions and turns
 * each one into a view call carrying a result flag and a description. onDestroyView destroys both
 * loaders and clears the view, after which loader results and broadcasts are dropped.
 */
package com.melvaren.app.presenter.impl.table;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.table.TableUsageView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.table.ITableUsagePresenter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUsageUris;
import com.melvaren.lib.modservice.service.TableUsageOpService;

import java.util.List;

public class TableUsagePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ITableUsagePresenter {

    /**
     * Bundle key that carries the manifest id from queryTableUsage to onCreateLoader for loader
     * 904.
     */
    private static final String EXTRA_KEY_MANIFEST_ID = "extra.manifestID";
    @Nullable
    private TableUsageView mView;

    public TableUsagePresenter(@NonNull TableUsageView view) {
        super(view);
        this.mView = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        // Unknown ids, and loader 904 with an empty or missing manifest id, return null and so
        // create no loader.
        if (id == 903) {
            Uri uri = TableUsageUris.getTableUsagesUri(mContext.getPackageName());
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (id == 904) {
            String manifestId = args.getString(EXTRA_KEY_MANIFEST_ID);
            if (!TextUtils.isEmpty(manifestId)) {
                Uri uri = TableUsageUris.getTableUsageUri(mContext.getPackageName(), manifestId);
                cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
            }
        }
        return cursorLoader;
    }

    @Override
    public void onDestroyView() {
        if (mLoaderManager != null) {
            // The manifest loader is destroyed as well, since queryTableUsage may have created it.
            mLoaderManager.destroyLoader(903);
            mLoaderManager.destroyLoader(904);
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        // Results from both loaders go to the same showTableUsages call, so the view cannot tell
        // which query produced them.
        if (loaderId == 903 || loaderId == 904) {
            List<TableUsage> tableUsageList = CursorParser.getTableUsages(data);
            if (mView != null) {
                mView.showTableUsages(tableUsageList);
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
            // Every action reads its outcome from extra.result, which defaults to false when
            // absent, and its text from extra.result.desc; only lock and release also carry the
            // affected TableUsage.
            if ("action.tryLockTable".equals(action)) {
                // 尝试锁定某台
                boolean result = intent.getBooleanExtra("extra.result", false);
                String desc = intent.getStringExtra("extra.result.desc");
                TableUsage tableUsage = intent.getParcelableExtra("extra.tableUsage");
                mView.showTableUsage(result, desc, tableUsage);
            } else if ("action.releaseTable".equals(action)) {
                // 释放某台
                boolean result = intent.getBooleanExtra("extra.result", false);
                String result_desc = intent.getStringExtra("extra.result.desc");
                TableUsage releaseTableUsage = intent.getParcelableExtra("extra.tableUsage");
                mView.showTableUsageDetail(result, result_desc, releaseTableUsage);
            } else if ("action.changeTable".equals(action)) {
                // 换台
                boolean changeOk = intent.getBooleanExtra("extra.result", false);
                String changeDesc = intent.getStringExtra("extra.result.desc");
                mView.showTableUsageStatus(changeOk, changeDesc);
            }
        }
    }

    @Override
    public void queryCurrentTableUsage() {
        // initLoader reuses an existing loader 903 and redelivers its last cursor instead of
        // querying again.
        mLoaderManager.initLoader(903, null, this);
    }

    @Override
    public void queryTableUsage(String manifestId) {
        // Destroying 904 first forces a fresh loader, because initLoader alone would keep the
        // earlier loader and ignore the new manifest id.
        mLoaderManager.destroyLoader(904);
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_MANIFEST_ID, manifestId);
        mLoaderManager.initLoader(904, args, this);
    }

    @Override
    public String[] registerLocalReceivers() {
        // These strings must stay identical to the actions compared in onLocalReceive.
        return new String[] {
                "action.tryLockTable",
                "action.releaseTable",
                "action.changeTable"
        };
    }

    @Override
    public void releaseTable(long tableUsageId, @Nullable Manifest manifest) {
        // Only starts the service with the id and the optional manifest; nothing comes back to
        // this presenter from the call.
        TableUsageOpService.startReleaseTableWithManifest(mContext, tableUsageId, manifest);
    }

    @Override
    public void releaseTableRemote(long tableUsageId) {
        TableUsageOpService.startReleaseTable(mContext, tableUsageId);
    }

    @Override
    public void tryChangeTable(long oldId, long newId) {
        TableUsageOpService.startChangeTable(mContext, oldId, newId);
    }

    @Override
    public void tryChangeTableRemote(long oldId, long newId, String manifestUUId) {
        TableUsageOpService.startChangeTableRemote(mContext, oldId, newId, manifestUUId);
    }

    @Override
    public void tryOpenTable(TableUsage tableUsage) {
        TableUsageOpService.startTryLockTable(mContext, tableUsage);
    }

    @Override
    public void tryOpenTableRemote(TableUsage tableUsage) {
        TableUsageOpService.startTryLockTableRemote(mContext, tableUsage);
    }
}
