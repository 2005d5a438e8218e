/*
 * Collects a store's name and address as part of a guided setup and submits them. The address
 * comes from a location lookup through storeInfoPresenter, which calls onAddressLoaded with
 * coordinates, or the user types it when registerForTakeOut is off. Changes to either field update
 * the finish button, directly and through a 200 ms delayed message on handler. On finish, the
 * take-out flag chooses between bookPresenter.register with the address, coordinates and name, and
 * submitStoreInfo, which uploads the location and then calls updateBookInfo. The presenters report
 * back through showLoading/hideLoading, showError, setCancelEnabled and onSubmitSuccess, and the
 * last opens MainActivity and finishes with RESULT_OK.
 */
package com.melvaren.app.ui.guidepage;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.MapView;
import com.melvaren.app.callback.takeout.OptionView;
import com.melvaren.app.callback.store.StoreInfoView;
import com.melvaren.app.presenter.ILocationPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.guidepage.IStoreInfoPresenter;
import com.melvaren.app.presenter.takeout.IBookPresenter;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;

/**
 * 填写门店信息
 */
public class GuideStoreInfoActivity
        extends BaseActivity
        implements TextWatcher,
        View.OnClickListener,
        StoreInfoView,
        OptionView,
        MapView
{

    //门店名称
    private EditText nameEditText;
    //门店类型名称
    private TextView storeTypeNameTextView;
    //地址
    private EditText addressEditText;
    //获取地址视图
    private View getAddressView;
    //完成按钮
    private Button finishButton;

    //ProgressDialog
    private Dialog progressDialog;

    //Presenter
    private IStoreInfoPresenter storeInfoPresenter;
    /**
     * Each presenter field is set only in addPresenter, matched by runtime type.
     */
    private ILocationPresenter locationPresenter;
    private IBookPresenter bookPresenter;

    //经纬度信息
    private double longitude;
    /**
     * Both coordinates stay 0.0 until onAddressLoaded runs, so a take-out registration before any
     * lookup sends "0.0" for each.
     */
    private double latitude;

    /**
     * Both flags come from boolean resources in initWidget, so they are fixed for the build rather
     * than chosen by the user.
     */
    private boolean registerForTakeOut;
    private boolean needCheckGps;

    /**
     * 事件延迟处理(防抖动)
     */
    private Handler handler = new Handler() {
        // Runs on the main looper, because the Handler is created during activity construction.
        // Every message it receives re-checks the finish button.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateFinishButtonState();
        }
    };

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void showLoading(String msg) {
        progressDialog = LoadingDialogs.createDialog(mContext, msg);
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(progressDialog);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        //do nothing
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // The first matching instanceof branch decides which field a presenter is stored in.
        if (presenter instanceof IStoreInfoPresenter) {
            storeInfoPresenter = ((IStoreInfoPresenter) presenter);
        } else if (presenter instanceof ILocationPresenter) {
            locationPresenter = ((ILocationPresenter) presenter);
        } else if (presenter instanceof IBookPresenter) {
            bookPresenter = ((IBookPresenter) presenter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //将所有Presenter一次性加载
        PresenterBinder.createPresenters(this, IStoreInfoPresenter.class, ILocationPresenter.class, IBookPresenter.class);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_store_info);
        findWidget();
        initWidget();
        setListener();
    }


    @Override
    protected String getPageId() {
        return "";
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed message, so updateFinishButtonState does not run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        storeTypeNameTextView = (TextView) this.findViewById(R.id.guide_info_store_type_name_tv);
        nameEditText = (EditText) this.findViewById(R.id.guide_info_name_et);
        addressEditText = (EditText) this.findViewById(R.id.guide_info_input_address_et);
        getAddressView = this.findViewById(R.id.guide_info_get_address_view);
        finishButton = (Button) this.findViewById(R.id.guide_info_finish_bt);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        Resources resources = getResources();
        registerForTakeOut = resources.getBoolean(R.bool.regist_for_take_out);
        needCheckGps = resources.getBoolean(R.bool.need_check_gps_setting);

        if (registerForTakeOut) {
            // Turning off touch focus stops the user from typing an address, so it comes only from
            // the location lookup; setText still fills it.
            addressEditText.setFocusableInTouchMode(false);
        }

        // initWidget runs after the presenters are requested. If no IStoreInfoPresenter was
        // attached, the book data is not loaded.
        if (storeInfoPresenter != null) {
            storeInfoPresenter.loadBookData();
        }

    }

    @Override
    protected void setListener() {
        super.setListener();
        getAddressView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        addressEditText.addTextChangedListener(this);
        nameEditText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (R.id.guide_info_get_address_view == viewId) {

            //尝试重新获取位置
            if (storeInfoPresenter != null) {

                // The permission request is made before the location attempt. needCheckGps chooses
                // between the no-argument overload and an explicit false.
                storeInfoPresenter.requestLocationPermission();

                if (needCheckGps) {
                    storeInfoPresenter.tryToGetLocation();
                } else {
                    storeInfoPresenter.tryToGetLocation(false);
                }
            }

        } else if (R.id.guide_info_finish_bt == viewId) {

            String address = addressEditText.getText().toString();

            // Only the address is checked here. An empty name is caught only when
            // updateFinishButtonState has disabled the button.
            if (TextUtils.isEmpty(address)) {

                ToastUtils.showWarning(mContext, "");

            } else {

                if (registerForTakeOut) {
                    // The address is sent untrimmed and the name trimmed, with the stored
                    // coordinates turned into strings, for example 31.2 becomes "31.2".
                    bookPresenter.register(addressEditText.getText().toString(),
                            String.valueOf(longitude),
                            String.valueOf(latitude),
                            nameEditText.getText().toString().trim());
                } else {
                    submitStoreInfo();
                }

            }

        }

    }

    /**
     * 启动本界面，以便接受结果
     */
    public static void startForResult(Activity startingActivity, int requestCode) {
        startingActivity.startActivityForResult(new Intent(startingActivity
                , GuideStoreInfoActivity.class), requestCode);
    }

    /**
     * 启动本界面
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideStoreInfoActivity.class));
    }

    @Override
    public void onAddressLoaded(String address, double latitude, double longitude) {
        // The coordinates are stored even when the address is empty, so a later registration uses
        // them while the field keeps its earlier text.
        this.latitude = latitude;
        this.longitude = longitude;

        //地址显示到文本框中
        if (!TextUtils.isEmpty(address)) {
            // An empty address leaves the field's current text, including anything the user typed,
            // untouched.
            addressEditText.setText(address);
        }

    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        //do nothing
    }

    @Override
    public void showAddress(String province, String city, String address, double longitude, double latitude) {
        //do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //延迟更新完成按钮状态
        handler.removeMessages(0);
        // Replacing a pending message keeps only one delayed update: five keystrokes 50 ms apart
        // give one update about 200 ms after the last. afterTextChanged still updates the button
        // right away on each change.
        Message message = Message.obtain(handler, 0);
        handler.sendMessageDelayed(message, 200);
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateFinishButtonState();
    }

    @Override
    public void showExitDialog() {
        // Confirming this dialog only finishes the activity, with no result set.
        DialogUtils.showMessageWithListener(mContext, "", "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    public void showStoreType(String storeTypeName) {
        if (!TextUtils.isEmpty(storeTypeName)) {
            // The store type name is shown after a fixed prefix and only when it is non-empty;
            // otherwise the label keeps its text.
            String storeType = "" + storeTypeName;
            storeTypeNameTextView.setText(storeType);
        }
    }

    @Override
    public String getStoreName() {
        // Returns the name untrimmed, unlike the take-out register call, which trims it.
        return nameEditText.getText().toString();
    }

    @Override
    public void setSubmitEnabled(boolean isEnable) {
        //do nothing
    }

    @Override
    public String getAddress() {
        return addressEditText.getText().toString();
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToast(mContext, error);
    }

    @Override
    public void onSubmitSuccess() {
        MainActivity.start(mContext);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 提交
     */
    private void submitStoreInfo() {
        // The location is uploaded before the book info. Only storeInfoPresenter is null-checked
        // here.
        locationPresenter.uploadLocation("", false);
        if (storeInfoPresenter != null) {
            storeInfoPresenter.updateBookInfo();
        }
    }

    @Override
    public void setCancelEnabled(boolean isEnable) {

        // The presenter drives submission through this callback: true submits the store info
        // again, and false only shows a toast.
        if (isEnable) {
            submitStoreInfo();
        } else {
            ToastUtils.showToast(mContext, "");
        }

    }

    @Override
    public void promptLocationPermission() {

    }

    public void updateFinishButtonState() {

        String storeName = nameEditText.getText().toString();
        String address = addressEditText.getText().toString();

        // No trimming is done here, so a field holding only spaces counts as filled and enables
        // the button.
        if (TextUtils.isEmpty(storeName) || TextUtils.isEmpty(address)) {
            finishButton.setEnabled(false);
        } else {
            finishButton.setEnabled(true);
        }
    }
}
