/*
 * Opens the analysis screen as its own page: the static start method launches it, and onCreate
 * puts an AnalysisFragment, built with newInstance(true), into the analysis_content_fl container
 * and asks it to load.
 */
package com.melvaren.app.ui.analysis;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.main.AnalysisFragment;

/**
 * @name 分析
 *
 */
public class AnalysisActivity extends BaseActivity {

    /**
     * @param context 上下文
     * @describe 启动分析页面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AnalysisActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "分析";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        // commit only queues the transaction on the main thread, so the lazyLoad call below
        // reaches the fragment before the transaction has attached it.
        AnalysisFragment fragment = AnalysisFragment.newInstance(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.analysis_content_fl, fragment);
        transaction.commit();
        fragment.lazyLoad();
    }
}
