package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.callback.ManifestEditView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.presenter.ICheckoutPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.contacts.RelationshipActivity;
import com.melvaren.app.ui.manifest.adapter.ManifestAdapter;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.ui.pay.CreditPayActivity;
import com.melvaren.app.ui.pay.MSPayScanActivity;
import com.melvaren.app.ui.pay.StoredCardPayActivity;
import com.melvaren.app.ui.pay.ThirdPartyPayActivity;
import com.melvaren.app.ui.pay.WxSettlementActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 结账页: 显示货单合计, 录入折扣 (0.9 为九折), 抹零, 选择客户/供应商, 挂单, 选择支付方式.
 * 货单在绑定的ManifestOperateService中, 支付页保存货单后本页随之关闭.
 */
public class CheckoutActivity extends BaseActivity implements View.OnClickListener, ManifestEditView,
        ManifestServiceView {

    private static final int REQUEST_CONTACT = 1;
    private static final int REQUEST_SCAN_PAY = 100;

    private IServicePresenter servicePresenter;
    private ICheckoutPresenter checkoutPresenter;

    private TextView typeTv;
    private MoneyTextView totalTv;
    private EditText discountEt;
    private CheckBox eraseCb;
    private MoneyTextView receivableTv;
    private TextView contactTv;
    private TextView remarkTv;
    private View pendingButton;
    private TextView payButton;
    private View payWayContainer;
    private ChoosePaymentWayFragment payWayFragment;
    private Dialog loadingDialog;

    private int manifestType;
    private double receivable;
    private boolean updatingDiscount;

    public static void start(Context context) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IServicePresenter.class, ICheckoutPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        findWidget();
        initWidget();
        setListener();
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        typeTv = (TextView) findViewById(R.id.checkout_type_tv);
        totalTv = (MoneyTextView) findViewById(R.id.checkout_total_tv);
        discountEt = (EditText) findViewById(R.id.checkout_discount_et);
        eraseCb = (CheckBox) findViewById(R.id.checkout_erase_cb);
        receivableTv = (MoneyTextView) findViewById(R.id.checkout_receivable_tv);
        contactTv = (TextView) findViewById(R.id.checkout_contact_tv);
        remarkTv = (TextView) findViewById(R.id.checkout_remark_tv);
        pendingButton = findViewById(R.id.checkout_pending_btn);
        payButton = (TextView) findViewById(R.id.checkout_pay_btn);
        payWayContainer = findViewById(R.id.checkout_pay_way_container);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("结账");
    }

    /** 支付方式面板随货单类型建立, 进货为付款, 其他为收款 */
    private void setupPayWays() {
        if (payWayFragment != null) {
            return;
        }
        payWayFragment = ChoosePaymentWayFragment.newInstance(manifestType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.checkout_pay_way_container, payWayFragment);
        transaction.commit();
        // 面板的控件要在设置描述前建好
        getSupportFragmentManager().executePendingTransactions();
        // 储值卡只在设置后可点 (面板自身不给它监听), 销售单可用储值卡收款
        if (manifestType == Manifest.TYPE_SHIPMENT) {
            payWayFragment.setPayWayEnabled(400, true);
        }
        payWayFragment.setPayWayListener(new ChoosePaymentWayFragment.PayWayListener() {
            @Override
            public void onPayWayDismissed() {
                payWayContainer.setVisibility(View.GONE);
            }

            @Override
            public void onPayWaySelected(int payWay) {
                payWayContainer.setVisibility(View.GONE);
                switch (payWay) {
                    case 100:
                        CashPayActivity.start(mContext);
                        break;
                    case 200:
                        MSPayScanActivity.startForResult(CheckoutActivity.this, REQUEST_SCAN_PAY, 1);
                        break;
                    case 600:
                        MSPayScanActivity.startForResult(CheckoutActivity.this, REQUEST_SCAN_PAY, 0);
                        break;
                    case 500:
                        CreditPayActivity.start(mContext);
                        break;
                    case 400:
                        StoredCardPayActivity.start(mContext);
                        break;
                    case 300:
                        ThirdPartyPayActivity.start(mContext);
                        break;
                    default:
                        ToastUtils.show(mContext, "暂不支持该支付方式");
                        break;
                }
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        contactTv.setOnClickListener(this);
        pendingButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        discountEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (updatingDiscount || checkoutPresenter == null) {
                    return;
                }
                String input = s.toString().trim();
                double discount;
                try {
                    discount = TextUtils.isEmpty(input) ? 1 : Double.parseDouble(input);
                } catch (NumberFormatException e) {
                    return;
                }
                // 改优惠会清除抹零
                eraseCb.setOnCheckedChangeListener(null);
                eraseCb.setChecked(false);
                eraseCb.setOnCheckedChangeListener(eraseListener);
                checkoutPresenter.changeManifestDiscount(discount);
            }
        });
        eraseCb.setOnCheckedChangeListener(eraseListener);
    }

    /** 抹零: 抹去应收金额的角和分 */
    private final CompoundButton.OnCheckedChangeListener eraseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                double change = Math.round((receivable - Math.floor(receivable)) * 100) / 100.0;
                checkoutPresenter.setEraseChange(change);
            } else {
                checkoutPresenter.unEraseChange();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.checkout_contact_tv) {
            if (manifestType == Manifest.TYPE_PURCHASES || manifestType == Manifest.TYPE_PURCHASES_RETURN) {
                RelationshipActivity.startSupplierSelect(this, REQUEST_CONTACT);
            } else {
                RelationshipActivity.startCustomerSelect(this, REQUEST_CONTACT);
            }
        } else if (id == R.id.checkout_pending_btn) {
            checkoutPresenter.pendingManifest();
        } else if (id == R.id.checkout_pay_btn) {
            setupPayWays();
            payWayContainer.setVisibility(View.VISIBLE);
            payWayFragment.setDescription(isPayment() ? "选择支付方式" : "选择收款方式");
        }
    }

    private boolean isPayment() {
        return manifestType == Manifest.TYPE_PURCHASES || manifestType == Manifest.TYPE_SHIPMENT_RETURN;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONTACT) {
            Contacts contacts = data.getParcelableExtra("extra.contacts");
            if (contacts != null) {
                checkoutPresenter.chooseSupplierOrCustomer(contacts);
                contactTv.setText(contacts.getName());
            }
        } else if (requestCode == REQUEST_SCAN_PAY) {
            String payCode = data.getStringExtra("extra.qrCode");
            int tradeType = data.getIntExtra("extra.tradeType", 1);
            WxSettlementActivity.start(mContext, payCode, tradeType);
        }
    }

    @Override
    public void bindService(@NonNull ManifestOperateService manifestOperateService) {
        checkoutPresenter.init(manifestOperateService);
    }

    @Override
    public void showManifestDetail(int type, String manifestCode, long dateInMillis, String remark,
                                   String logistics, String contactName, double totalDiscount, boolean enableLogistics) {
        manifestType = type;
        setupPayWays();
        typeTv.setText(ManifestAdapter.typeName(type));
        payButton.setText(isPayment() ? "付款" : "收款");
        remarkTv.setText(TextUtils.isEmpty(remark) ? "" : remark);
        if (!TextUtils.isEmpty(contactName)) {
            contactTv.setText(contactName);
        } else {
            contactTv.setText(manifestType == Manifest.TYPE_PURCHASES ? "选择供应商" : "选择客户");
        }
        updatingDiscount = true;
        discountEt.setText(totalDiscount == 1 ? "" : String.valueOf(totalDiscount));
        updatingDiscount = false;
    }

    @Override
    public void showAmounts(double totalPrice, double totalDiscount, double paid, double change) {
        totalTv.setAmount(totalPrice);
        // 折扣是比率 (1 为不打折), 应收为服务算出的 折扣 x 合计 - 抹零
        receivable = paid;
        receivableTv.setAmount(receivable);
    }

    @Override
    public void showManifestNote(Manifest manifest, String note) {
        // 支付页保存了货单, 结账完成
        if (manifest != null) {
            finish();
        } else {
            ToastUtils.show(mContext, note);
        }
    }

    @Override
    public void showManifestStatus(Manifest manifest, boolean fromReceipt) {
        if (manifest != null) {
            ToastUtils.show(mContext, "挂单成功");
            finish();
        } else {
            ToastUtils.show(mContext, "挂单失败");
        }
    }

    @Override
    public void showLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "加载中..");
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof ICheckoutPresenter) {
            checkoutPresenter = (ICheckoutPresenter) presenter;
        }
    }

    @Override
    public void onBackPressed() {
        if (payWayContainer.getVisibility() == View.VISIBLE) {
            payWayContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "结账";
    }
}
