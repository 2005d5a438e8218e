/*
 * Runs the takeout store settings page. Rows open the basic info, operating state and order time
 * screens, and the auto-order checkbox sends its new value to BookService. onCreate shows a
 * loading dialog and asks the book presenter for the auto-order setting and the shop presenter for
 * the operating state. Results come back through the OptionView and OrderStateView callbacks,
 * which dismiss the dialog and update the checkbox or the state text. The operating state is
 * queried again in onRestart.
 */
package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.takeout.OptionView;
import com.melvaren.app.callback.takeout.OrderStateView;
import com.melvaren.app.presenter.takeout.IBookPresenter;
import com.melvaren.app.presenter.takeout.IShopOperatePresenter;
import com.melvaren.app.ui.book.BookOperateActivity;
import com.melvaren.app.ui.book.BookTimeActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.service.takeout.BookService;

/**
 * <p>外卖店铺设置界面</p>
 */
public class TakeoutBookSettingActivity extends BaseActivity implements View.OnClickListener, OptionView, OrderStateView {

    /** 基本信息区域 */
    private LinearLayout basicInfoLayout = null;
    /** 营业中区域 */
    private LinearLayout businessLayout = null;
    /**
     * Shows "营业中" or "休息" from the latest operating-state query.
     */
    private TextView businessTv = null;
    /** 订单时间 */
    private LinearLayout orderTimeLayout = null;
    /** 自动接单 */
    private CheckBox autoOrderCb = null;

    /** 加载Dialog */
    private Dialog loadingDialog = null;

    /**
     * Presenter
     */
    protected IBookPresenter bookPresenter = null;
    /**
     * Both presenters must be set by the end of onCreate, since it calls them directly.
     */
    protected IShopOperatePresenter shopOperatePresenter = null;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TakeoutBookSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_book_setting);
        findWidget();
        initWidget();
        setListener();

        // The dialog is created after the widgets are set up and is closed by showOrderResult or
        // setRefreshing.
        loadingDialog = LoadingDialogs.createDialog(mContext);
        bookPresenter.queryAuto();
        shopOperatePresenter.queryOperateState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from 营业状态 (or another page): the store's state may have changed there.
        shopOperatePresenter.queryOperateState();
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open and drops the reference before the base teardown.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        basicInfoLayout = (LinearLayout) findViewById(R.id.settings_basic_info_ll);
        businessLayout = (LinearLayout) findViewById(R.id.business_ly);
        businessTv = (TextView) findViewById(R.id.business_tv);
        orderTimeLayout = (LinearLayout) findViewById(R.id.order_time_ly);
        autoOrderCb = (CheckBox) findViewById(R.id.auto_order_cb);
    }

    @Override
    protected String getPageId() {
        return "店铺设置";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle(getString(R.string.setting));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.settings_basic_info_ll) {
            BookInfoActivity.start(mContext);
        } else if (viewId == R.id.business_ly) {
            BookOperateActivity.start(mContext);
        } else if (viewId == R.id.order_time_ly) {
            BookTimeActivity.start(mContext);
        } else if (viewId == R.id.auto_order_cb) {
            // The CheckBox has already toggled, so this is the value being requested;
            // setRefreshing flips it back if the update fails.
            boolean checked = autoOrderCb.isChecked();
            // Puts a new dialog in the field, which setRefreshing dismisses.
            loadingDialog = LoadingDialogs.createDialog(mContext);
            BookService.startSetAutoReceive(mContext, checked);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        basicInfoLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        orderTimeLayout.setOnClickListener(this);
        autoOrderCb.setOnClickListener(this);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Here refreshing serves as the success flag of the auto-order update.
        DialogUtils.dismissDialog(loadingDialog);
        if (refreshing) {
            ToastUtils.showToast(mContext, "更新成功");
        } else {
            ToastUtils.showToast(mContext, "更新失败");
            boolean checked = autoOrderCb.isChecked();
            // Undoing the toggle returns the box to its state before the tap; for example, a
            // failed switch-on leaves it unchecked.
            autoOrderCb.setChecked(!checked);
        }
    }

    @Override
    public void showOrderResult(boolean result, boolean isBusiness, String msg) {
        // The dialog is dismissed on both outcomes, so a failed query does not leave it showing.
        DialogUtils.dismissDialog(loadingDialog);
        if (result) {
            if (isBusiness) {
                businessTv.setText("营业中");
            } else {
                businessTv.setText("休息");
            }
        } else {
            ToastUtils.showToast(mContext, "店铺数据查询失败");
        }
    }

    @Override
    public void setOrderState(boolean isBusiness) {

    }

    @Override
    public void setEmptyState(boolean isEmptyState) {
        // The presenter's boolean is copied straight into the auto-order checkbox.
        autoOrderCb.setChecked(isEmptyState);
    }

    @Override
    public void setSubmitEnabled(boolean enable) {

    }

    @Override
    public void setCancelEnabled(boolean enable) {

    }

}
