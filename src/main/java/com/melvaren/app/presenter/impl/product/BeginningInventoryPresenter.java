/*
 * Loads the beginning-inventory records of one product off the main thread and hands them to the
 * view. loadBeginningInventory cancels any earlier task and starts a new one. The task queries the
 * content provider at the beginning-inventory URI with the product UUID appended, parses the
 * cursor through CursorParser and delivers the list in onPostExecute. The view reference is the
 * shared state: onDestroyView clears it, and both the starter and the task check it before doing
 * work.
 */
package com.melvaren.app.presenter.impl.product;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvaren.app.callback.product.BeginningInventoryView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.product.IBeginningInventoryPresenter;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:产品期初库存presenter 实现类。
 */

public class BeginningInventoryPresenter extends BasePresenter implements IBeginningInventoryPresenter {


    @Nullable
    private BeginningInventoryView mView;

    /**
     * Only the most recent task is kept; each load replaces it.
     */
    private LoadBeginningInventoryTask mTask;

    public BeginningInventoryPresenter(@NonNull BeginningInventoryView view) {
        super(view);
        mView = view;
    }


    @Override
    public void loadBeginningInventory(String productUuid) {
        if (mView == null) {
            return;
        }
        // cancel(true) interrupts the old task, and a cancelled AsyncTask runs onCancelled instead
        // of onPostExecute, so only the latest product's result reaches the view.
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new LoadBeginningInventoryTask(productUuid);
        mTask.execute();
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    private class LoadBeginningInventoryTask extends AsyncTask<Void, Void, List<BeginningInventoryInfo>> {

        private String productUUID;

        public LoadBeginningInventoryTask(String productUUID) {
            this.productUUID = productUUID;
        }

        @Override
        protected List<BeginningInventoryInfo> doInBackground(Void... params) {
            // After cancel(false) the task stays cancelled, so this early null is never delivered
            // through onPostExecute.
            if (mView == null || isCancelled()) {
                cancel(false);
                return null;
            }
            Uri queryUri = Uri.withAppendedPath(ProviderContract.ProductUriProvider.getBeginningInventoryUri(mContext.getPackageName()), productUUID);
            Cursor cursor = mContext.getContentResolver().query(queryUri, null, null, null, null);

            // Starting from an empty list means a null cursor still produces an empty, non-null
            // result.
            List<BeginningInventoryInfo> data = new ArrayList<>();
            if (!isCancelled() && cursor != null && cursor.getCount() >= 0) {
                data = CursorParser.getBeginningInventories(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<BeginningInventoryInfo> infos) {
            super.onPostExecute(infos);
            if (mView != null) {
                mView.onInventoryLoaded(infos);
            }
        }
    }

}
