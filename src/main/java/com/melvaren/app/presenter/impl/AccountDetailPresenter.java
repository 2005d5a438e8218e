/*
 * Pages through an account's transactions and shows them with in and out totals. The first page
 * comes from a CursorLoader at offset 0; later pages come from AccountQueryTask with the current
 * list size as offset, using the same URI and selection. Totals are set only from the first page
 * and reused for later pages. ManifestARAPTask relabels settlement transactions in the background
 * and remembers handled manifest ids, DeleteExpenseIncomeTask removes one record through the
 * content resolver, and onDestroyView cancels unfinished tasks and drops the view.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.TransactionSummaryView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IAccountDetailPresenter;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modservice.bean.AccountSummary;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户流水详情
 *
 */
public class AccountDetailPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IAccountDetailPresenter {
    /**
     * Bundle keys for the loader arguments; onCreateLoader reads back what loadMoreAccountDetail
     * puts in.
     */
    private final static String EXTRA_OFFSET = "extra.Offset";
    private final static String EXTRA_ACCOUNT_UUID = "accountUUid";
    private static final int FETCH_ACCOUNT_DETAIL_LOADER_ID = 118;

    /**
     * Set to null in onDestroyView, so every loader and task callback checks it before use.
     */
    @Nullable
    private TransactionSummaryView mView;

    /**
     * Null means the next loadMoreAccountDetail may start a page query; after an empty page it
     * keeps pointing at the finished task, which blocks further queries until resetAccountDetail.
     */
    private AccountQueryTask mAccountQueryTask;
    /**
     * Replaced on each queryManifestARAPInfo call; an unfinished previous task is cancelled first.
     */
    private ManifestARAPTask mARAPQueryTask;
    /**
     * Only one delete runs at a time; see deleteExpenseIncome.
     */
    private DeleteExpenseIncomeTask mDeleteExpenseIncomeTask;

    //流水记录
    private List<AccountTransaction> mAccountTransactionList;
    /**
     * Holds the manifest ids whose settlement description has already been resolved. It is created
     * by a ManifestARAPTask when absent and dropped by resetAccountDetail.
     */
    private List<String> mARAPLoadRecord;

    //流入/支出金额总计
    private Double mInAmount;
    /**
     * Like mInAmount, written only in onLoadFinished, so pages appended by AccountQueryTask are
     * shown with the first page's totals.
     */
    private Double mOutAmount;

    public AccountDetailPresenter(@NonNull BaseView view) {
        super(view);
        // The view must implement TransactionSummaryView, otherwise this cast throws
        // ClassCastException.
        mView = (TransactionSummaryView) view;
        mAccountTransactionList = new ArrayList<>();
    }

    @Override
    public void deleteExpenseIncome(String id, int type) {
        // A new task is built each time because an AsyncTask can execute only once; calls made
        // while a delete is running are dropped.
        if (mDeleteExpenseIncomeTask == null || mDeleteExpenseIncomeTask.getStatus() != AsyncTask.Status.RUNNING) {
            mDeleteExpenseIncomeTask = new DeleteExpenseIncomeTask(id, type);
            mDeleteExpenseIncomeTask.execute();
        }
    }

