/*
 * Form for opening a small shop. It collects a name, business hours from a TimeRangePicker,
 * province, city and district from an AreaPicker, a street from a StreetPicker, and typed detail,
 * manager and phone fields. onCreate starts a chain of address requests: each level's result
 * passed to showAddresses fills the area picker and requests the next level for its first entry,
 * until streets reach the street picker. submit checks every field, shows a loading dialog and
 * hands an OpenSmallShopParamBean to the presenter. The presenter answers through showLoading,
 * which runs the success path, or through showErrorMessage.
 */
package com.melvaren.app.ui.shop;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.shop.AddressListView;
import com.melvaren.app.presenter.smallshop.ISmallShopPresenter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.AreaPicker;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.StreetPicker;
import com.melvaren.app.widget.picker.TimeRangePicker;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.bean.AddressBean;
import com.melvaren.useragent.bean.OpenSmallShopParamBean;

import java.util.List;

public class OpenSmallShopActivity extends BaseActivity implements View.OnClickListener,
        AddressListView,
        AreaPicker.OnAreaSelectListener,
        TimeRangePicker.OnTimeSelectListener,
        StreetPicker.OnStreetSelectListener {

    private EditText nameEt;

    private TextView timeTv;

    private TextView areaTv;

    private TextView streetTv;

    private EditText detailEt;

    private EditText managerEt;

    private EditText phoneEt;

    private TextView openTv;

    /**
     * Formatted opening and closing times, set only by onTimeSelected; submit rejects the form
     * while either is empty.
     */
    private String startTime;
    private String endTime;

    /** 省 */
    private AddressBean province;
    /** 市 */
    private AddressBean city;
    /** 区 */
    private AddressBean district;
    /** 街道 */
    private AddressBean street;

    /** 根布局 */
    private View rootView;

    /** 时间选择器 */
    private TimeRangePicker timePicker;
    /** 区域选择器 */
    private AreaPicker areaPicker;
    /** 街道选择器 */
    private StreetPicker streetPicker;

    /**
     * Created in submit and dismissed on success, on error and in onDestroy.
     */
    private Dialog loadingDialog;
    /** 业务实现 */
    protected ISmallShopPresenter presenter;

    /**
     * 开启页面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OpenSmallShopActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        rootView = findViewById(R.id.small_shop_root_view);
        nameEt = (EditText) findViewById(R.id.small_shop_name_et);
        timeTv = (TextView) findViewById(R.id.small_shop_choose_time_tv);
        areaTv = (TextView) findViewById(R.id.small_shop_choose_area_tv);
        streetTv = (TextView) findViewById(R.id.small_shop_choose_street_tv);
        detailEt = (EditText) findViewById(R.id.small_shop_detail_et);
        managerEt = (EditText) findViewById(R.id.small_shop_manager_et);
        phoneEt = (EditText) findViewById(R.id.small_shop_phone_et);
        openTv = (TextView) findViewById(R.id.open_small_shop_tv);
    }

    @Override
    protected String getPageId() {
        return "开通小卖铺";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("开通小卖铺");

        openTv.setOnTouchListener(new ButtonTouchListener());

        // The pickers are built here, so setListener, which registers on them, must run after
        // initWidget.
        timePicker = new TimeRangePicker(mContext, this);
        areaPicker = new AreaPicker(mContext);
        streetPicker = new StreetPicker(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shop);
        findWidget();
        initWidget();
        setListener();
        // Starts the address chain at the province level with an empty id; this call goes straight
        // to the presenter, so requestAreaInfo's empty-id check does not apply to it.
        presenter.getAreaInfo(1000, "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.small_shop_choose_time_tv) {
            timePicker.show(rootView);
        } else if (id == R.id.small_shop_choose_area_tv) {
            areaPicker.show(rootView);
        } else if (id == R.id.small_shop_choose_street_tv) {
            // Streets are chosen within a district, so the street picker waits until one is set.
            if (district == null) {
                ToastUtils.showToast(mContext, "请先选择省市区");
            } else {
                streetPicker.show(rootView);
            }
        } else if (id == R.id.open_small_shop_tv) {
            submit();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog does not outlive the window.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();
        timeTv.setOnClickListener(this);
        areaTv.setOnClickListener(this);
        streetTv.setOnClickListener(this);
        areaPicker.setOnAreaSelectListener(this);
        streetPicker.setOnStreetSelectListener(this);
        openTv.setOnClickListener(this);
    }

    /**
     * Checks the fields in form order and stops at the first gap with a toast; the dialog and the
     * request only start once every check passes.
     */
    private void submit() {
        // 店铺名称
        String name = nameEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(mContext, "请填写店铺名称");
            return;
        }
        // 营业时间
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            ToastUtils.showToast(mContext, "请选择营业时间");
            return;
        }
        // 地址信息
        if (province == null || city == null || district == null || street == null) {
            ToastUtils.showToast(mContext, "请设置地址信息");
            return;
        }

        String detail = detailEt.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            ToastUtils.showToast(mContext, "请填写详细地址");
            return;
        }

        String manager = managerEt.getText().toString();
        if (TextUtils.isEmpty(manager)) {
            ToastUtils.showToast(mContext, "请填写负责人");
            return;
        }

        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(mContext, "请填写手机号");
            return;
        }
        // 申请开通
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在开通");
        // Both the id and the name are sent for each address level.
        OpenSmallShopParamBean param = new OpenSmallShopParamBean(name, startTime, endTime, province.id, province.name, city.id, city.name,
                district.id, district.name, street.id, street.name, detail, manager, phone);

        presenter.openSmallShop(param);
    }

    @Override
    public void requestAreaInfo(int requestType, String id) {
        // An empty id is dropped, so no request goes out.
        if (!TextUtils.isEmpty(id)) {
            presenter.getAreaInfo(requestType, id);
        }
    }

    @Override
    public void showAddresses(int requestType, List<AddressBean> addressList) {
        // An empty list at any level shows the failure toast and ends the chain.
        if (addressList.size() > 0) {
            // 1000 省, 2000 市, 3000 区, 4000 街道; 每级加载完后请求下一级
            if (requestType == 1000) {
                // Each loaded level requests the next one for its first entry, so after provinces
                // the chain fetches the first province's cities, then the first city's districts,
                // then the first district's streets.
                presenter.getAreaInfo(2000, addressList.get(0).id);
                areaPicker.showAddresses(requestType, addressList);
            } else if (requestType == 2000) {
                presenter.getAreaInfo(3000, addressList.get(0).id);
                areaPicker.showAddresses(requestType, addressList);
            } else if (requestType == 3000) {
                presenter.getAreaInfo(4000, addressList.get(0).id);
                areaPicker.showAddresses(requestType, addressList);
            } else if (requestType == 4000) {
                // Streets are the last level; they only feed the street picker and request nothing
                // further.
                streetPicker.showStreets(addressList);
            }
        } else {
            ToastUtils.showToast(mContext, "获取地址信息失败");
        }
    }

    @Override
    public void onTimeSelected(int beginMillis, int endMillis, int beginHour,
                               int beginMin, int endHour, int endMin) {
        // Only the first two arguments are used. beginMillis gives the opening time and endMillis
        // the closing time, each divided by 1000 and then passed to DateUtils.formatHourMinute.
        this.startTime = DateUtils.formatHourMinute(beginMillis / 1000);
        this.endTime = DateUtils.formatHourMinute(endMillis / 1000);
        // The label joins the two formatted times with "至".
        timeTv.setText(this.startTime.concat("至").concat(this.endTime));
    }

    @Override
    public void onAreaSelected(AddressBean province, AddressBean city, AddressBean district) {
        // Choosing a different district clears the street picked for the old one; picking the same
        // district again, or picking one for the first time, leaves the street as it is.
        if (this.district != null) {
            if (!this.district.id.equals(district.id)) {
                this.street = null;
                streetTv.setText("");
            }
        }

        this.province = province;
        this.city = city;
        this.district = district;
        // The three names are joined with no separator.
        areaTv.setText(province.name + city.name + district.name);
    }

    @Override
    public void onStreetSelected(AddressBean address) {
        this.street = address;
        streetTv.setText(address.name);
    }

    /**
     * Despite its name, this runs the success path: it dismisses the dialog, shows a confirmation,
     * opens the QR page and closes the form.
     */
    @Override
    public void showLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(mContext, "开通成功");
        SmallShopQrActivity.launch(mContext);
        finish();
    }

    @Override
    public void showErrorMessage(String msg) {
        // The form stays open with its values, so the user can correct them and submit again.
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showToast(mContext, msg);
    }
}
