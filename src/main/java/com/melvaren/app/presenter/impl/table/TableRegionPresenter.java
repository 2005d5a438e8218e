/*
 * Writes table regions to the app's content provider from background AsyncTasks: saving one
 * region, deleting one by id, and rewriting a list of regions to store a new order. Each public
 * entry point keeps at most one running task of its kind in a field and drops calls that arrive
 * while that task runs. When they finish, the save and reorder tasks pass their Boolean outcome to
 * the view through setSelected, while delete reports nothing. onDestroyView cancels all three
 * tasks and clears the view reference, so any later completion finds no view to call.
 */
package com.melvaren.app.presenter.impl.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.table.SelectableView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.table.ITableRegionPresenter;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;

import java.util.List;

public class TableRegionPresenter extends BasePresenter implements ITableRegionPresenter {

    /**
     * Cleared in onDestroyView; each task's onPostExecute checks it for null before calling back.
     */
    private SelectableView mView;

    private SaveTableRegionTask mSaveTableRegionTask;
    private DeleteTableRegionTask mDeleteTableRegionTask;
    private UpdateTableRegionSortTask mUpdateTableRegionSortTask;

    public TableRegionPresenter(@NonNull SelectableView view) {
        super(view);
        this.mView = view;
    }


    @Override
    public void deleteTableRegion(String id) {
        // A task counts as busy only while RUNNING, so a finished one is replaced, and a call made
        // during a run is ignored rather than queued.
        if (mDeleteTableRegionTask == null || mDeleteTableRegionTask.getStatus() != AsyncTask.Status.RUNNING) {
            mDeleteTableRegionTask = new DeleteTableRegionTask(id);
            mDeleteTableRegionTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        if (mSaveTableRegionTask != null) {
            // cancel(true) may interrupt the background thread, and AsyncTask then runs
            // onCancelled instead of onPostExecute, so a cancelled save never reaches the view.
            mSaveTableRegionTask.cancel(true);
            mSaveTableRegionTask = null;
        }
        if (mDeleteTableRegionTask != null) {
            mDeleteTableRegionTask.cancel(true);
            mDeleteTableRegionTask = null;
        }
        if (mUpdateTableRegionSortTask != null) {
            mUpdateTableRegionSortTask.cancel(true);
            mUpdateTableRegionSortTask = null;
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void saveTableRegion(TableRegion tableRegion, long regionId) {
        if (mSaveTableRegionTask == null || mSaveTableRegionTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSaveTableRegionTask = new SaveTableRegionTask(tableRegion, regionId);
            mSaveTableRegionTask.execute();
        }
    }

    @Override
    public void updateTableRegionSort(List<TableRegion> list) {
        if (mUpdateTableRegionSortTask == null || mUpdateTableRegionSortTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUpdateTableRegionSortTask = new UpdateTableRegionSortTask(list);
            mUpdateTableRegionSortTask.execute();
        }
    }

    private class UpdateTableRegionSortTask extends AsyncTask<Void, Void, Boolean> {

        private List<TableRegion> mChangeList;

        UpdateTableRegionSortTask(List<TableRegion> changeList) {
            mChangeList = changeList;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mContext != null) {
                boolean result = true;
                String packageName = mContext.getPackageName();
                Uri uri = TableUris.getRegionsUri(packageName);
                ContentResolver cr = mContext.getContentResolver();
                // Every bean must update exactly one row. For three beans where the second update
                // returns 0, the result is false and the third is never sent. Rows updated before
                // the failure stay changed, and an empty list returns true.
                for (TableRegion bean : mChangeList) {
                    ContentValues values = ContentValuesConverter.tableRegionToValues(bean);
                    if (cr.update(uri, values, null, null) != 1) {
                        result = false;
                        break;
                    }
                }
                return result;
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mView != null) {
                mView.setSelected(aBoolean);
            }
        }
    }

    private class DeleteTableRegionTask extends AsyncTask<Void, Void, Boolean> {

        private String mTableRegionId;

        DeleteTableRegionTask(String id) {
            this.mTableRegionId = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mContext == null) {
                return false;
            }
            // The id becomes a path segment on the single-region URI, and success means exactly
            // one row was deleted, so an id with no matching row yields false.
            Uri uri = Uri.withAppendedPath(TableUris.getRegionUri(mContext.getPackageName()), mTableRegionId);
            ContentResolver contentResolver = mContext.getContentResolver();
            return uri != null && contentResolver.delete(uri, null, null) == 1;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    private class SaveTableRegionTask extends AsyncTask<Void, Void, Boolean> {

        private TableRegion mTableRegion;
        private long mTableRegionId;

        SaveTableRegionTask(TableRegion tableRegion, long regionId) {
            this.mTableRegion = tableRegion;
            this.mTableRegionId = regionId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mContext == null) {
                return false;
            }
            Uri uri = TableUris.getRegionsUri(mContext.getPackageName());
            ContentResolver contentResolver = mContext.getContentResolver();
            if (uri == null) {
                return false;
            }
            // A regionID of zero marks a new region: it is given regionId and inserted, and
            // success means insert returned a non-null URI. Otherwise regionId is ignored and the
            // update must hit exactly one row. For example, regionID 0 with regionId 42 inserts a
            // row with id 42 and also writes 42 into the caller's object, since the same instance
            // is modified.
            if (mTableRegion.regionID == 0) {
                // 新增
                mTableRegion.regionID = mTableRegionId;
                uri = contentResolver.insert(uri, ContentValuesConverter.tableRegionToValues(mTableRegion));
                return uri != null;
            } else {
                // 更新
                return contentResolver.update(uri, ContentValuesConverter.tableRegionToValues(mTableRegion), null, null) == 1;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mView != null) {
                mView.setSelected(result);
            }
        }
    }
}