    @Override
    public boolean loadMoreAccountDetail(String accountUUid) {

        // True when the loader or a new page task was started, false when an existing task was
        // found.
        boolean needReLoadARAP = true;
        //没有任何数据 走loader 取第一页数据
        if (mAccountTransactionList.isEmpty()) {
            Bundle args = new Bundle();
            args.putInt(EXTRA_OFFSET, 0);
            args.putString(EXTRA_ACCOUNT_UUID, accountUUid);
            // The first page comes through the loader at offset 0. restartLoader replaces any
            // existing loader with this id so the new args are used.
            mLoaderManager.restartLoader(FETCH_ACCOUNT_DETAIL_LOADER_ID, args, this);

        } else {
            //走非loader方式从第二页开始
            if (mAccountQueryTask == null) {

                // The offset is the number of rows already held; with 20 rows loaded, the next
                // query asks for offset 20.
                mAccountQueryTask = new AccountQueryTask(mAccountTransactionList.size(), accountUUid);
                mAccountQueryTask.execute();

            } else {
                // An existing task is either still running, where nothing happens, or finished
                // after an empty page, where only the loading footer is shown again.
                if (mAccountQueryTask.getStatus() != AsyncTask.Status.RUNNING && mView != null) {
                    mView.showLoading(); //展示底部加载中..
                }
                needReLoadARAP = false;
            }

        }

        return needReLoadARAP;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;
        switch (id) {
            case FETCH_ACCOUNT_DETAIL_LOADER_ID:

                // Offset and account id travel as selection arguments whose placeholders
                // buildPlaceholderClause builds from the names offset and accountUUID; how they
                // are applied is left to the provider.
                int offset = args.getInt(EXTRA_OFFSET);
                String accountUUid = args.getString(EXTRA_ACCOUNT_UUID);

                Uri baseUri = ProviderContract.ManifestUris.getAccountTransactionUri(mContext.getPackageName());
                String selection = SqlSelectionUtils.buildPlaceholderClause(new String[] {"offset", "accountUUID"});

                String[] selectionArgs = {String.valueOf(offset), accountUUid};
                cursorLoader = new CursorLoader(mContext, baseUri, null, selection, selectionArgs, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onDestroyView() {
        // Unfinished tasks are cancelled and dropped so their results no longer reach this
        // presenter's state after the view is gone.
        if (mAccountQueryTask != null && mAccountQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAccountQueryTask.cancel(true);
            mAccountQueryTask = null;
        }
        if (mARAPQueryTask != null && mARAPQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
            mARAPQueryTask.cancel(true);
            mARAPQueryTask = null;
        }
        if (mDeleteExpenseIncomeTask != null && mDeleteExpenseIncomeTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDeleteExpenseIncomeTask.cancel(true);
            mDeleteExpenseIncomeTask = null;
        }

        // Callbacks that still arrive after this point see a null view and skip their UI updates.
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case FETCH_ACCOUNT_DETAIL_LOADER_ID:
                // Clearing first means a repeated delivery from the loader replaces the list
                // instead of appending the first page twice.
                mAccountTransactionList.clear();
                AccountSummary summary = CursorParser.getAccountTransactionSummary(data);
                // The in total comes from the summary's amount and the out total from its discount
                // field.
                mInAmount = summary.amount;
                mOutAmount = summary.discount;
                mAccountTransactionList.addAll(summary.transactions);
                if (mView != null) {
                    mView.showTransactions(mInAmount, mOutAmount, mAccountTransactionList);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void queryManifestARAPInfo(List<AccountTransaction> list) {
        // The cancelled task checks isCancelled before each transaction, so it stops between items
        // rather than mid-update.
        if (mARAPQueryTask != null && mARAPQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
            mARAPQueryTask.cancel(true);
        }
        mARAPQueryTask = new ManifestARAPTask(list);
        mARAPQueryTask.execute();
    }

    @Override
    public void resetAccountDetail() {

        // Emptying the list makes the next loadMoreAccountDetail go through the loader again.
        // Dropping the record makes descriptions be resolved again.
        if (mAccountQueryTask != null && mAccountQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling and nulling both tasks keeps a late result from appending to or labelling
            // the list that is cleared below.
            mAccountQueryTask.cancel(true);
        }
        mAccountQueryTask = null;

        if (mARAPQueryTask != null && mARAPQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
            mARAPQueryTask.cancel(true);
        }
        mARAPQueryTask = null;

        mAccountTransactionList.clear();
        mARAPLoadRecord = null;
    }


    /**
     * Fetches one later page off the main thread with the same URI and selection as the loader.
     */
    class AccountQueryTask extends AsyncTask<Void, Void, AccountSummary> {

        private int offset;
        private String accountUUID;
        private List<AccountTransaction> transactionList;

        public AccountQueryTask(int offset, String accountUUID) {
            this.accountUUID = accountUUID;
            this.offset = offset;
            if (transactionList == null) {
                transactionList = new ArrayList<>();
            }
        }

        @Override
        protected AccountSummary doInBackground(Void... params) {
            Uri baseUri = ProviderContract.ManifestUris.getAccountTransactionUri(mContext.getPackageName());
            String selection = SqlSelectionUtils.buildPlaceholderClause(new String[] {"offset", "accountUUID"});
            String[] selectionArgs = {String.valueOf(offset), accountUUID};
            Cursor cursor = mContext.getContentResolver().query(baseUri, null, selection, selectionArgs, null);
            try {
                return CursorParser.getAccountTransactionSummary(cursor);
            } finally {
                // The cursor is closed in finally, so it is released even when parsing throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        protected void onPostExecute(AccountSummary summary) {
            super.onPostExecute(summary);
            // A non-empty page is appended and the task field is cleared so the next page can
            // start; an empty page leaves this task stored, so later calls only show loading until
            // resetAccountDetail.
            List<AccountTransaction> list = summary.transactions;
            if (list != null && !list.isEmpty()) {
                mAccountTransactionList.addAll(list);
                if (mView != null) {
                    mView.showTransactions(mInAmount, mOutAmount, mAccountTransactionList);
                }
                mAccountQueryTask = null;
            } else {
                if (mView != null) {
                    mView.showLoading();
                }
                mAccountQueryTask = this;
            }
        }

    }

    /**
     * Sets a settlement description on each transaction it has not handled yet, changing the
     * passed objects in place.
     */
    class ManifestARAPTask extends AsyncTask<Void, Void, Void> {

        private List<AccountTransaction> queryList;
        private List<String> loadRecord;

        public ManifestARAPTask(List<AccountTransaction> list) {
            this.queryList = list;
            // The record list is created on first use and shared by reference, so successive tasks
            // skip ids already handled until resetAccountDetail drops it; a running task keeps its
            // old list.
            if (mARAPLoadRecord == null) {
                mARAPLoadRecord = new ArrayList<>();
            }
            loadRecord = mARAPLoadRecord;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // With no current user nothing is labelled and the task ends early.
            ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
            if (agent == null) {
                return null;
            }
            ServiceManager serviceManager = agent.getServiceManager();

            for (AccountTransaction transaction : queryList) {
                if (isCancelled()) {
                    return null;
                }
                // Ids already in the record are skipped, so each manifest is checked at most once
                // per record.
                if (loadRecord.contains(transaction.manifestId)) {
                    continue;
                }

                // Each manifest type from 0 to 3 gets its own fixed label when it is a settlement;
                // other types keep their description.
                boolean isSettlement = serviceManager.getManifestService().isSettlementManifest(transaction.manifestId, transaction.manifestType);
                if (transaction.manifestType == 0) {

                    if (isSettlement) {
                        transaction.description = "赊购付款";
                    }
                } else if (1 == transaction.manifestType) {

                    if (isSettlement) {
                        transaction.description = "赊销收款";
                    }
                } else if (2 == transaction.manifestType) {

                    if (isSettlement) {
                        transaction.description = "赊购退款";
                    }
                } else if (3 == transaction.manifestType) {

                    if (isSettlement) {
                        transaction.description = "赊销退款";
                    }
                }

                // Every checked id is recorded, settlement or not, so it is not asked about again.
                loadRecord.add(transaction.manifestId);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void integer) {
            super.onPostExecute(integer);
            if (mView != null) {
                mView.showEmptyView();
            }
        }
    }

    /**
     * Runs the provider delete off the main thread and reports the outcome to the view.
     */
    private class DeleteExpenseIncomeTask extends AsyncTask<Void, Void, Boolean> {

        private String manifestId;
        private int manifestType;

        DeleteExpenseIncomeTask(String id, int type) {
            this.manifestId = id;
            this.manifestType = type;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a context the delete is skipped and reported as failed.
            return mContext == null ? false : deleteOtherCash(manifestId, manifestType);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (mView != null) {
                // The success flag is passed straight to setRefreshing.
                mView.setRefreshing(success);
            }
        }
    }

    private boolean deleteOtherCash(String id, int type) {

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri baseUri = ProviderContract.ManifestUris.getOtherCashUri(mContext.getPackageName());

        String where = "id=?,type=?";
        String[] selectionArgs = {id, String.valueOf(type)};


        // Only exactly one deleted row counts as success; zero or several rows give false.
        return contentResolver.delete(baseUri, where, selectionArgs) == 1;
    }

}
