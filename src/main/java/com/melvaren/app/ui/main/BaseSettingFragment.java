/*
 * Builds the shared header of a store settings page and leaves the body, and what the header
 * buttons do, to subclasses. The header holds a background image, city, title, settings and
 * QR-code buttons, a bottom tip and a pull-to-refresh layout. onCreateView puts the subclass view
 * from createContentView inside the SwipeRefreshLayout. onActivityCreated then sets touch
 * feedback, the tip, the initViews hook and click listeners, in that order. onLazyLoad asks the
 * book-info, location and store-background presenters for data; their callbacks update the header
 * and close the single loading dialog. Pull-to-refresh starts a sync, and failures arrive through
 * showDialog.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.BookInfoView;
import com.melvaren.app.callback.DialogView;
import com.melvaren.app.callback.IconView;
import com.melvaren.app.callback.MapView;
import com.melvaren.app.presenter.IBookInfoPresenter;
import com.melvaren.app.presenter.ILocationPresenter;
import com.melvaren.app.presenter.IStoreBgPresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.useragent.PermissionManager;

/**
 * 我的 Fragment 基类, 公共功能在此实现, 具体的内容交给子类完成
 */

public abstract class BaseSettingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, IconView, DialogView, BookInfoView, MapView {
    private ImageView bgImageView;
    private TextView cityTv;
    private TextView titleTv;
    private View settingBtn;
    private View qrCodeBtn;
    private LinearLayout bottomTipLayout;
    private TextView tipTv;
    private Button tipBtn;
    private SwipeRefreshLayout refreshLayout;

    private Dialog loadingDialog;


    /**
     * Stays null until showBookInfo runs; getPageSuffix falls back to the generic store title
     * until then.
     */
    private BookInfo bookInfo;
    /**
     * These presenters are called without null checks from onRefresh, onLazyLoad, handleIntent and
     * the permission callback, so they must be set before those run.
     */
    protected ISyncPresenter syncPresenter;
    protected IBookInfoPresenter bookInfoPresenter;
    protected IStoreBgPresenter storeBgPresenter;
    protected ILocationPresenter locationPresenter;

