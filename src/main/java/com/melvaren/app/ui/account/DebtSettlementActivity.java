/*
 * Settles a contact's outstanding debt across a list of manifests. start puts the debt type,
 * contact, manifests and a flag into the Intent; onCreate reads them, shows the contact and the
 * summed amount, embeds ChoosePaymentWayFragment with the debt type as its manifest type, and
 * binds ManifestOperateService. When the service connects, the manifests become ManifestARAP
 * entries that are handed to the service and then to the settlement presenter. The pay button
 * opens the payment panel, and the chosen way starts cash payment or a QR scan whose result leads
 * on to WxSettlementActivity. The activity returns RESULT_OK and closes when the local
 * action.manifestARAPFinished broadcast arrives.
 */
package com.melvaren.app.ui.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ErrorView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.ISettlementPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.resource.main.R;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.ui.pay.MSPayScanActivity;
import com.melvaren.app.ui.pay.WxSettlementActivity;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestARAP;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 债务结算页面.
 */
public class DebtSettlementActivity extends BaseActivity implements View.OnClickListener, ErrorView {

    /**
     * 打开结算页面所需的数据.
     */
    public static void start(Activity activity, int requestCode, int debtType, Contacts counterParty,
                             ArrayList<Manifest> manifests, boolean payDebtEnable) {
        // These extra keys must match the ones read in onCreate; the result comes back to the
        // caller's onActivityResult under requestCode.
        Intent intent = new Intent(activity, DebtSettlementActivity.class);
        intent.putExtra("debt_type", debtType);
        intent.putExtra("counter_party", counterParty);
        intent.putExtra("extra.payDebtEnable", payDebtEnable);
        intent.putParcelableArrayListExtra("manifest", manifests);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 欠款类型 */
    private int debtType;

    /** 欠款联系人 */
    private Contacts counterParty;

    /** 欠款单据 */
    private ArrayList<Manifest> manifests;


    /**
     * Decides which CashPayActivity entry a cash selection uses; it is false when the extra is
     * missing.
     */
    private boolean payDebtEnable;
    /** 联系人头像 */
    private CircleDrawableTextView avatarView;

    /** 联系人名称 */
    private TextView nameTv;
    /** 联系人地址 */
    private TextView addressTv;
    /** 联系人欠款 */
    private MoneyTextView amountTv;
    /** 联系人欠款标题 */
    private TextView amountTitleTv;

    /** 确定按钮 */
    private TextView payButton;

    /** 支付方式容器 */
    private View modeContainer;

    /** 支付方式选择界面 */
    private ChoosePaymentWayFragment payWayFragment;

    /** 结算服务 */
    private ManifestOperateService operateService;
    /** 结算presenter */
    private ISettlementPresenter settlementPresenter;


    @Override
    public void addPresenter(IPresenter presenter) {
        // Keeps a typed reference; onServiceConnected calls init on it, so it must be set before
        // the service connects.
        super.addPresenter(presenter);
        if (presenter instanceof ISettlementPresenter) {
            settlementPresenter = (ISettlementPresenter) presenter;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate, which lets addPresenter fill
        // settlementPresenter early.
        PresenterBinder.createPresenters(this, ISettlementPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_debt_transaction);
        Intent intent = getIntent();
        // -1 marks a missing debt type, and a missing type, contact or manifest list leads to
        // finish.
        debtType = intent.getIntExtra("debt_type", -1);
        counterParty = intent.getParcelableExtra("counter_party");
        manifests = intent.getParcelableArrayListExtra("manifest");
        payDebtEnable = intent.getBooleanExtra("extra.payDebtEnable", false);
        if (debtType == -1 || counterParty == null || manifests == null) {
            finish();
        }

        // The order matters. findWidget binds views, initWidget creates payWayFragment, and
        // setListener uses that fragment.
        findWidget();
        initWidget();
        setListener();

        // BIND_AUTO_CREATE creates the service if it is not already running. A false return means
        // no binding was made, so the activity closes. onDestroy undoes the bind.
        if (!mContext.bindService(ManifestOperateService.createIntent(mContext), serviceConnection, Context.BIND_AUTO_CREATE)) {
            finish();
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        avatarView = (CircleDrawableTextView) findViewById(R.id.debt_info_avatar_view);
        nameTv = (TextView) findViewById(R.id.debt_info_name_tv);
        addressTv = (TextView) findViewById(R.id.debt_info_address_tv);
        amountTv = (MoneyTextView) findViewById(R.id.debt_info_amount_tv);
        amountTitleTv = (TextView) findViewById(R.id.debt_info_amount_title_tv);
        payButton = (TextView) findViewById(R.id.debt_transaction_pay_btn);
        modeContainer = findViewById(R.id.debt_transaction_mode_container);
    }

    @Override
    protected String getPageId() {
        return "债务结算-收款付款";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Debt type 0 uses the paying wording and any other value uses the receiving wording;
        // onClick follows the same rule for the panel description.
        if (debtType == 0) {
            setTitle("付款");
            amountTitleTv.setText("应付金额");
        } else {
            setTitle("收款");
            amountTitleTv.setText("应收金额");
        }

        showContactName(counterParty);
        showContactInfo(counterParty);
        // TextUtils.isEmpty treats null and "" alike, so either hides the address row.
        if (!TextUtils.isEmpty(counterParty.getCompanyAddress())) {
            addressTv.setText(counterParty.getCompanyAddress());
        } else {
            addressTv.setVisibility(View.GONE);
        }

        // The total is the sum of what each manifest still owes. For example, manifests of 30.5 and
        // 20 give 50.5, and an empty list gives 0.
        double amount = 0;
        for (Manifest manifest : manifests) {
            amount += manifest.getArapAmount();
        }
        amountTv.setAmount(amount);


        // debtType doubles as the fragment's manifest type, so its value picks the setupPayWays
        // branch; for 0, WeChat, Alipay and stored value start disabled and no bind-info query is
        // made.
        payWayFragment = ChoosePaymentWayFragment.newInstance(debtType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.debt_transaction_mode_container, payWayFragment);
        // commit schedules the transaction rather than running it now. setListener only stores a
        // field on the fragment, which works before the fragment's view exists. The view setters
        // in onClick run later, on a user press.
        transaction.commit();
    }

    @Override
    protected void setListener() {
        payButton.setOnClickListener(this);
        payWayFragment.setPayWayListener(payWayListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one both WeChat and Alipay scans use. The scanned code goes to
        // WxSettlementActivity for either channel, and tradeType is 1 when the extra is absent.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String payCode = data.getStringExtra("extra.qrCode");
            int tradeType = data.getIntExtra("extra.tradeType", 1);
            WxSettlementActivity.start(mContext, payCode, tradeType);
        }
    }

    /**
     * 在头像上展示联系人名称.
     */
    private void showContactName(Contacts counterParty) {
        String name = counterParty.getName();
        avatarView.setText(name);
    }

    /**
     * 展示联系人信息.
     */
    private void showContactInfo(Contacts counterParty) {
        String info;
        // Without a name, the contact's uuid is shown. Otherwise the name is shown, with the phone
        // appended when present; for example, name "Shop" and phone "555" give "Shop/555".
        if (TextUtils.isEmpty(counterParty.getName())) {
            info = counterParty.getUuid();
        } else {
            info = counterParty.getName();
            if (!TextUtils.isEmpty(counterParty.getPhone())) {
                info += "/" + counterParty.getPhone();
            }
        }
        nameTv.setText(info);
    }

    /**
     * 将Manifest数组构造为ManifestARAP数组.
     */
    private ManifestARAP[] toManifestARAPs(@NonNull List<Manifest> manifests) {
        // Each entry has both its real-pay amount and its ARAP amount set to what the manifest still
        // owes. The output array has the same order and length as the list.
        int len = manifests.size();
        ManifestARAP[] manifestARAPS = new ManifestARAP[len];
        for (int i = 0; i < len; i++) {
            Manifest manifest = manifests.get(i);
            manifestARAPS[i] = new ManifestARAP();
            manifestARAPS[i].setManifestID(manifest.getId());
            manifestARAPS[i].setManifestType(manifest.getType());
            manifestARAPS[i].setManifestRealPayAmount(manifest.getArapAmount());
            manifestARAPS[i].manifestARAPAmount = manifest.getArapAmount();
        }
        return manifestARAPS;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Each press re-applies the panel state: the description matches the debt type, the close
        // button and shadow are shown, the back button is hidden, and credit is disabled.
        if (viewID == R.id.debt_transaction_pay_btn) {
            modeContainer.setVisibility(View.VISIBLE);
            if (debtType == 0) {
                payWayFragment.setDescription("选择支付方式");
            } else {
                payWayFragment.setDescription("选择收款方式");
            }
            payWayFragment.setCloseVisibility(View.VISIBLE);
            payWayFragment.setShadowVisibility(View.VISIBLE);
            payWayFragment.setBackVisibility(View.GONE);
            payWayFragment.setPayWayEnabled(500, false);
            // With more than one manifest, disableOnlinePayWays disables WeChat and Alipay.
            if (manifests.size() > 1) {
                payWayFragment.disableOnlinePayWays();
            }
        }
    }

    @Override
    public void showRetry() {

    }

    @Override
    protected Set<String> registerLocalReceivers() {
        // Adds the finish action to the base set so that onLocalReceive receives it.
        Set<String> receiverActions = super.registerLocalReceivers();
        receiverActions.add("action.manifestARAPFinished");
        return receiverActions;
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        String action = intent.getAction();
        // Signals success to the caller of start through onActivityResult, then closes.
        if ("action.manifestARAPFinished".equals(action)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 支付方式选择回调接口.
     */
    private ChoosePaymentWayFragment.PayWayListener payWayListener = new ChoosePaymentWayFragment.PayWayListener() {
        @Override
        public void onPayWaySelected(int payWay) {
            //现金
            if (payWay == 100) {
                // The cash entry point depends on payDebtEnable.
                if (payDebtEnable) {
                    CashPayActivity.startForRequestCode(mContext);
                } else {
                    CashPayActivity.start(mContext);
                }
            }
            //微信
            else if (payWay == 200) {
                // WeChat and Alipay both use request code 100 and differ only in the last argument
                // (1 or 0). Codes 300, 400 and 500 start nothing here.
                MSPayScanActivity.startForResult(DebtSettlementActivity.this, 100, 1);
            }
            //支付宝
            else if (payWay == 600) {
                MSPayScanActivity.startForResult(DebtSettlementActivity.this, 100, 0);
            }
        }

        @Override
        public void onPayWayDismissed() {
            // Only the container is hidden; the fragment stays attached and keeps its option
            // states for the next press.
            modeContainer.setVisibility(View.GONE);
        }
    };

    /**
     * 结算服务连接.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            operateService = ((ManifestOperateService.ManifestOperateBinder) service).getService();
            if (operateService == null) {
                finish();
            }
            // The service is initialized with the debt type, contact uuid and entries before
            // presenter.init receives it, so the presenter starts from initialized settlement
            // data.
            ManifestARAP[] manifestARAPS = toManifestARAPs(manifests);
            //初始化单据AP数据
            operateService.initManifestARAP(debtType, counterParty.getUuid(), manifestARAPS);
            settlementPresenter.init(operateService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the service reference after an unexpected disconnect.
            operateService = null;
        }
    };

}
