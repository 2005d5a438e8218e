/*
 * Base for the app's fragments, mirroring BaseActivity. When the fragment attaches to an activity
 * it binds presenters and registers a local broadcast receiver; broadcasts fan out to every
 * presenter, and detaching unregisters the receiver and destroys the presenters. It also keeps a
 * lazy-load state: lazyLoad runs onLazyLoad once while the fragment is added, defers it to onStart
 * otherwise, and resetLoadState lets it run again.
 */
package com.melvaren.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    private BroadcastReceiver localReceiver;

    /**
     * Set by whichever onAttach overload runs; also the Context used for the broadcast manager and
     * UserManager lookups.
     */
    protected Activity activity;

    private List<IPresenter> presenters = new ArrayList<>();

    public BaseFragment() {
        super();
    }

    /**
     * 懒加载标识
     */
    private boolean loaded = false;
    /**
     * True when lazyLoad was called before the fragment was added; onStart then retries the load.
     */
    private boolean pendingLoad = false;

    @Override
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older overload only records the activity; receiver registration and presenter
        // binding live in onAttach(Context).
        this.activity = activity;
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);

        // The receiver is created and presenters are bound only when the context is an Activity.
        if (context instanceof Activity) {

            this.activity = (Activity) context;

            this.localReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLocalReceive(intent);
                }
            };
            // Binding comes before registerLocalReceiver registers the receiver, so presenter actions
            // are in the filter.
            PresenterBinder.bindPresenters(BaseFragment.this); // 绑定UI层Presenter

            // registerLocalReceiver registers the local broadcast receiver.
            registerLocalReceiver();

        } else if (this.activity == null) {
            // Falls back to the hosting activity when the context is not an Activity and no
            // activity was stored yet.
            this.activity = getActivity();
        }
    }

    /**
     * 注册本地广播
     */
    private void registerLocalReceiver() {
        // 注册广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        IntentFilter intentFilter = new IntentFilter();
        // Unlike the activity's set, this array may repeat an action that several presenters
        // request.
        String[] filterArray = registerLocalReceivers();
        for (String filter : filterArray) {
            intentFilter.addAction(filter);
        }
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    @Override
    @CallSuper
    public void onDetach() {
        // unregisterLocalReceiver unregisters the receiver before the presenters are destroyed, so no
        // broadcast reaches them afterwards.
        unregisterLocalReceiver();
        for (IPresenter presenter : this.presenters) {
            presenter.onDestroyView();
        }
        this.presenters.clear();
        super.onDetach();
    }

    /**
     * 注销本地广播
     */
    private void unregisterLocalReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    @CallSuper
    protected void onLocalReceive(Intent intent) {
        for (IPresenter presenter : this.presenters) {
            presenter.onLocalReceive(intent);
        }
    }

    @CallSuper
    protected String[] registerLocalReceivers() {
        List<String> list = new ArrayList<>();
        for (IPresenter presenter : presenters) {
            list.addAll(Arrays.asList(presenter.registerLocalReceivers()));
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    @CallSuper
    public void addPresenter(IPresenter presenter) {
        this.presenters.add(presenter);
    }

    public abstract String getPageId();

    /**
     * 用于页面浏览数据统计，一些页面需要共用一个id但是因为显示内容的区别而进行区分，所做的重载
     *
     * @return 页面统计的后缀标识
     */
    public String getPageSuffix() {
        return "";
    }

    /**
     * 恢复加载状态，用于数据加载错误或者强制下次进行加载
     */
    @CallSuper
    public void resetLoadState() {
        // Clearing both flags means the next lazyLoad call loads again, and any deferred load is
        // dropped.
        this.loaded = false;
        this.pendingLoad = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Completes a lazyLoad that was requested before the fragment was added.
        if (this.pendingLoad) {
            lazyLoad();
        }
    }

    /**
     * 执行延迟加载
     */
    public final void lazyLoad() {
        // Loads at most once until resetLoadState. loaded is set only after onLazyLoad returns, so
        // an exception thrown in it leaves the fragment unloaded.
        if (!isLoaded()) {
            if (isAdded()) {
                onLazyLoad();
                loaded = true;
                pendingLoad = false;
            } else {
                pendingLoad = true;
            }
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * 实际执行延迟加载的方法
     */
    protected void onLazyLoad() {
        // 空方法，默认不需要执行加载
    }

    public void onInvisible() {

    }

    /**
     * 关闭所在的Activity
     */
    @Override
    public void finish() {
        // A fragment that is not attached has no activity, and the call then does nothing.
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    /**
     * 获取当前登录账套和用户id
     *
     * @return 账册id+用户id
     */
    protected String getBookAndUserId() {
        // Same book-plus-user concatenation as in BaseActivity, with an empty string for a user
        // that is not a SyncUserAgent.
        ServiceAgent userAgent = UserManager.getInstance(activity).getCurrentUser();
        String bookId = "";
        String userId = "";
        if (userAgent instanceof SyncUserAgent) {
            bookId = ((SyncUserAgent) userAgent).getCurrentBookId();
            if (((SyncUserAgent) userAgent).getUserInfo() != null) {
                userId = ((SyncUserAgent) userAgent).getUserInfo().getUserId();
            }
        }
        return bookId + userId;
    }
}