    public BaseSettingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_setting, container, false);
        bgImageView = (ImageView) rootView.findViewById(R.id.fragment_setting_bg_iv);
        cityTv = (TextView) rootView.findViewById(R.id.fragment_setting_city_tv);
        titleTv = (TextView) rootView.findViewById(R.id.fragment_setting_title_tv);
        settingBtn = rootView.findViewById(R.id.fragment_setting_title_setting_btn);
        qrCodeBtn = rootView.findViewById(R.id.fragment_setting_title_qr_code_btn);
        bottomTipLayout = (LinearLayout) rootView.findViewById(R.id.fragment_setting_title_bottom_tip_ly);
        tipTv = (TextView) rootView.findViewById(R.id.fragment_setting_title_tip_tv);
        tipBtn = (Button) rootView.findViewById(R.id.fragment_setting_title_tip_btn);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_setting_draggable_rl);

        // The refresh layout is passed as the container only for layout params. The base adds the
        // view itself, so an implementation must not attach it, or addView throws because the view
        // already has a parent.
        View contentView = createContentView(inflater, refreshLayout, savedInstanceState);
        refreshLayout.addView(contentView);
        return rootView;
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        // Closes any loading dialog before the view goes away, so the dialog does not outlive the
        // views it covers.
        dismissLoading();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Sync results come back through showDialog, which also stops the refresh spinner.
        syncPresenter.startSync();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Colors, touch feedback and listeners are set here rather than in onCreateView, so
        // everything, subclass content included, exists before initViews and setClickListeners
        // run.
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        settingBtn.setOnTouchListener(new ButtonTouchListener());
        qrCodeBtn.setOnTouchListener(new ButtonTouchListener());
        updateBottomTip();
        initViews();
        setClickListeners();
    }

    /**
     * Subclasses set up their content views here, after the bottom tip and before the listeners.
     */
    protected void initViews() {
    }

    @Override
    public String getPageSuffix() {
        // Used both as the page suffix and by showBookInfo for the visible title.
        return bookInfo == null ? activity.getString(R.string.my_store) : bookInfo.getBookName();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0, the location request, is handled here; any other code goes to the
        // base class.
        if (requestCode == 0) {
            // An empty result array means the request was interrupted, and it is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationPresenter.requestLocation(0);
            } else {
                // 提示用户授权
                promptLocationPermission();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        dismissLoading();

        // Any incoming intent forces a fresh location lookup, unlike the plain requestLocation(0)
        // used on load.
        locationPresenter.requestLocationForce();
    }

    @Override
    public void promptLocationPermission() {
        dismissLoading();
        // 当当前没有权限时
        ToastUtils.showToastMessage(getContext(), "建议您授权位置服务以便更加合理地管店");
        // Without location permission the city label is removed from the layout instead of showing
        // stale text.
        cityTv.setVisibility(View.GONE);
    }

    @Override
    public void setIconResource(@DrawableRes int iconResId) {
        dismissLoading();
        bgImageView.setImageResource(iconResId);
    }

    @Override
    public void showBookInfo(BookInfo bookInfo) {
        dismissLoading();
        this.bookInfo = bookInfo;
        titleTv.setText(getPageSuffix());
    }

    @Override
    public void showAddress(String province, String city, String district, double latitude, double longitude) {
        dismissLoading();
        // An empty or null city hides the label, and a later non-empty city shows it again. The
        // coordinates are not used here.
        if (TextUtils.isEmpty(city)) {
            cityTv.setVisibility(View.GONE);
        } else {
            cityTv.setVisibility(View.VISIBLE);
            cityTv.setText(city);
        }
    }

    @Override
    protected void onLazyLoad() {
        // Called on every lazy load, so the tip, title, city and background are refreshed each
        // time, not only on first display.
        super.onLazyLoad();
        updateBottomTip();
        bookInfoPresenter.loadBookInfo();
        locationPresenter.requestLocation(0);
        storeBgPresenter.queryStoreBg();
    }

    protected void updateBottomTip() {
        // Staff accounts never see the bottom tip. Other accounts always do.
        if (!PermissionManager.isStaff()) {
            bottomTipLayout.setVisibility(View.VISIBLE);
        } else {
            bottomTipLayout.setVisibility(View.GONE);
        }
        // The visibility change above alters the space around the header, so the background image
        // is laid out again.
        bgImageView.requestLayout();
    }

    @Override
    public void showDialog(int dialogType, String message) {
        // The spinner is stopped for every dialog type; types other than 0, 1 and 2 only stop it
        // and show nothing.
        refreshLayout.setRefreshing(false);
        if (dialogType == 1) {
            ToastUtils.showToast(activity, R.string.refresh_failed_no_internet);
        } else if (dialogType == 0) {
            ToastUtils.showToast(activity, R.string.refresh_failed_no_user_info);
        } else if (dialogType == 2) {
            ToastUtils.showToastMessage(activity, message);
        }
    }

    @Override
    public void showConfirmDialog() {

    }

    @Override
    public void showCancelDialog() {

    }

    /**
     * Despite the name, this toggles the QR-code button; the bottom tip's visibility is handled by
     * updateBottomTip.
     */
    protected void setTipVisible(boolean visible) {
        if (visible) {
            qrCodeBtn.setVisibility(View.VISIBLE);
        } else {
            qrCodeBtn.setVisibility(View.GONE);
        }
    }

    protected void setTipContent(Drawable drawable, String content, String buttonText) {
        // The drawable goes on the left. setCompoundDrawables draws nothing unless the drawable
        // already has bounds set.
        tipTv.setCompoundDrawables(drawable, null, null, null);
        tipTv.setText(content);
        tipBtn.setText(buttonText);
    }

    /**
     * Subclasses adding their own listeners must call super, or the header buttons and
     * pull-to-refresh stay unwired.
     */
    @CallSuper
    protected void setClickListeners() {
        settingBtn.setOnClickListener(this);
        qrCodeBtn.setOnClickListener(this);
        tipBtn.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @CallSuper
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_setting_title_qr_code_btn) {
            onQrCodeClick();
        } else if (id == R.id.fragment_setting_title_setting_btn) {
            onSettingClick();
        } else if (id == R.id.fragment_setting_title_tip_btn) {
            onTipClick(v);
        }
    }

    /**
     * 设置按钮
     */
    protected abstract void onSettingClick();

    /**
     * 二维码按钮点击事件
     */
    protected abstract void onQrCodeClick();

    /**
     * Dismissing first keeps at most one loading dialog referenced; every view callback above
     * closes it through dismissLoading.
     */
    protected void showLoading() {
        dismissLoading();
        loadingDialog = LoadingDialogs.createDialog(getContext());
    }

    protected void dismissLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * 底部提示按钮点击事件
     *
     * @param v View
     */
    protected abstract void onTipClick(View v);
}
