/*
 * Manages stored-value card discount tiers. A cursor loader with id 300 reads the tiers from the
 * provider into mCardDiscountList, which calculateDiscount and checkMinRechargeDiscountIsLegal
 * then consult. Three AsyncTasks add, delete and update tiers in the background and report only
 * through showDiscountName: a busy or failure message, or an empty message once insert, delete and
 * update have all succeeded. Completion is tracked with three flags that reset together, so a save
 * is announced only after all three tasks have succeeded since the last announcement. Tearing down
 * the view cancels the tasks, destroys the loader and drops the view.
 */
package com.melvaren.app.presenter.impl.storedcard;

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

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.callback.storedcard.CardDiscountView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.storagecard.ICardDiscountPresenter;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @description: 储值卡折扣 presenter 实现
 */

public class CardDiscountPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ICardDiscountPresenter {

    private CardDiscountView mView;

    private static final String TAG = "CardDiscountPresenter";

    /**
     * Tiers from the last load, kept in list order for the discount checks; this is null until
     * loader 300 delivers.
     */
    private List<CardDiscount> mCardDiscountList;

    /**
     * 添加任务
     */
    private AddCardDiscountTask mAddCardDiscountTask;

    /**
     * 删除任务
     */
    private DeleteCardDiscountTask mDeleteCardDiscountTask;

    /**
     * 更新任务
     */
    private UpdateCardDiscountTask mUpdateCardDiscountTask;

    /**
     * 删除任务是否完成
     */
    private boolean mDeleteComplete;

    /**
     * 更新任务是否完成
     */
    private boolean mUpdateComplete;

    /**
     * 插入任务是否完成
     */
    private boolean mInsertComplete;

    public CardDiscountPresenter(@NonNull CardDiscountView view) {
        super(view);
        mView = view;
    }

    @Override
    public void queryCardDiscount() {
        destroyLoader();
        mLoaderManager.initLoader(300, null, this);
    }

    @Override
    public void addCardDiscount(List<CardDiscount> cardDiscountList) {
        // A task still RUNNING blocks a second add and shows a busy message instead, while a
        // finished or cancelled task is simply replaced. Delete and update follow the same
        // pattern.
        if (mAddCardDiscountTask != null && mAddCardDiscountTask.getStatus() == AsyncTask.Status.RUNNING) {
            sendMessage("正在添加中");
        } else {
            mAddCardDiscountTask = new AddCardDiscountTask(mContext, cardDiscountList);
            mAddCardDiscountTask.execute();
        }
    }

    @Override
    public void deleteCardDiscount(List<CardDiscount> cardDiscountList) {
        if (mDeleteCardDiscountTask != null && mDeleteCardDiscountTask.getStatus() == AsyncTask.Status.RUNNING) {
            sendMessage("正在删除中");
        } else {
            mDeleteCardDiscountTask = new DeleteCardDiscountTask(mContext, cardDiscountList);
            mDeleteCardDiscountTask.execute();
        }
    }

    @Override
    public void updateCardDiscount(List<CardDiscount> cardDiscountList) {
        if (mUpdateCardDiscountTask != null && mUpdateCardDiscountTask.getStatus() == AsyncTask.Status.RUNNING) {
            sendMessage("正在保存中");
        } else {
            mUpdateCardDiscountTask = new UpdateCardDiscountTask(mContext, cardDiscountList);
            mUpdateCardDiscountTask.execute();
        }
    }

    @Override
    public void calculateDiscount(double payin) {
        // A rate of 1 means no discount. It is the result when no tiers are loaded or when no tier
        // covers payin.
        double calculateDiscountRate = 1;
        if (mCardDiscountList == null || mCardDiscountList.isEmpty()) {
            calculateDiscountRate = 1;
        } else {
            // Both bounds are inclusive and the first matching tier in list order wins. Example:
            // tiers 100–499 at 0.95 and 500–999 at 0.9 give 0.9 for a payin of 500, and 1 for a
            // payin of 50 or 1000.
            for (CardDiscount cardDiscount : mCardDiscountList) {
                double amountDownLimit = cardDiscount.amountLower;
                double amountUpLimit = cardDiscount.amountUpper;
                if (payin >= amountDownLimit && payin <= amountUpLimit) {
                    calculateDiscountRate = cardDiscount.discount;
                    break;
                }
            }
        }
        if (mView != null) {
            mView.showDiscountRate(calculateDiscountRate);
        }
    }

