package com.melvaren.app.presenter.impl.takeout;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.takeout.TakeoutStateView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.ITakeoutCategoryPresenter;
import com.melvaren.lib.modservice.service.takeout.TakeoutCategoryService;

import java.util.List;

/**
 * 外卖菜品分类的新增、修改、删除
 */
public class TakeoutCategoryPresenter extends BasePresenter implements ITakeoutCategoryPresenter {

    private TakeoutStateView mView;

    public TakeoutCategoryPresenter(@NonNull TakeoutStateView view) {
        super(view);
        mView = view;
    }

    @Override
    public void insertCategory(String name, String index) {
        TakeoutCategoryService.startInsert(mContext, index, name);
    }

    @Override
    public void updateCategory(String oldName, String newName, String index) {
        TakeoutCategoryService.startUpdate(mContext, oldName, newName, index);
    }

    @Override
    public void deleteCategory(List<String> categoryNames) {
        TakeoutCategoryService.startDelete(mContext, categoryNames);
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.insert", "action.update", "action.delete"};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        String action = data.getAction();
        boolean result = data.getBooleanExtra("result", false);
        if ("action.insert".equals(action)) {
            mView.onCategoryInserted(result);
        } else if ("action.update".equals(action)) {
            mView.onCategoryUpdated(result);
        } else if ("action.delete".equals(action)) {
            mView.onCategoryDeleted(result);
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
