package com.melvaren.app.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.NoticeView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IEditPresenter;
import com.melvaren.app.ui.EditActivity;

/**
 * 用文字编辑页修改一项文字, 修改结果交回界面
 */
public class EditPresenter extends BasePresenter implements IEditPresenter {

    private NoticeView mView;

    public EditPresenter(@NonNull NoticeView view) {
        super(view);
        mView = view;
    }

    /**
     * @param code  编辑项, 结果回调时原样带回
     * @param value 当前的值
     * @param hint  编辑页的提示文字
     */
    @Override
    public void edit(int code, String value, String hint) {
        EditActivity.start(mActivity, code, value, hint);
    }

    /**
     * @param canBeEmpty 编辑结果能否为空
     */
    @Override
    public void edit(int code, String value, String hint, boolean canBeEmpty) {
        EditActivity.start(mActivity, code, value, hint, canBeEmpty);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || mView == null) {
            return false;
        }
        mView.showNotice(requestCode, data.getStringExtra("extra.result"), data.getStringExtra("extra.defaultValue"));
        return true;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
