/*
 * Base for the app's activities, wiring presenters, local broadcasts, the toolbar and runtime
 * permissions into the activity lifecycle. onCreate binds presenters when the activity is a
 * BaseView, then registers one local receiver whose actions are the union of what each presenter
 * in mPresenterList asks for. Received intents fan out to every presenter, and onDestroy
 * unregisters the receiver before telling the presenters their view is gone. Subclasses call
 * findWidget and then initWidget to find and set up the toolbar views. requestPermission,
 * onRequestPermissionsResult and the two permission hooks form one request loop keyed by a single
 * request code.
 */
package com.melvaren.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.common.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.lib.common.log.PerfTracer;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户界面Activity基类
 * <p/>
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code for every permission request made here; onRequestPermissionsResult handles only
     * results that carry it.
     */
    private static final int REQUEST_CODE_REQUEST_PERMISSION = 100;

    /**
     * Set in the constructor to the activity itself, so inner classes and helpers can use it as a
     * Context.
     */
    protected Context mContext;

    protected Toolbar mToolbar;
    protected ActionBar mActionBar;

    protected TextView mTitleTv;
    protected ImageView mIconIv;

    private BroadcastReceiver mReceiver;

    /**
     * Presenters receive local broadcasts and the destroy callback in the order they were added;
     * the list is cleared in onDestroy.
     */
    private List<IPresenter> mPresenterList = new ArrayList<>();

    public BaseActivity() {
        mContext = this;
    }

    /**
     * 获取activity横竖屏的属性值
     */
    private int getOrientation() {
        // Reads the meta-data key ACTIVITY_ORIENTATION from the application entry of the manifest,
        // so every subclass gets the same orientation. Portrait is used when there is no
        // meta-data, no such key, or the package lookup fails.
        int orientationValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            if (info != null) {

                Bundle metaData = info.metaData;

                if (metaData != null) {
                    orientationValue = metaData.getInt("ACTIVITY_ORIENTATION",
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return orientationValue;
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLocalReceive(intent);
            }
        };

        // Binding runs before registerLocalReceiver so the filter can include actions from
        // presenters already in the list; presenters added later contribute nothing to the
        // registered filter.
        if (this instanceof BaseView) {
            PresenterBinder.bindPresenters((BaseView) this); // 绑定UI层Presenter
        }

        registerLocalReceiver();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        unregisterLocalReceiver();
        // The receiver is unregistered first, so no broadcast reaches a presenter after its
        // onDestroyView.
        for (IPresenter presenter : mPresenterList) {
            presenter.onDestroyView();
        }
        mPresenterList.clear();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, not only in onCreate, and the meta-data value is read again each
        // time.
        setRequestedOrientation(getOrientation());
        PerfTracer.onPageStart(getPageId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home: {
                onBackPressed();
                result = true;
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * 查找标题栏相关控件
     */
    @CallSuper
    protected void findWidget() {
        // Any of these is null when the current layout lacks that id; initWidget tolerates a
        // missing toolbar, but setTitle and showIcon expect the title and icon views to exist.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mIconIv = (ImageView) findViewById(R.id.logo_iv);
    }

    /**
     * 页面统计用的id
     */
    protected abstract String getPageId();

    /**
     * initWidget 初始化工作作在这执行
     */
    protected void initWidget() {
        // Needs findWidget to have run first. The toolbar becomes the support action bar with its
        // own title hidden, since title_tv shows the title, and a custom back arrow as the up
        // indicator.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayShowTitleEnabled(false);   // 设置是否显示标题
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeAsUpIndicator(R.mipmap.icon_back);
            }
        }
    }

    protected void setListener() {
    }

    /**
     * 设置ActionBar中标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * 隐藏ActionBar
     */
    public void hideAppBar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    public void setActionBarVisibility(int visibility) {
        mToolbar.setVisibility(visibility);
    }

    private void registerLocalReceiver() {

        // 注册广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        IntentFilter intentFilter = new IntentFilter();
        // Collected once here; an empty set still registers the receiver, which then matches no
        // action.
        Set<String> filterSet = registerLocalReceivers();
        for (String filter : filterSet) {
            intentFilter.addAction(filter);
        }
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterLocalReceiver() {
        // 注销广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    @CallSuper
    protected void onLocalReceive(Intent intent) {
        for (IPresenter presenter : mPresenterList) {
            presenter.onLocalReceive(intent);
        }
    }

    /**
     * 需要接收FragmentActivity范围内的广播时需要在此方法中添加广播过滤条件
     *
     * @return 广播过滤集合
     */
    @CallSuper
    protected Set<String> registerLocalReceivers() {
        // Uses a set, so an action requested by two presenters is added to the filter only once.
        Set<String> set = new HashSet<>();
        for (IPresenter presenter : mPresenterList) {
            set.addAll(Arrays.asList(presenter.registerLocalReceivers()));
        }
        return set;
    }

    /**
     * 动态申请权限
     * rationale 权限说明
     */
    public void requestPermission(final String permission, String rationale) {

        // An empty permission returns without calling either callback.
        if (TextUtils.isEmpty(permission)) {
            return;
        }

        // If the permission is already granted, onPermissionGranted runs at once and
        // synchronously, with no system dialog.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            // When the system says an explanation is due, a dialog with the rationale (or a
            // default text) comes first, and the request is sent only from its button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

                String message;
                if (TextUtils.isEmpty(rationale)) {
                    message = "此项服务需要您授权对应权限,请您允许";
                } else {
                    message = rationale;
                }

                DialogUtils.showMessageWithListener(mContext, "应用授权", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, REQUEST_CODE_REQUEST_PERMISSION);
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_REQUEST_PERMISSION);
            }

        } else {
            onPermissionGranted(new String[]{permission});
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only requests made through this class are handled here. Other request codes are left to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_PERMISSION: {

                // Only the first result is checked, which matches the single-permission arrays
                // sent by requestPermission; an empty result array, as after a cancelled request,
                // counts as denied.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    onPermissionGranted(permissions);
                } else {
                    onPermissionDenied(permissions);
                }
                break;
            }
        }
    }

    /**
     * 权限列表授权成功
     *
     * @param permissions 成功授权的权限列表
     */
    protected void onPermissionGranted(String[] permissions) {

    }

    /**
     * 权限列表授权失败
     *
     * @param permissions 授权失败的权限列表
     */
    protected AlertDialog onPermissionDenied(final String[] permissions) {
        // The retry button asks for the same permissions again with the same request code, so its
        // result comes back through onRequestPermissionsResult.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(BaseActivity.this, permissions, REQUEST_CODE_REQUEST_PERMISSION);
            }
        };

        // Returns the dialog so overriding subclasses can keep or dismiss it; the negative button
        // has no listener.
        return DialogUtils.showConfirmDialog(mContext, "应用授权", "请您先在应用管理或权限管理中授权应用权限",
                "重新授权", "不授权", positiveListener, null);
    }

    /**
     * 显示图标时隐藏标题，否则显示标题
     */
    protected void showIcon(boolean show) {

        // Icon and title are mutually exclusive: exactly one of the two views is visible after
        // this call.
        if (show) {
            mIconIv.setVisibility(View.VISIBLE);
            mTitleTv.setVisibility(View.GONE);
        } else {
            mIconIv.setVisibility(View.GONE);
            mTitleTv.setVisibility(View.VISIBLE);
        }
    }

    @CallSuper
    public void addPresenter(IPresenter presenter) {
        mPresenterList.add(presenter);
    }

    /*
     * 获取当前登录账套和用户id
     * @return 账册id+用户id
     */
    protected String getBookAndUserId() {
        // The result is the book id followed directly by the user id, so "B1" and "U9" give
        // "B1U9". A current user that is not a SyncUserAgent gives an empty string, and missing
        // user info leaves only the book id.
        ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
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
