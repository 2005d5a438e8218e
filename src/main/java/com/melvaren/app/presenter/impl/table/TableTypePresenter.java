/*
 * Each of the three public write methods wraps its arguments in a private AsyncTask, stores it in
 * a matching field and executes it, but skips the call if the stored task is still running. The
 * tasks build provider URIs from the inherited context's package name and return false when that
 * context is null. Deletion ends silently, with no callback to the view. onDestroyView cancels
 * whatever tasks are stored, drops the view and then defers to the base presenter.
 */
package com.melvaren.app.presenter.impl.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.table.VisibleView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.table.ITableTypePresenter;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;

import java.util.List;

/**
 * Runs the table type save, delete and reorder writes off the main thread through the content
 * provider. Save and reorder outcomes go to the view through setSelected.
 */
public class TableTypePresenter extends BasePresenter implements ITableTypePresenter {

    /**
     * Set to null in onDestroyView; every callback checks it first, so results that arrive
     * afterwards are dropped.
     */
    private VisibleView mView;

    private SaveTableTypeTask mSaveTableTypeTask;
    private DeleteTableTypeTask mDeleteTableTypeTask;
    private UpdateTableTypeSortTask mUpdateTableTypeSortTask;

    public TableTypePresenter(@NonNull VisibleView view) {
        super(view);
        this.mView = view;
    }


    @Override
    public void deleteTableType(String id) {
        // Only a RUNNING task blocks a new one, so a second delete requested mid-run is discarded
        // rather than queued.
        if (mDeleteTableTypeTask == null || mDeleteTableTypeTask.getStatus() != AsyncTask.Status.RUNNING) {
            mDeleteTableTypeTask = new DeleteTableTypeTask(id);
            mDeleteTableTypeTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        // The three tasks are cancelled with interruption allowed, and AsyncTask runs onCancelled
        // instead of onPostExecute for them, so none of them reports to the view.
        if (mSaveTableTypeTask != null) {
            mSaveTableTypeTask.cancel(true);
            mSaveTableTypeTask = null;
        }
        if (mDeleteTableTypeTask != null) {
            mDeleteTableTypeTask.cancel(true);
            mDeleteTableTypeTask = null;
        }
        if (mUpdateTableTypeSortTask != null) {
            mUpdateTableTypeSortTask.cancel(true);
            mUpdateTableTypeSortTask = null;
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void saveTableType(TableType tableType, long typeId) {
        if (mSaveTableTypeTask == null || mSaveTableTypeTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSaveTableTypeTask = new SaveTableTypeTask(tableType, typeId);
            mSaveTableTypeTask.execute();
        }
    }

    @Override
    public void updateTableTypeSort(List<TableType> mChangeList) {
        if (mUpdateTableTypeSortTask == null || mUpdateTableTypeSortTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUpdateTableTypeSortTask = new UpdateTableTypeSortTask(mChangeList);
            mUpdateTableTypeSortTask.execute();
        }
    }

    private class UpdateTableTypeSortTask extends AsyncTask<Void, Void, Boolean> {

        private List<TableType> mChangeList;

        UpdateTableTypeSortTask(List<TableType> changeList) {
            mChangeList = changeList;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mContext != null) {
                boolean result = true;
                String packageName = mContext.getPackageName();
                Uri uri = TableUris.getTypesUri(packageName);
                ContentResolver cr = mContext.getContentResolver();
                // The loop stops at the first bean whose update does not touch exactly one row.
                // With beans A, B and C where B affects 0 rows, A stays written, C is skipped and
                // false is returned. An empty list yields true.
                for (TableType bean : mChangeList) {
                    ContentValues values = ContentValuesConverter.tableTypeToValues(bean);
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

    private class DeleteTableTypeTask extends AsyncTask<Void, Void, Boolean> {

        private String mTableTypeId;

        DeleteTableTypeTask(String id) {
            this.mTableTypeId = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mContext == null) {
                return false;
            }
            // The id is appended to the single-type URI as a path segment, and only exactly one
            // deleted row counts as success.
            Uri uri = Uri.withAppendedPath(TableUris.getTypeUri(mContext.getPackageName()), mTableTypeId);
            ContentResolver contentResolver = mContext.getContentResolver();
            return uri != null && contentResolver.delete(uri, null, null) == 1;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    private class SaveTableTypeTask extends AsyncTask<Void, Void, Boolean> {

        private TableType mTableType;
        private long mTableTypeId;

        SaveTableTypeTask(TableType tableType, long typeId) {
            this.mTableType = tableType;
            this.mTableTypeId = typeId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mContext == null) {
                return false;
            }
            // The same collection URI serves both the insert and the update branch below, and the
            // update passes no selection.
            Uri uri = TableUris.getTypesUri(mContext.getPackageName());
            ContentResolver contentResolver = mContext.getContentResolver();
            if (uri == null) {
                return false;
            }
            // A typeID of 0 means the type is new: it takes typeId and is inserted, succeeding
            // when insert returns a URI. Any other typeID is updated in place, must affect exactly
            // one row, and ignores typeId. Because the assignment is made on the passed object, a
            // caller saving a type with typeID 0 and typeId 5 sees typeID 5 afterwards.
            if (mTableType.typeID == 0) {
                // 新增
                mTableType.typeID = mTableTypeId;
                uri = contentResolver.insert(uri, ContentValuesConverter.tableTypeToValues(mTableType));
                return uri != null;
            } else {
                // 更新
                return contentResolver.update(uri, ContentValuesConverter.tableTypeToValues(mTableType), null, null) == 1;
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
