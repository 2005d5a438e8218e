package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.turnover.TurnOverView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.turnover.ITurnOverPresenter;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.BookMemberReport;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 交班: 本班的销售与进货, 交班时清出钱箱的金额.
 */
public class TurnOverActivity extends BaseActivity implements TurnOverView, ManifestServiceView, View.OnClickListener {

    private TextView memberTv;
    private TextView shipmentTv;
    private TextView purchaseTv;
    private EditText amountEt;
    private EditText remarkEt;

    private IServicePresenter servicePresenter;
    private ITurnOverPresenter turnOverPresenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TurnOverActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IServicePresenter.class, ITurnOverPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_over);
        findWidget();
        initWidget();
        findViewById(R.id.turn_over_clear_btn).setOnClickListener(this);
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        memberTv = (TextView) findViewById(R.id.turn_over_member_tv);
        shipmentTv = (TextView) findViewById(R.id.turn_over_shipment_tv);
        purchaseTv = (TextView) findViewById(R.id.turn_over_purchase_tv);
        amountEt = (EditText) findViewById(R.id.turn_over_amount_et);
        remarkEt = (EditText) findViewById(R.id.turn_over_remark_et);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("交班");
    }

    @Override
    protected String getPageId() {
        return "交班";
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        turnOverPresenter.init(service);
        turnOverPresenter.queryTurnOverInfo();
    }

    @Override
    public void onClick(View v) {
        String amount = amountEt.getText().toString().trim();
        double value;
        try {
            value = TextUtils.isEmpty(amount) ? 0 : Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            ToastUtils.show(mContext, "金额格式不正确");
            return;
        }
        turnOverPresenter.clearCashBox(value,
                remarkEt.getText().toString());
    }

    @Override
    public void showMemberReport(BookMemberReport report, BookMember member, int position) {
        memberTv.setText(TextUtils.isEmpty(member.getDisplayName()) ? "" : member.getDisplayName());
        shipmentTv.setText("销售 " + report.shipmentCount + "单 " + MoneyUtils.formatMoney(report.totalShipmentAmount));
        purchaseTv.setText("进货 " + report.purchaseCount + "单 " + MoneyUtils.formatMoney(report.totalPurchaseAmount));
    }

    @Override
    public void setMemberLoading(boolean cleared) {
        ToastUtils.show(mContext, cleared ? "钱箱已清空" : "清空钱箱失败");
        if (cleared) {
            turnOverPresenter.queryTurnOverInfo();
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof ITurnOverPresenter) {
            turnOverPresenter = (ITurnOverPresenter) presenter;
        }
    }
}
