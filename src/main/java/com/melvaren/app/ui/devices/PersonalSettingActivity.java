/*
 * Personal settings screen whose checkboxes mirror print and printer options stored in
 * AppPreferences. It also shows an inventory option held by IBookSettingsPresenter and an
 * auto-handle-order option sent through BookService. Values are loaded into the boxes in
 * initWidget before setListener attaches listeners, so loading does not write them back. After
 * that, onCheckedChanged saves each user change, and onClick saves the auto-handle one. Presenter
 * results return through the BookEditView and OptionView callbacks, which set box states and close
 * the loading dialog, and the build flavor decides which rows appear.
 */
package com.melvaren.app.ui.devices;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BookEditView;
import com.melvaren.app.callback.takeout.OptionView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.IBookSettingsPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.takeout.IBookPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modservice.service.takeout.BookService;

/**
 * 个性化设置界面
 */
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, BookEditView , OptionView{


    /**
     * This box and the next three each map to one AppPreferences flag, written in
     * onCheckedChanged.
     */
    private CheckBox detailCb;
    private CheckBox shipmentCb;
    private CheckBox purchaseCb;
    private CheckBox autoConnectPrinterCb;

    // 存货设置相关
    private CheckBox negativeShipCb;

    /**
     * Its visibility decides whether loadSettings applies the saved auto-connect value.
     */
    private RelativeLayout autoConnectPrinterRl;

    private RelativeLayout autoHandleOrderRl;
    /**
     * Uses a click listener rather than a checked-change listener. As a result, setChecked calls
     * from presenter callbacks never start a server update; only user taps do.
     */
    private CheckBox autoHandleOrderCb;
    private Dialog loadingDialog;

    /**
     * Used only in mode one, to query the current auto-handle state.
     */
    protected IBookPresenter bookPresenter;
    private IBookSettingsPresenter mPresenter;

    public static void open(Context context) {
        Intent intent = new Intent(context, PersonalSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both presenters are created before super.onCreate; initWidget later calls them through
        // the fields that addPresenter fills.
        PresenterBinder.createPresenters(this, IBookSettingsPresenter.class, IBookPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);

        findWidget();
        initWidget();
        setListener();
    }

    /**
     * Dismisses the dialog after super.onDestroy and then clears the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(loadingDialog);
        this.loadingDialog = null;
    }

    @Override
    protected String getPageId() {
        return "个性化设置页面";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        detailCb = (CheckBox) findViewById(R.id.device_manifest_detail_cb);
        shipmentCb = (CheckBox) findViewById(R.id.device_manifest_shipment_cb);
        purchaseCb = (CheckBox) findViewById(R.id.device_manifest_purchase_cb);
        autoConnectPrinterCb = (CheckBox) findViewById(R.id.auto_connect_printer_cb);// 自动连接打印机；
        negativeShipCb = (CheckBox) findViewById(R.id.inventory_setting_negative_ship_cb);

        autoConnectPrinterRl = (RelativeLayout) findViewById(R.id.auto_connect_printer_rl);

        autoHandleOrderRl = (RelativeLayout) findViewById(R.id.setting_personal_auto_handle_order_rl);
        autoHandleOrderCb = (CheckBox) findViewById(R.id.auto_handle_order_cb);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("个性化设置");

        // The cloud POS flavor hides the auto-connect row. loadSettings then skips its checkbox.
        if (BuildFlavorConfig.isCloudPosFlavor()) {
            autoConnectPrinterRl.setVisibility(View.GONE);
        } else {
            autoConnectPrinterRl.setVisibility(View.VISIBLE);
        }

        // Only mode one shows the auto-handle row and asks bookPresenter for its current value.
        if (BuildFlavorConfig.isModeOne()) {
            autoHandleOrderRl.setVisibility(View.VISIBLE);
            bookPresenter.queryAuto();
        } else {
            autoHandleOrderRl.setVisibility(View.GONE);
        }

        // Runs before setListener, so the setChecked calls inside it do not trigger
        // onCheckedChanged and rewrite the same preferences.
        loadSettings();

        // 存货设置
        mPresenter.loadInventorySettings();
    }

    @Override
    protected void setListener() {
        super.setListener();

        detailCb.setOnCheckedChangeListener(this);
        shipmentCb.setOnCheckedChangeListener(this);
        purchaseCb.setOnCheckedChangeListener(this);
        autoConnectPrinterCb.setOnCheckedChangeListener(this);
        negativeShipCb.setOnCheckedChangeListener(this);
        autoHandleOrderCb.setOnClickListener(this);
    }

    /**
     * Uses two separate if checks rather than else-if, so one presenter implementing both
     * interfaces fills both fields.
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IBookSettingsPresenter) {
            this.mPresenter = (IBookSettingsPresenter) presenter;
        }
        if (presenter instanceof IBookPresenter) {
            this.bookPresenter = (IBookPresenter) presenter;
        }
    }

    // 加载设置值
    private void loadSettings() {
        // 详情
        boolean manifestDetailCanPrint = AppPreferences.isKeyManifestDetailCanPrint();
        detailCb.setChecked(manifestDetailCanPrint);
        // 发货
        boolean shipmentCanPrint = AppPreferences.isKeyShipmentCanPrint();
        shipmentCb.setChecked(shipmentCanPrint);
        // 进货
        boolean purchaseCanPrint = AppPreferences.isKeyPurchaseCanPrint();
        purchaseCb.setChecked(purchaseCanPrint);
        // 自动连接打印机
        boolean autoConnectPrinter = AppPreferences.isAutoConnectPrinter();
        // The box is left unchanged when autoConnectPrinterRl is GONE. (isShown is false for every
        // view during onCreate, before the window is attached, so the row's visibility is read.)
        if(autoConnectPrinterRl.getVisibility() == View.VISIBLE){
            autoConnectPrinterCb.setChecked(autoConnectPrinter);
        }
    }

    /**
     * Routes by view id. The four print-related boxes write AppPreferences directly, while the
     * negative-ship box goes through the presenter; any other id does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int viewId = compoundButton.getId();
        if (viewId == R.id.device_manifest_detail_cb) {
            AppPreferences.setKeyManifestDetailCanPrint(isChecked);
        } else if (viewId == R.id.device_manifest_shipment_cb) {
            AppPreferences.setKeyShipmentCanPrint(isChecked);
        } else if (viewId == R.id.device_manifest_purchase_cb) {
            AppPreferences.setKeyPurchaseCanPrint(isChecked);
        } else if (viewId == R.id.auto_connect_printer_cb) {
            AppPreferences.setKeyAutoConnectPrinter(isChecked);
        } else if (viewId == R.id.inventory_setting_negative_ship_cb) {
            mPresenter.updateNegativeInventorySetting(isChecked);
        }
    }

    /**
     * The checkbox has already toggled when onClick runs, so isChecked is the value the user asked
     * for. The loading dialog stays open until setRefreshing or setEmptyState closes it.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.auto_handle_order_cb) {
            loadingDialog = LoadingDialogs.createDialog(mContext);
            BookService.startSetAutoReceive(mContext,autoHandleOrderCb.isChecked());
        }
    }

    /**
     * Closes the loading dialog and sets the box to the default value reported back.
     */
    @Override
    public void setEmptyState(boolean isDefAuto) {
        DialogUtils.dismissDialog(loadingDialog);
        autoHandleOrderCb.setChecked(isDefAuto);
    }

    /**
     * Shows the message only when it is non-empty.
     */
    @Override
    public void showBookNameError(String errorMsg) {
        if (StringUtils.isNotEmpty(errorMsg)) {
            ToastUtils.showToast(mContext, errorMsg);
        }
    }

    /**
     * Sets the negative-inventory box from the loaded book's flag.
     */
    @Override
    public void showBookDetails(BookInfo bookInfo) {
        negativeShipCb.setChecked(bookInfo.enableNegativeInventory);
    }

    @Override
    public void setSaveEnabled(boolean isAutoReceive) {
        autoHandleOrderCb.setChecked(isAutoReceive);
    }

    /**
     * On failure the box is flipped back to undo the user's tap; a tap from off to on that fails
     * ends with the box off again. Because the box uses a click listener, this flip does not send
     * another update.
     */
    @Override
    public void setRefreshing(boolean isSuccess) {
        DialogUtils.dismissDialog(loadingDialog);
        if (isSuccess) {
            ToastUtils.showToast(mContext, "更新成功");
        } else {
            ToastUtils.showToast(mContext, "更新失败");
            boolean autoHandleOrder = autoHandleOrderCb.isChecked();
            autoHandleOrderCb.setChecked(!autoHandleOrder);
        }
    }

    /**
     * This method and setCancelEnabled have no effect on this screen.
     */
    @Override
    public void setSubmitEnabled(boolean enabled) {

    }

    @Override
    public void setCancelEnabled(boolean enabled) {

    }
}
