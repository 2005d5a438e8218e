package com.melvaren.app.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.pay.ThirdPartyPayView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.IThirdPartyPayPresenter;
import com.melvaren.app.ui.res.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.newland.pay.PayTerminal;

/**
 * 刷卡支付: 在POS的刷卡终端收取应收金额, 终端答复已支付后保存货单.
 */
public class ThirdPartyPayActivity extends BaseActivity implements View.OnClickListener, ManifestServiceView,
        ThirdPartyPayView {

    private MoneyTextView amountTv;
    private TextView resultTv;

    private IServicePresenter servicePresenter;
    private IThirdPartyPayPresenter thirdPartyPayPresenter;
    private ManifestOperateService service;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ThirdPartyPayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IServicePresenter.class, IThirdPartyPayPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_pay);
        findWidget();
        initWidget();
        findViewById(R.id.third_party_pay_ok_btn).setOnClickListener(this);
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        amountTv = (MoneyTextView) findViewById(R.id.third_party_pay_amount_tv);
        resultTv = (TextView) findViewById(R.id.third_party_pay_result_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("刷卡支付");
    }

    @Override
    protected String getPageId() {
        return "刷卡支付";
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        this.service = service;
        thirdPartyPayPresenter.init(service);
        showPrice(service.getPayablePrice());
    }

    @Override
    public void onClick(View v) {
        if (service == null) {
            return;
        }
        final String manifestId = service.getManifestId();
        PayTerminal.pay(mContext, manifestId, service.getPayablePrice(), new PayTerminal.Callback() {
            @Override
            public void onResult(boolean paid, String description) {
                resultTv.setText(description);
                if (paid) {
                    thirdPartyPayPresenter.handlePaySuccess(manifestId);
                }
            }
        });
    }

    @Override
    public void showPrice(double total) {
        amountTv.setAmount(total);
    }

    @Override
    public void onManifestSaved(Manifest manifest, String resultDescription) {
        if (manifest != null) {
            ToastUtils.show(mContext, "收款成功");
            finish();
        } else {
            ToastUtils.show(mContext, resultDescription);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IThirdPartyPayPresenter) {
            thirdPartyPayPresenter = (IThirdPartyPayPresenter) presenter;
        }
    }
}
