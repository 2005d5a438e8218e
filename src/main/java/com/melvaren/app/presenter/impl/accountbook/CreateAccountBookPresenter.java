/*
 * Asks the data service to enable a new account book, then forwards the result and description
 * from the enableNewAccountBook broadcast to the view. The request and its answer are linked only
 * by that action name, and onLocalReceive checks the view for null before using it.
 */
package com.melvaren.app.presenter.impl.accountbook;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvaren.app.callback.accountbook.CreateAccountBookView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.accountbook.ICreateAccountBookPresenter;
import com.melvaren.lib.modservice.service.MMRDataService;

/**
 * 创建新账本实现类。
 */
public class CreateAccountBookPresenter extends BasePresenter implements ICreateAccountBookPresenter {

    @Nullable
    private CreateAccountBookView mView;

    public CreateAccountBookPresenter(@NonNull CreateAccountBookView view) {
        super(view);
        mView = view;
    }

    @Override
    public void createNewAccountBook() {
        MMRDataService.startEnableNewAccountBook(mContext);
    }

    @Override
    public void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        if (mView != null) {
            String action = intent.getAction();
            if ("action.enableNewAccountBook".equals(action)) {
                // A missing result extra reads as false, and the description is null when that
                // extra is absent.
                boolean result = intent.getBooleanExtra("extra.result", false);
                String description = intent.getStringExtra("extra.resultDescription");
                mView.onCreateAccountBookResult(result, description);
            }
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.enableNewAccountBook"};
    }

}
