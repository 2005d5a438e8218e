/*
 * Deletes the current account book through the data service, showing progress first and passing
 * the result of the deleteCurrentAccountBook broadcast to the view. restart relaunches the app: it
 * schedules the package's launch intent 1.5 seconds ahead, then finishes all activities at once.
 */
package com.melvaren.app.presenter.impl.accountbook;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.melvaren.app.application.ActivityStack;
import com.melvaren.app.callback.accountbook.DeleteAccountBookView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.accountbook.IDeleteAccountBookPresenter;
import com.melvaren.lib.modservice.service.MMRDataService;

/**
 * 删除账本操作类。
 */
public class DeleteAccountBookPresenter extends BasePresenter implements IDeleteAccountBookPresenter {

    private DeleteAccountBookView mView;

    public DeleteAccountBookPresenter(DeleteAccountBookView view) {
        super(view);
        mView = view;
    }

    @Override
    public void deleteCurAccountBook() {
        // Once the view is gone, no delete is started, so no result broadcast comes back for a
        // destroyed screen.
        if (mView != null) {
            mView.showDeleting();
            MMRDataService.startDeleteCurrentAccountBook(mContext);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        if (mView != null) {
            String action = intent.getAction();
            if ("action.deleteCurrentAccountBook".equals(action)) {
                boolean result = intent.getBooleanExtra("extra.result", false);
                String description = intent.getStringExtra("extra.resultDescription");
                mView.onDeleteAccountBookResult(result, description);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.deleteCurrentAccountBook"};
    }

    @Override
    public void restart() {
        // The application context outlives the activities finished below, so the delayed start
        // still has a context to use.
        final Context context = mContext.getApplicationContext();
        final Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // NEW_TASK is required when starting an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The handler posts to the calling thread's looper. Because finishAll runs right after
        // posting, the 1500 ms delay lets the activity stack close before the launch activity
        // starts.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        }, 1500);

        ActivityStack.getInstance().finishAll();
    }

}
