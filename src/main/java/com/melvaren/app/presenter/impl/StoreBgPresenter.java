/*
 * Maps a background drawable chosen by the user to a stored index for the current book, and pushes
 * the matching drawable to the view. queryStoreBg must run first: it records the book id, shows
 * the saved background and registers for preference changes. After that, onSharedPreferenceChanged
 * redraws whenever that book's key changes. changeStoreBg writes the index and also sets the icon
 * directly, so the view is updated both at once and through the listener. Without a sync user, a
 * query shows a toast and ends the screen.
 */
package com.melvaren.app.presenter.impl;

import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.callback.IconView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IStoreBgPresenter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.netease.nim.uikit.R;

/**
 * 店铺展示页背景操作类
 */
public class StoreBgPresenter extends BasePresenter implements SharedPreferences.OnSharedPreferenceChangeListener, IStoreBgPresenter {

    /**
     * Order matters: a background is stored as its position here, so reordering or inserting
     * entries changes which drawable an existing saved index resolves to.
     */
    private int[] mResArray = {R.drawable.bg_manage_01, R.drawable.bg_manage_02, R.drawable.bg_manage_03,
            R.drawable.bg_manage_04, R.drawable.bg_manage_05};

    private IconView mView;
    /**
     * Set only by queryStoreBg; the change listener compares keys against this book, so it reacts
     * only to the book that was current at query time.
     */
    private String mBookId;

    /**
     * 构造函数。
     *
     * @param view 对应视图。
     */
    public StoreBgPresenter(@NonNull IconView view) {
        super(view);
        mView = view;
    }

    @Override
    public void changeStoreBg(@DrawableRes int resId) {
        ServiceAgent serviceAgent = UserManager.getInstance(mContext).getCurrentUser();
        if (serviceAgent instanceof SyncUserAgent) {
            String bookId = ((SyncUserAgent) serviceAgent).getCurrentBookId();
            // an unknown resource is stored as the array length
            int drawId = mResArray.length;
            for (int i = 0; i < mResArray.length; i++) {
                if (mResArray[i] == resId) {
                    drawId = i;
                    break;
                }
            }

            // For example, bg_manage_03 is stored as 2. An unmatched id stores 5, which the
            // readers below turn back into bg_manage_01 because 5 is not below the array length.
            AppPreferences.setStoreBg(bookId, drawId);
            if (mView != null) {
                mView.setIconResource(resId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before dropping the view stops later preference writes from reaching this
        // presenter.
        AppPreferences.unregisterListener(this);
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the key built from mBookId triggers a redraw; writes to any other preference key
        // are ignored.
        if (AppPreferences.getStoreBgKey(mBookId).equals(key)) {
            int index = AppPreferences.getStoreBg(mBookId);
            int resId = R.drawable.bg_manage_01;
            if (index < mResArray.length) {
                resId = mResArray[index];
            }
            if (mView != null) {
                mView.setIconResource(resId);
            }
        }
    }

    @Override
    public void queryStoreBg() {
        if (mView != null) {
            ServiceAgent serviceAgent = UserManager.getInstance(mContext).getCurrentUser();
            if (serviceAgent instanceof SyncUserAgent) {
                mBookId = ((SyncUserAgent) serviceAgent).getCurrentBookId();
                int index = AppPreferences.getStoreBg(mBookId);
                int resId = R.drawable.bg_manage_01;
                if (index < mResArray.length) {
                    resId = mResArray[index];
                }
                mView.setIconResource(resId);
                AppPreferences.registerListener(this);
            } else {
                ToastUtils.show(mContext, "请先登录示例账号");
                mView.finish();
            }
        }
    }
}
