package com.melvaren.app.ui.pay;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.pay.MsPayView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.IMsPayPresenter;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.util.BarcodeEncoder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 微信/支付宝收款: 扫描(或输入)顾客的付款码交回调用方, 或展示收款二维码让顾客扫码并等待结果.
 * 返回 extra.qrCode 付款码, extra.tradeType 1 微信 0 支付宝.
 */
public class MSPayScanActivity extends BaseActivity implements View.OnClickListener, MsPayView {

    private static final int REQUEST_SCAN = 1;

    private IMsPayPresenter msPayPresenter;
    private int tradeType;

    private MoneyTextView amountTv;
    private EditText payCodeEt;
    private ImageView qrCodeIv;
    private TextView qrTipTv;
    private Dialog loadingDialog;
    private boolean waitingQrPay;

    public static void startForResult(Activity activity, int requestCode, int tradeType) {
        Intent intent = new Intent(activity, MSPayScanActivity.class);
        intent.putExtra("extra.tradeType", tradeType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IMsPayPresenter.class);
        super.onCreate(savedInstanceState);
        tradeType = getIntent().getIntExtra("extra.tradeType", 1);
        setContentView(R.layout.activity_ms_pay_scan);
        findWidget();
        initWidget();
        setListener();
        msPayPresenter.init();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        amountTv = (MoneyTextView) findViewById(R.id.ms_pay_amount_tv);
        payCodeEt = (EditText) findViewById(R.id.ms_pay_code_et);
        qrCodeIv = (ImageView) findViewById(R.id.ms_pay_qr_iv);
        qrTipTv = (TextView) findViewById(R.id.ms_pay_qr_tip_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle(tradeType == 1 ? "微信收款" : "支付宝收款");
        qrCodeIv.setVisibility(View.GONE);
        qrTipTv.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.ms_pay_scan_btn).setOnClickListener(this);
        findViewById(R.id.ms_pay_confirm_btn).setOnClickListener(this);
        findViewById(R.id.ms_pay_qr_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ms_pay_scan_btn) {
            ScanQRCodeActivity.startScanWithTitle(this, REQUEST_SCAN, getTitleText(), "扫描顾客的付款码");
        } else if (id == R.id.ms_pay_confirm_btn) {
            returnPayCode(payCodeEt.getText().toString().trim());
        } else if (id == R.id.ms_pay_qr_btn) {
            msPayPresenter.qrCodePay(tradeType == 1 ? IMsPayPresenter.TRADE_TYPE_WECHAT : IMsPayPresenter.TRADE_TYPE_ALI);
        }
    }

    private String getTitleText() {
        return tradeType == 1 ? "微信收款" : "支付宝收款";
    }

    private void returnPayCode(String payCode) {
        if (TextUtils.isEmpty(payCode)) {
            ToastUtils.show(mContext, "请输入或扫描付款码");
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra.qrCode", payCode);
        data.putExtra("extra.tradeType", tradeType);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            returnPayCode(data.getStringExtra("extra.qrCode"));
        }
    }

    @Override
    public void showAmount(double totalAmount) {
        amountTv.setAmount(totalAmount);
    }

    @Override
    public void showPaying() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在生成收款码");
    }

    @Override
    public void showQrCodeResult(boolean result, String qrCode, String resultDesc) {
        DialogUtils.dismissDialog(loadingDialog);
        if (!result || TextUtils.isEmpty(qrCode)) {
            ToastUtils.show(mContext, TextUtils.isEmpty(resultDesc) ? "生成收款码失败" : resultDesc);
            return;
        }
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        try {
            Bitmap bitmap = BarcodeEncoder.encodeBitmap(qrCode, size, size);
            qrCodeIv.setImageBitmap(bitmap);
            qrCodeIv.setVisibility(View.VISIBLE);
            qrTipTv.setVisibility(View.VISIBLE);
            qrTipTv.setText("请顾客扫码付款, 正在等待支付结果");
            waitingQrPay = true;
        } catch (WriterException e) {
            ToastUtils.show(mContext, "二维码生成失败");
        }
    }

    @Override
    public void showScanResult(boolean result, String resultDesc) {
        DialogUtils.dismissDialog(loadingDialog);
        if (!result && !TextUtils.isEmpty(resultDesc)) {
            ToastUtils.show(mContext, resultDesc);
        }
    }

    @Override
    public void showAddedManifest(Manifest result) {
        // 扫码付款已保存货单, 不再交回付款码
        if (result != null) {
            ToastUtils.show(mContext, "收款成功");
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (waitingQrPay) {
            msPayPresenter.stopQueryPayResult(true);
        }
        super.onBackPressed();
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IMsPayPresenter) {
            msPayPresenter = (IMsPayPresenter) presenter;
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "扫码收款";
    }
}
