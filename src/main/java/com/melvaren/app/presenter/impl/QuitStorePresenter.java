/*
 * Starts leaving the current account book through MMRDataService and reports the outcome to a
 * SaveResultView. The outcome arrives as the local broadcast that registerLocalReceivers lists.
 * restartApp closes every activity at once and launches the app again after a delay of 1500 ms.
 */
package com.melvaren.app.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.application.ActivityStack;
import com.melvaren.app.callback.SaveResultView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IQuitStorePresenter;
import com.melvaren.lib.modservice.service.MMRDataService;

public class QuitStorePresenter extends BasePresenter implements IQuitStorePresenter {

    private SaveResultView mView;

    public QuitStorePresenter(@NonNull SaveResultView baseView) {
        super(baseView);
        mView = baseView;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        if ("action.quitThisAccountBook".equals(action)) {
            if (mView != null) {
                // A missing result extra counts as a failure, and an empty failure description is
                // replaced by a fixed message.
                boolean result = intent.getBooleanExtra("extra.result", false);
                if (result) {
                    mView.showSaveResult(true, "退店成功");
                } else {
                    String resultDescription = intent.getStringExtra("extra.resultDescription");
                    if (TextUtils.isEmpty(resultDescription)) {
                        resultDescription = "退店失败";
                    }
                    mView.showSaveResult(false, resultDescription);
                }
            }
        } else {
            super.onLocalReceive(intent);
        }
    }

    @Override
    public void quitThisAccountBook() {
        MMRDataService.startQuitThisAccountBook(mContext);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.quitThisAccountBook"
        };
    }

    @Override
    public void restartApp() {
        restartApplication();
    }

    private void restartApplication() {
        // The application context is captured because ActivityStack.finishAll runs right after the
        // post, and the delayed launch must not rely on an activity that is being finished.
        final Context appContext = mContext.getApplicationContext();
        final Intent intent = mContext.getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the launch is made from the application context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 延迟重新启动应用, 同时关闭所有界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appContext.startActivity(intent);
            }
        }, 1500);
        // finishAll runs at once, while the launch intent fires 1500 ms later, after the screens
        // have closed.
        ActivityStack.getInstance().finishAll();
    }
}
