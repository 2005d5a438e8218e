package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.callback.CustomReportSummaryView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ICustomAnalysisPresenter;
import com.melvaren.lib.modcore.model.CustomReport;
import com.melvaren.lib.modcore.model.CustomReportSummary;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户统计: 时间段内的客户汇总和每个客户的统计
 */
public class CustomAnalysisPresenter extends BasePresenter implements ICustomAnalysisPresenter {

    private static final int LOADER_CUSTOM_SUMMARY = 1;
    private static final String KEY_START_DATE = "startDate";
    private static final String KEY_END_DATE = "endDate";

    private CustomReportSummaryView mView;

    private long mStartDate;
    private long mEndDate;

    public CustomAnalysisPresenter(@NonNull CustomReportSummaryView view) {
        super(view);
        mView = view;
    }

    @Override
    public void loadCustomReportSummary(long startDate, long endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
        initLoader(LOADER_CUSTOM_SUMMARY);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Uri.parse(ProviderContract.Calculate.getBaseUri(mContext.getPackageName()) + "calculate/customSummary");
        String[] selectionArgs = new String[]{String.valueOf(mStartDate), String.valueOf(mEndDate)};
        return new CursorLoader(mContext, uri, null, "time", selectionArgs, null);
    }

    @Override
    protected void onLoadFinished(int loaderId, Cursor data) {
        if (mView == null || loaderId != LOADER_CUSTOM_SUMMARY) {
            return;
        }
        CustomReportSummary summary = new CustomReportSummary();
        List<CustomReport> reports = new ArrayList<>();
        CursorParser.fillCustomReportSummary(data, summary, reports);
        mView.showReportSummary(summary, reports);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
