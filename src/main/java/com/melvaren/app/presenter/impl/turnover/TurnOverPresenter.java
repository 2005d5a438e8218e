/*
 * Presenter that loads a shift report and clears the cash box, passing results to a
 * BookMemberView. Reading goes through a CursorLoader with id 2200: onCreateLoader builds the
 * report URI, and onLoadFinished parses the first row's JSON columns into a report and an operator
 * before handing them to the view. Clearing runs on a ClearCashBoxTask, which takes the user id
 * and name from the ManifestOperateService, so init must be called before clearCashBox.
 * onDestroyView destroys the loader, cancels any task and drops the view.
 */
package com.melvaren.app.presenter.impl.turnover;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.callback.bookmember.BookMemberView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.turnover.ITurnOverPresenter;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.BookMemberReport;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * Description: [交班的具体实现类]
 */
public class TurnOverPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, ITurnOverPresenter {

    /**
     * Receives report and clear results; onDestroyView sets it to null, and the task's
     * onPostExecute checks for that before calling it.
     */
    private BookMemberView mView;

    /**
     * Gives the clear task the current user's id and name; it stays null until init is called.
     */
    private ManifestOperateService mManifestOpSrv;
    /**
     * The last clear task started, kept so that a request made while it runs is ignored and so
     * that onDestroyView can cancel it.
     */
    private ClearCashBoxTask       mClearCashBoxTask;

    /**
     * 构造器
     *
     * @param view 交班view。不能为空
     */
    public TurnOverPresenter(@NonNull BookMemberView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init(ManifestOperateService opSrv) {
        mManifestOpSrv = opSrv;
    }

    @Override
    public void clearCashBox(double balance, String remarks) {
        // A second call while the first task is RUNNING does nothing; once that task has finished,
        // a new task replaces it.
        if (mClearCashBoxTask == null || mClearCashBoxTask.getStatus() != AsyncTask.Status.RUNNING) {
            mClearCashBoxTask = new ClearCashBoxTask(balance, remarks);
            mClearCashBoxTask.execute();
        }
    }

    @Override
    public void queryTurnOverInfo() {
        // initLoader alone would reuse an existing loader 2200 and its cached cursor, so
        // destroying it first forces a fresh query.
        mLoaderManager.destroyLoader(2200);
        mLoaderManager.initLoader(2200, null, this);
    }

    /**
     * 销毁loader
     */
    private void destroyLoader() {
        mLoaderManager.destroyLoader(2200);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (2200 == id) {
            String packageName = mContext.getPackageName();
            Uri takeOverBillUri = Uri.parse(ProviderContract.Calculate.getBaseUri(packageName) + "calculate/turnOverReport");
            loader = new CursorLoader(mContext, takeOverBillUri, null, null, null, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        if (2200 == id) {
            BookMemberReport bookMemberReport = new BookMemberReport();
            BookMember bookMember = new BookMember();
            // These defaults are what the view gets when the cursor is null or empty: an empty
            // report, an empty member and a start time of 0.
            int workBeginTime = 0;
            if (cursor != null && cursor.moveToFirst()) {
                int bookMemberReportIndex = cursor.getColumnIndex("bookMemberReport");
                int memBerIndex = cursor.getColumnIndex("operator");
                int workBeginTimeIndex = cursor.getColumnIndex("workBeginTime");
                // The report and operator columns hold JSON text that fastjson turns into model
                // objects; only the first row is read.
                bookMemberReport = JSONObject.parseObject(cursor.getString(bookMemberReportIndex), BookMemberReport.class);
                bookMember = JSONObject.parseObject(cursor.getString(memBerIndex), BookMember.class);
                workBeginTime = cursor.getInt(workBeginTimeIndex);
            }
            mView.showMemberReport(bookMemberReport, bookMember, workBeginTime);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onDestroyView() {
        destroyLoader(); // 销毁loader

        //退出后台任务
        if (mClearCashBoxTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the released
            // view is never called.
            mClearCashBoxTask.cancel(true);
            mClearCashBoxTask = null;
        }

        //置空view引用
        mView = null;

        super.onDestroyView();
    }

    private class ClearCashBoxTask extends AsyncTask<Void, Void, Boolean> {

        private double amount;
        private String remark;

        ClearCashBoxTask(double amount, String remark) {
            this.amount = amount;
            this.remark = remark;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a context there is no resolver, so the task reports failure.
            if (mContext == null) {
                return false;
            }

            Uri uri = ProviderContract.CashBox.getClearUri(mContext.getPackageName());
            String userId = mManifestOpSrv.getCurrentUserId();
            String userName = mManifestOpSrv.getUserName();

            ContentValues values = ContentValuesConverter.transferToValues(userId, userName, amount, remark);
            int result = mContext.getContentResolver().update(uri, values, null, null);
            // Success only when exactly one row was updated; 0 or several rows both count as
            // failure.
            return result == 1;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mView != null) {
                mView.setMemberLoading(aBoolean);
            }
        }
    }

}
