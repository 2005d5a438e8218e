/*
 * Drives the sold-out screen: it loads the product item list and the category list through two
 * cursor loaders, and writes sold-out or cancel-sold-out changes for a batch of items through a
 * background task. Loader 1001 queries the product URI filtered to product items and loader 105
 * queries categories; onLoadFinished parses each cursor and passes the result to the view.
 * updateAllSoldOutList converts the items to ContentValues, issues one provider update and reports
 * whether the row count matched the item count. onDestroyView tears down both loaders and the task
 * and drops the view, after which results are discarded.
 */
package com.melvaren.app.presenter.impl.product;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.product.CuisineSoldOutView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.product.ICuisineSoldOutPresenter;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Description:沽清页面presenter实现类
 */

public class CuisineSoldOutPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        ICuisineSoldOutPresenter {

    private static final String CONDITION_ALL = "全部";

    /** 表示沽清 */
    private static final int SOLD_OUT = 0;
    /** 表示取消沽清 */
    private static final int CANCEL_SOLD_OUT = 1;

    /** 负责所有沽清操作后对沽清菜品列表进行更新的异步任务 */
    private UpdateAllSoldOutListTask mUpdateAllSoldOutListTask;

    /** 沽清页面需要操作的View */
    private CuisineSoldOutView mView;

    public CuisineSoldOutPresenter(@NonNull CuisineSoldOutView view) {
        super(view);
        mView = view;
    }

    /**
     * Destroys both loaders this presenter creates, so no further cursors are delivered once the
     * view is gone.
     */
    private void destroyLoader() {
        mLoaderManager.destroyLoader(1001);
        mLoaderManager.destroyLoader(105);
    }

    @Override
    public void loadAllCuisineList() {
        // Destroying first makes initLoader create a new loader and run a fresh query; initLoader
        // alone would reuse an existing loader and redeliver its old cursor.
        mLoaderManager.destroyLoader(1001);
        mLoaderManager.initLoader(1001, null, this);
    }

    @Override
    public void queryAllCuisineCategory() {
        mLoaderManager.destroyLoader(105);
        mLoaderManager.initLoader(105, null, this);
    }

    @Override
    public void updateAllSoldOutList(List<ProductItem> allSoldOutList, int soldOutType) {
        // A request made while a task is still running is dropped, not queued, so that second
        // batch is never written.
        if (mUpdateAllSoldOutListTask == null || mUpdateAllSoldOutListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUpdateAllSoldOutListTask = new UpdateAllSoldOutListTask(allSoldOutList, soldOutType);
            mUpdateAllSoldOutListTask.execute();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        String packageName = mContext.getPackageName();

        if (1001 == id) {
            Uri uri = ProviderContract.ProductUriProvider.getProductQueryUri(packageName);

            // The selection names the single key isQueryProductItem, and the matching argument is
            // the string "true".
            String filterCondition = SqlSelectionUtils.buildPlaceholderClause(new String[]{"isQueryProductItem"});
            String queryProductItem = String.valueOf(true);

            String[] queryParams = {queryProductItem};

            cursorLoader = new CursorLoader(mContext, uri, null, filterCondition, queryParams, null);
        }else if (105 == id) {
            Uri uri = ProviderContract.CategoryUris.getCategoriesUri(packageName);
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        // Any other id yields null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();

        // 获得沽清菜品列表
        if (1001 == loaderId) {
            List<Product> result = CursorParser.getProducts(data);
            if (mView != null) {
                mView.onProductsLoaded(result);
            }

        }else if (105 == loaderId) {
            // LinkedHashMap keeps insertion order, so the empty-key CONDITION_ALL entry comes
            // first and categories follow in cursor order; a repeated uuid overwrites the earlier
            // name but keeps its place. For rows (c1, Drinks) and (c2, Mains) the view gets {"" to
            // CONDITION_ALL, c1 to Drinks, c2 to Mains}.
            LinkedHashMap<String,String> result = new LinkedHashMap<>();
            result.put("",CONDITION_ALL);

            int nameIndex = data.getColumnIndex("name");
            int uuidIndex = data.getColumnIndex("uuid");

            while (data.moveToNext()) {
                String name = data.getString(nameIndex);
                String uuid = data.getString(uuidIndex);

                result.put(uuid, name);
            }

            if (mView != null){
                mView.onCategoriesLoaded(result);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public void onDestroyView() {
        destroyLoader();
        // Cancelling with interruption means the task's onPostExecute never runs, and nulling the
        // field lets a later update start a new task.
        if (mUpdateAllSoldOutListTask != null){
            mUpdateAllSoldOutListTask.cancel(true);
            mUpdateAllSoldOutListTask = null;
        }
        mView = null;
        super.onDestroyView();
    }

    private class UpdateAllSoldOutListTask extends AsyncTask<Void,Void,Boolean> {

        /** 需要进行操作的菜品列表 */
        private List<ProductItem> mAllSoldOutList;
        /** 沽清操作类型 */
        private int mSoldOutType;

        UpdateAllSoldOutListTask(List<ProductItem> allSoldOutList, int soldOutType) {
            mAllSoldOutList = allSoldOutList;
            mSoldOutType = soldOutType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mContext == null) {
                return false;
            }
            Uri updateUri = ProviderContract.ProductUriProvider.getSoldOutUri(mContext.getPackageName());

            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = null;
            // SOLD_OUT passes true and CANCEL_SOLD_OUT passes false to the converter, which turns
            // the whole list into a single ContentValues for one update call.
            if (mSoldOutType == SOLD_OUT){
                values = ContentValuesConverter.productItemListToValues(
                        mAllSoldOutList, true);

            }else if (mSoldOutType == CANCEL_SOLD_OUT) {
                values = ContentValuesConverter.productItemListToValues(
                        mAllSoldOutList, false);
            }
            int updateCount = resolver.update(updateUri, values, null, null);

            // Success means the provider reported one updated row per item: for 3 items, a count
            // of 3 gives true and a count of 2 gives false.
            return updateCount == mAllSoldOutList.size();
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (mView != null) {
                mView.onUpdateResult(isSuccess,mSoldOutType);
            }
        }
    }
}
