/*
 * Presenter that lists, shows, adds, changes and deletes warehouses through a content provider and
 * reports to a WarehouseView. Two loaders read data: 600 queries the whole collection URI, and 601
 * queries one warehouse whose id travels in a Bundle and is appended to the item base URI. Writes
 * run on InsertTask, UpdateTask and DeleteTask, one of each kind at a time, and each captures the
 * context weakly when it is built. Each task turns its provider result into a success flag and a
 * message for the view. onDestroyView destroys both loaders, cancels the tasks and drops the view.
 */
package com.melvaren.app.presenter.impl.warehouse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.WarehouseView;
import com.melvaren.app.presenter.IWareHousePresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.Warehouse;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.lang.ref.WeakReference;
import java.util.List;

public class WareHousePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IWareHousePresenter {

    /**
     * Bundle key that carries the warehouse id from queryWarehouse to onCreateLoader for loader
     * 601.
     */
    private static final String EXTRA_ID = "id";

    private WarehouseView mView;

    /**
     * One field per kind of write; tasks of different kinds can run at the same time, but a second
     * task of the same kind is refused while the first is RUNNING.
     */
    private InsertTask mInsertTask;
    private UpdateTask mUpdateTask;
    private DeleteTask mDeleteTask;

    public WareHousePresenter(@NonNull WarehouseView view) {
        super(view);
        mView = view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // Loader 600 reads every warehouse from the collection URI; loader 601 reads one warehouse
        // from the item URI.
        if (600 == id) {
            Uri uri = ProviderContract.ProviderUris.getContentUri(mContext.getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (601 == id) {
            Uri uri = ProviderContract.ProviderUris.getItemBaseUri(mContext.getPackageName());
            // With no args, loader 601 gets no CursorLoader and null is returned.
            if (args != null) {
                String warehouseId = args.getString(EXTRA_ID);
                // For example, id "3" becomes the last path segment of the item base URI.
                Uri uriWithId = Uri.withAppendedPath(uri, warehouseId);
                loader = new CursorLoader(mContext, uriWithId, null, null, null, null);
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        if (600 == id) {
            // CursorParser turns every row of the cursor into a Warehouse.
            List<Warehouse> warehouseList = CursorParser.getWarehouses(cursor);
            if (mView != null) {
                mView.showWarehouses(warehouseList);
            }
        } else if (601 == id) {
            List<Warehouse> warehouseList = CursorParser.getWarehouses(cursor);
            // The detail is shown only when exactly one row matched; zero or several rows show
            // nothing.
            if (warehouseList.size() == 1) {
                Warehouse warehouse = warehouseList.get(0);
                if (mView != null) {
                    mView.showWarehouse(warehouse);
                }
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void queryAllWareHouse() {
        // 再次查询时，销毁后再次请求
        mLoaderManager.destroyLoader(600);
        mLoaderManager.initLoader(600, null, this);
    }

    @Override
    public void queryWarehouse(String warehouseId) {
        // initLoader would reuse an existing loader 601 and ignore the new args, so it is
        // destroyed first to make a new id run a new query.
        mLoaderManager.destroyLoader(601);

        Bundle args = new Bundle();
        args.putString(EXTRA_ID, warehouseId);
        mLoaderManager.initLoader(601, args, this);
    }

    @Override
    public void insertWareHouse(Warehouse warehouse) {
        if (mInsertTask == null || mInsertTask.getStatus() != AsyncTask.Status.RUNNING) {
            mInsertTask = new InsertTask(warehouse);
            mInsertTask.execute();
        }
    }

    @Override
    public void updateWareHouse(Warehouse warehouse) {
        if (mUpdateTask == null || mUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUpdateTask = new UpdateTask(warehouse);
            mUpdateTask.execute();
        }
    }

    @Override
    public void deleteWareHouse(String wareHouseId) {
        // Id "0" is refused before any task starts, and the view is told the delete failed.
        if (wareHouseId.equals("0")) {
            mView.showOperationResult(false, "无法删除原始仓库");
            return;
        }
        if (mDeleteTask == null || mDeleteTask.getStatus() != AsyncTask.Status.RUNNING) {
            mDeleteTask = new DeleteTask(wareHouseId);
            mDeleteTask.execute();
        }
    }

    class InsertTask extends AsyncTask<Void, Void, Uri> {

        /**
         * A weak reference keeps a pending task from holding the context alive; it is set only if
         * mContext was non-null when the task was built.
         */
        private WeakReference<Context> mContextWeakReference;
        private Warehouse mWarehouse;

        public InsertTask(Warehouse warehouse) {
            mWarehouse = warehouse;
            if (mContext != null) {
                mContextWeakReference = new WeakReference<>(mContext);
            }
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Context context = mContextWeakReference.get();
            Uri result = null;
            if (context != null) {
                Uri uri = ProviderContract.ProviderUris.getContentUri(context.getPackageName());
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = ContentValuesConverter.warehouseToValues(mWarehouse);
                // The resolver returns the new row's Uri, or null, which onPostExecute reports as
                // failure.
                result = resolver.insert(uri, values);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (mView != null) {
                if (uri == null) {
                    mView.showOperationResult(false, "添加失败");
                } else {
                    mView.showOperationResult(true, "添加成功");
                }
            }
        }
    }

    class UpdateTask extends AsyncTask<Void, Void, Integer> {

        private WeakReference<Context> mContextWeakReference;
        private Warehouse mWarehouse;

        public UpdateTask(Warehouse warehouse) {
            mWarehouse = warehouse;
            if (mContext != null) {
                mContextWeakReference = new WeakReference<>(mContext);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Context context = mContextWeakReference.get();
            // -1 stands for "context gone". Any count the provider returns, including 0, leads to
            // the success message.
            int result = -1;
            if (context != null) {
                Uri uri = ProviderContract.ProviderUris.getContentUri(context.getPackageName());
                ContentValues values = ContentValuesConverter.warehouseToValues(mWarehouse);
                // The update uses the collection URI with no selection or selection args.
                result = context.getContentResolver().update(uri, values, null, null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer == -1) {
                mView.showOperationResult(false, "更新失败");
            } else {
                mView.showOperationResult(true, "更新成功");
            }
        }
    }

    class DeleteTask extends AsyncTask<Void, Void, Integer> {

        private WeakReference<Context> mContextWeakReference;
        private String mWareHouseId;

        public DeleteTask(String wareHouseId) {

            mWareHouseId = wareHouseId;
            if (mContext != null) {
                mContextWeakReference = new WeakReference<>(mContext);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Context context = mContextWeakReference.get();
            // -1 stands for "context gone", which is kept apart from the provider's row count.
            int result = -1;
            if (context != null) {
                Uri uri = ProviderContract.ProviderUris.getItemBaseUri(context.getPackageName());
                Uri wareHouseUri = Uri.withAppendedPath(uri, mWareHouseId);
                result = context.getContentResolver().delete(wareHouseUri, null, null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The result maps to three outcomes. -1 is failure. 0 rows deleted gets the message
            // that the warehouse still has stock and cannot be deleted. Any positive count is
            // success.
            if (integer == -1) {
                mView.showOperationResult(false, "删除失败");
            } else if (integer == 0) {
                mView.showOperationResult(false, "该仓库有库存，无法删除");
            } else {
                mView.showOperationResult(true, "删除成功");
            }
        }
    }

    @Override
    public void onDestroyView() {
        //销毁加载器
        mLoaderManager.destroyLoader(600);

        mLoaderManager.destroyLoader(601);

        //退出后台任务
        if (mInsertTask != null) {
            // cancel(true) stops onPostExecute from running, so a task that finishes later will
            // not report to the view.
            mInsertTask.cancel(true);
        }
        if (mUpdateTask != null) {
            mUpdateTask.cancel(true);
        }
        if (mDeleteTask != null) {
            mDeleteTask.cancel(true);
        }

        // The view is cleared only after the tasks are cancelled, so nothing pending calls into
        // it.
        mView = null;
        super.onDestroyView();
    }
}