    @Override
    public void checkMinRechargeDiscountIsLegal(double payin) {
        if (mCardDiscountList == null || mCardDiscountList.isEmpty()) {
            if (mView != null) {
                mView.showDiscountCode("没有折扣数据,查询失败");
            }
        } else {
            // The lower bound of the first tier is taken as the minimum recharge, so this check
            // expects the loaded order to put the smallest tier first. Amounts above 1e7 are
            // rejected, and a legal amount clears the shown discounts.
            CardDiscount cardDiscount = mCardDiscountList.get(0);
            double amountDownLimit = cardDiscount.amountLower;
            if (amountDownLimit > payin) {
                if (mView != null) {
                    mView.showDiscountCode("充值金额需大于或等于" + amountDownLimit);
                }
            } else if (payin > 1e7) {
                if (mView != null) {
                    mView.showDiscountCode("充值金额需要小于或等于" + 1e7);
                }
            } else {
                if (mView != null) {
                    mView.clearDiscounts();
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        if (300 == id) {
            Uri uri = ProviderContract.CardDiscountUris.getContentUri(mContext.getPackageName());
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (300 == id) {
            // The loaded list replaces the cached tiers, so later discount checks use the latest
            // provider data.
            mCardDiscountList = CursorParser.getCardDiscounts(data);
            if (mView != null) {
                mView.showDiscounts(mCardDiscountList);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroyView() {
        cancelTask();
        destroyLoader();
        mView = null;
        super.onDestroyView();
    }

    /**
     * The three flags are set only in onPostExecute on the main thread and are reset here
     * together. One save must therefore run all three tasks before the view gets the empty
     * message. A failing task leaves its flag false, and the view gets that task's failure text
     * instead.
     */
    private void checkAllComplete() {
        if (mInsertComplete && mDeleteComplete && mUpdateComplete) {
            mInsertComplete = false;
            mDeleteComplete = false;
            mUpdateComplete = false;
            sendMessage("");
        }
    }

    private void sendMessage(String msg) {
        if (mView != null) {
            mView.showDiscountName(msg);
        }
    }

    /**
     * cancel(true) may interrupt the background work, and a cancelled AsyncTask skips
     * onPostExecute, so no completion flag is set for it. Clearing the fields lets the next add,
     * delete or update start fresh.
     */
    private void cancelTask() {
        // 更新任务
        if (mUpdateCardDiscountTask != null) {
            mUpdateCardDiscountTask.cancel(true);
            mUpdateCardDiscountTask = null;
        }
        // 添加任务
        if (mAddCardDiscountTask != null) {
            mAddCardDiscountTask.cancel(true);
            mAddCardDiscountTask = null;
        }
        // 删除任务
        if (mDeleteCardDiscountTask != null) {
            mDeleteCardDiscountTask.cancel(true);
            mDeleteCardDiscountTask = null;
        }
    }

    private void destroyLoader() {
        mLoaderManager.destroyLoader(300);
    }

    /**
     * As an inner class, the task's onPostExecute can reach the presenter's flags and sendMessage.
     * Its own mCardDiscountList holds the list passed in, not the presenter's loaded tiers. The
     * context is held weakly, and if it is gone the task returns null, which is reported as a
     * failure.
     */
    class AddCardDiscountTask extends AsyncTask<Void, Void, Uri> {

        WeakReference<Context> mContextWeakReference;

        List<CardDiscount> mCardDiscountList;

        public AddCardDiscountTask(Context context, List<CardDiscount> cardDiscountList) {
            mContextWeakReference = new WeakReference<>(context);
            mCardDiscountList = cardDiscountList;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Context context = mContextWeakReference.get();
            Uri result = null;
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = ProviderContract.CardDiscountUris.getContentUri(context.getPackageName());
                // 列表为空时无需插入，直接视为成功
                result = uri;
                if (!mCardDiscountList.isEmpty()) {
                    ContentValues values = ContentValuesConverter.cardDiscountsToValues(mCardDiscountList);
                    result = resolver.insert(uri, values);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            boolean success = (uri != null);
            if (!success) {
                sendMessage("添加失败");
            } else {
                mInsertComplete = true;
                checkAllComplete();
            }
        }
    }

    /**
     * An empty list counts as success with a result of 0, and so does any delete count. Only a
     * context that has been collected gives -1 and the failure message.
     */
    class DeleteCardDiscountTask extends AsyncTask<Void, Void, Integer> {

        WeakReference<Context> mContextWeakReference;

        List<CardDiscount> mCardDiscountList;

        public DeleteCardDiscountTask(Context context, List<CardDiscount> cardDiscountList) {
            mContextWeakReference = new WeakReference<>(context);
            mCardDiscountList = cardDiscountList;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            if (mCardDiscountList.isEmpty()) {
                result = 0;
            } else {
                Context context = mContextWeakReference.get();
                if (context != null) {
                    ContentResolver resolver = context.getContentResolver();
                    // The whole tier list is serialized to one JSON string and passed as the
                    // single argument for the CardDiscount = ? selection, so the provider receives
                    // every tier in one delete call.
                    String ids = JSONObject.toJSONString(mCardDiscountList);
                    result = resolver.delete(ProviderContract.CardDiscountUris.getContentUri(mContext.getPackageName()), "CardDiscount = ?", new String[]{ids});
                } else {
                    result = -1;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                sendMessage("删除失败");
            } else {
                mDeleteComplete = true;
                checkAllComplete();
            }
        }
    }

    class UpdateCardDiscountTask extends AsyncTask<Void, Void, Integer> {

        WeakReference<Context> mContextWeakReference;

        List<CardDiscount> mCardDiscountList;

        public UpdateCardDiscountTask(Context context, List<CardDiscount> listCardDiscount) {
            mContextWeakReference = new WeakReference<>(context);
            mCardDiscountList = listCardDiscount;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;
            if (mCardDiscountList.isEmpty()) {
                result = 0;
            } else {
                Context context = mContextWeakReference.get();
                if (context != null) {
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = ProviderContract.CardDiscountUris.getContentUri(context.getPackageName());
                    ContentValues values = ContentValuesConverter.cardDiscountsToValues(mCardDiscountList);
                    // No selection is passed; the values built from the whole list go to the
                    // provider in one call. Any row count returned, including 0, is treated as
                    // success.
                    result = resolver.update(uri, values, null, null);
                } else {
                    result = -1;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                sendMessage("更新失败");
            } else {
                mUpdateComplete = true;
                checkAllComplete();
            }
        }
    }
}
