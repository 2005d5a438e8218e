package com.melvaren.app.ui.pay;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.pay.WxPayView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.IWxPayPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 用顾客的付款码收款(刷卡支付), 成功后保存货单并打印.
 * extra.payCode 付款码, extra.tradeType 1 微信 0 支付宝.
 */
public class WxSettlementActivity extends BaseActivity implements WxPayView {

    private IWxPayPresenter wxPayPresenter;
    private MoneyTextView amountTv;
    private TextView statusTv;
    private Dialog loadingDialog;
    private String payCode;
    private boolean payStarted;

    public static void start(Context context, String payCode, int tradeType) {
        Intent intent = new Intent(context, WxSettlementActivity.class);
        intent.putExtra("extra.payCode", payCode);
        intent.putExtra("extra.tradeType", tradeType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IWxPayPresenter.class);
        super.onCreate(savedInstanceState);
        payCode = getIntent().getStringExtra("extra.payCode");
        setContentView(R.layout.activity_wx_settlement);
        findWidget();
        initWidget();
        wxPayPresenter.init();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        amountTv = (MoneyTextView) findViewById(R.id.wx_settlement_amount_tv);
        statusTv = (TextView) findViewById(R.id.wx_settlement_status_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle(getIntent().getIntExtra("extra.tradeType", 1) == 1 ? "微信收款" : "支付宝收款");
        statusTv.setText("正在收款");
    }

    /** 货单金额到达后发起一次收款 */
    @Override
    public void showPrice(double total) {
        amountTv.setAmount(total);
        if (!payStarted) {
            payStarted = true;
            wxPayPresenter.payWx(payCode);
        }
    }

    @Override
    public void onPayStarted() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在收款");
    }

    @Override
    public void onPayResult(boolean result, String desc) {
        if (result) {
            statusTv.setText("收款成功, 正在保存");
        } else {
            DialogUtils.dismissDialog(loadingDialog);
            statusTv.setText(TextUtils.isEmpty(desc) ? "收款失败" : desc);
            ToastUtils.show(mContext, TextUtils.isEmpty(desc) ? "收款失败" : desc);
        }
    }

    @Override
    public void onManifestSaved(Manifest manifest) {
        DialogUtils.dismissDialog(loadingDialog);
        if (manifest != null) {
            ToastUtils.show(mContext, "收款成功");
            finish();
        } else {
            statusTv.setText("货单保存失败");
        }
    }

    @Override
    public void onArapFinished() {
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.show(mContext, "收款成功");
        finish();
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IWxPayPresenter) {
            wxPayPresenter = (IWxPayPresenter) presenter;
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "刷卡收款";
    }
}
