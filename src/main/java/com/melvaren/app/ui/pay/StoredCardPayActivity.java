package com.melvaren.app.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.pay.PayStoredCardView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.IPayStoredCardPresenter;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.ui.res.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;

/**
 * 储值卡支付: 结账时选的会员或输入会员手机号, 按会员的储值卡折扣收款, 从卡余额中扣除.
 */
public class StoredCardPayActivity extends BaseActivity implements View.OnClickListener, ManifestServiceView,
        PayStoredCardView, StoredValueView {

    private EditText phoneEt;
    private TextView nameTv;
    private MoneyTextView balanceTv;
    private MoneyTextView amountTv;
    private TextView discountTv;

    private IServicePresenter servicePresenter;
    private IPayStoredCardPresenter payStoredCardPresenter;
    private ICardBalancePresenter cardBalancePresenter;

    private String contactUuid = "";
    private double balance;
    private double amount;

    public static void start(Context context) {
        context.startActivity(new Intent(context, StoredCardPayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IServicePresenter.class, IPayStoredCardPresenter.class,
                ICardBalancePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stored_card_pay);
        findWidget();
        initWidget();
        setListener();
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        phoneEt = (EditText) findViewById(R.id.stored_card_pay_phone_et);
        nameTv = (TextView) findViewById(R.id.stored_card_pay_name_tv);
        balanceTv = (MoneyTextView) findViewById(R.id.stored_card_pay_balance_tv);
        amountTv = (MoneyTextView) findViewById(R.id.stored_card_pay_amount_tv);
        discountTv = (TextView) findViewById(R.id.stored_card_pay_discount_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("储值卡支付");
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.stored_card_pay_ok_btn).setOnClickListener(this);
        phoneEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 输入满11位手机号时查找会员
                if (payStoredCardPresenter != null) {
                    payStoredCardPresenter.searchContacts(s.toString().trim(), "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stored_card_pay_ok_btn) {
            payStoredCardPresenter.payStoredCard(amount, balance);
        }
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        payStoredCardPresenter.initService(service);
    }

    @Override
    public void showContacts(Contacts contacts) {
        String uuid = contacts == null || TextUtils.isEmpty(contacts.getUuid()) ? "" : contacts.getUuid();
        if (uuid.equals(contactUuid)) {
            return;
        }
        contactUuid = uuid;
        balance = 0;
        balanceTv.setAmount(0);
        if (uuid.isEmpty()) {
            nameTv.setText("");
            discountTv.setText("");
            return;
        }
        nameTv.setText(contacts.getName());
        if (TextUtils.isEmpty(phoneEt.getText()) && !TextUtils.isEmpty(contacts.getPhone())) {
            phoneEt.setText(contacts.getPhone());
        }
        discountTv.setText(contacts.cardDiscount == 1 ? "无折扣" : contacts.cardDiscount * 10 + "折");
        // 按会员的储值卡折扣结账, 查询卡余额
        payStoredCardPresenter.changeDiscount();
        cardBalancePresenter.queryStoredValueCardBalance(uuid);
    }

    @Override
    public void showPrice(double total, Contacts contacts) {
        // 合计按会员的储值卡折扣收取
        double discount = contacts == null || TextUtils.isEmpty(contacts.getUuid()) ? 1 : contacts.cardDiscount;
        amount = Math.round(total * discount * 100) / 100.0;
        amountTv.setAmount(amount);
    }

    @Override
    public void showBalance(double balance) {
        this.balance = balance;
        balanceTv.setAmount(balance);
    }

    @Override
    public void showStoredValueBalances(List<StoredValueCardBalance> list) {
    }

    @Override
    public void showNoContacts() {
        ToastUtils.show(mContext, "请输入会员手机号");
    }

    @Override
    public void showBalanceNotEnough() {
        ToastUtils.show(mContext, "储值卡余额不足");
    }

    @Override
    public void onManifestSaved(Manifest manifest) {
        if (manifest != null) {
            ToastUtils.show(mContext, "收款成功");
            finish();
        } else {
            ToastUtils.show(mContext, "保存货单失败");
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IPayStoredCardPresenter) {
            payStoredCardPresenter = (IPayStoredCardPresenter) presenter;
        } else if (presenter instanceof ICardBalancePresenter) {
            cardBalancePresenter = (ICardBalancePresenter) presenter;
        }
    }

    @Override
    protected String getPageId() {
        return "储值卡支付";
    }
}
