/*
 * Abstract base for presenters: the constructor resolves Activity, Context and LoaderManager from
 * the view's concrete type, and the class itself is the Cursor loader callback. Loader IDs are
 * offset by this object's hashCode. initLoader adds the offset, and onLoadFinished subtracts it
 * before calling the int-ID hook that subclasses override. onDestroyView nulls all three
 * references, so initLoader belongs before that call.
 */
package com.melvaren.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.test.ActivityInstrumentationTestCase2;

import com.melvaren.app.callback.BaseView;

/**
 * Description: 基础表现层
 */

public abstract class BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IPresenter {

    protected AppCompatActivity mActivity;

    /**
     * Comes from the Activity for activity views, but from the Fragment itself for fragment views.
     */
    protected LoaderManager mLoaderManager;

    protected Context mContext;

    /**
     * 通过一个被 Presenter 管理的 View 构造对象。
     *
     * @param view 被相应 Presenter 管理的 View。
     */
    public BasePresenter(@NonNull BaseView view) {
        // Types are tested in this order; a view matching none of them fails construction with
        // RuntimeException.
        if (view instanceof AppCompatActivity) {
            initWithActivity((AppCompatActivity) view);
        } else if (view instanceof Fragment) {
            initWithFragment((Fragment) view);
        } else if (view instanceof ActivityInstrumentationTestCase2) {
            // Instrumentation test path: context and loader manager both come from the activity
            // under test, which is cast to AppCompatActivity.
            ActivityInstrumentationTestCase2 temp = (ActivityInstrumentationTestCase2) view;
            mContext = temp.getActivity();
            mActivity = (AppCompatActivity) temp.getActivity();
            mLoaderManager = mActivity.getSupportLoaderManager();
        } else {
            throw new RuntimeException("view must be instance of"
                    + " AppCompatActivity or Fragment.");
        }
    }

    /**
     * 通过传入一个Activity来初始化一个 Presenter。
     *
     * @param activity 传入的Activity。
     */
    private void initWithActivity(AppCompatActivity activity) {
        this.mActivity = activity;
        mContext = this.mActivity;
        mLoaderManager = mActivity.getSupportLoaderManager();
    }

    /**
     * 通过传入一个Fragment来初始化一个 Presenter
     *
     * @param fragment 传入的Fragment
     */
    private void initWithFragment(Fragment fragment) {
        mActivity = (AppCompatActivity) fragment.getActivity();
        mContext = fragment.getContext();
        mLoaderManager = fragment.getLoaderManager();
    }

    /**
     * 使用 LoaderManager 中的 initLoader() 方法完成 Cursor 初始化工作，先销毁同 ID 的旧 Loader。
     *
     * @param loaderId 加载数据的ID，实际 ID 会加上当前对象的 hashCode。
     */
    protected void initLoader(int loaderId) {
        // Destroying first means a repeat call starts a fresh loader instead of reusing one with
        // the same ID; hashCode 1000 and loaderId 3 give ID 1003.
        mLoaderManager.destroyLoader(hashCode() + loaderId);
        mLoaderManager.initLoader(hashCode() + loaderId, null, this);
    }

    /**
     * 释放对界面的引用。子类重写时须调用父类方法。
     */
    @CallSuper
    @Override
    public void onDestroyView() {
        // Cleared so the presenter no longer holds the screen once its view is gone.
        mActivity = null;
        mContext = null;
        mLoaderManager = null;
    }

    /**
     * 默认不注册任何广播。可由子类重写。
     */
    @Override
    public String[] registerLocalReceivers() {
        return new String[]{};
    }

    /**
     * 方法为空。可由子类重写。
     *
     * @param data 传递过来的数据。
     */
    @Override
    public void onLocalReceive(Intent data) {

    }

    /**
     * 默认返回 false。可由子类重写。
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No loader by default; a subclass that calls initLoader supplies one here.
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * 将 Loader 的 ID 减去当前对象的 hashCode 后交给 {@link #onLoadFinished(int, Cursor)}。
     *
     * @param data 数据
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Undoes the initLoader offset: ID 1003 minus hashCode 1000 passes 3 to the subclass hook.
        onLoadFinished(loader.getId() - this.hashCode(), data);
    }

    /**
     * 为子类提供的简化接口。当 LoaderManager 提供数据后调用此方法。
     *
     * @param loaderId 加载器ID，即当前Presenter的ID。
     * @param data     数据。
     */
    protected void onLoadFinished(int loaderId, Cursor data) {

    }

}
