/*
 * Runs the on-credit checkout screen, where an order is recorded as a debt against the selected
 * member instead of being paid. onCreate creates the service and credit-pay presenters, lays out
 * and wires the views, and asks for the manifest operation service, which bindService passes to
 * the credit-pay presenter's init. showContact fills the member card, the amount and the captions,
 * and closes the screen when no member is given. The OK button asks the presenter to pay on
 * credit, and onPayResult reports the outcome and closes the screen.
 */
package com.melvaren.app.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.pay.CreditPayView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.ICreditPayPresenter;
import com.melvaren.app.ui.res.R;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.textview.CircleDrawableTextView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 欠款支付界面
 */
public class CreditPayActivity extends BaseActivity implements View.OnClickListener, ManifestServiceView
        , CreditPayView {

    // 联系人头像
    private CircleDrawableTextView contactAvatarView;
    // 联系人姓名
    private TextView contactNameView;
    // 联系人地址
    private TextView contactAddressView;
    // 账户标题
    private TextView amountTitleView;
    // 账户金额
    private MoneyTextView amountView;
    // 确定按钮
    private Button okButton;
    // 底部提示
    private TextView bottomTipsView;

    private TextView titleContentView;
    private View backButton;

    private IServicePresenter servicePresenter;
    private ICreditPayPresenter creditPayPresenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreditPayActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPayStart() {

    }

    @Override
    public void showAmount(double amount) {
        amountView.setAmount(amount);
    }

    @Override
    public void showContact(int manifestType, double amount, Contacts contact) {
        String title;
        // Purchase orders are told to look under the liability account afterwards; every other
        // type is pointed to the receivable account.
        if (manifestType == Manifest.TYPE_PURCHASES) {
            title = "";
            amountTitleView.setText("");
            bottomTipsView.setText("确定后，请在“负债账户”下查看本单");
        } else {
            title = "";
            amountTitleView.setText("");
            bottomTipsView.setText("确定后，请在“债权账户”下查看本单");
        }
        titleContentView.setText(title);

        amountView.setAmount(amount);

        // Without a member, a credit sale has nobody to record the debt against, so the screen
        // shows a prompt and closes, as onNoMemberSelected also does.
        if (contact != null) { // 如果会员不为空

            String name = contact.getName();
            String address = contact.getCompanyAddress();

            contactAvatarView.setText(name);
            contactNameView.setText(name);
            // TextUtils.isEmpty is true for both null and an empty string, so either hides the
            // address line.
            if (TextUtils.isEmpty(address)) {
                contactAddressView.setVisibility(View.GONE);
            } else {
                contactAddressView.setText(address);
            }
        } else { // 如果会员为空，则提示并关闭
            ToastUtils.show(this, "请先选择会员");
            finish();
        }
    }

    @Override
    public void onContactSelected(Contacts contacts) {

    }

    @Override
    public void onPayResult(@Nullable Manifest manifest) {
        // The screen closes after both outcomes; only the toast differs.
        if (manifest == null) {
            ToastUtils.showError(this, "");
        } else {
            ToastUtils.show(this, "");
        }
        finish();
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        creditPayPresenter.init(service);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // Keeps typed references next to the base class's handling; a presenter implementing both
        // interfaces would be stored only as the service presenter.
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof ICreditPayPresenter) {
            creditPayPresenter = (ICreditPayPresenter) presenter;
        }
    }

    @Override
    public void onNoMemberSelected() {
        ToastUtils.show(this, "请先选择会员");
        finish();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        contactAvatarView = (CircleDrawableTextView) findViewById(R.id.debt_info_avatar_view);
        contactNameView = (TextView) findViewById(R.id.debt_info_name_tv);
        contactAddressView = (TextView) findViewById(R.id.debt_info_address_tv);

        amountTitleView = (TextView) findViewById(R.id.debt_info_amount_title_tv);
        amountView = (MoneyTextView) findViewById(R.id.debt_info_amount_tv);

        okButton = (Button) findViewById(R.id.credit_pay_ok_btn);

        bottomTipsView = (TextView) findViewById(R.id.credit_pay_bottom_tips_tv);

        titleContentView = (TextView) findViewById(R.id.common_title_content_tv);
        backButton = findViewById(R.id.common_title_back_btn);
    }

    @Override
    protected String getPageId() {
        return "";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        titleContentView.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_pay_ok_btn:
                // The button is disabled before payCredit so a second tap cannot submit again;
                // nothing here enables it again, because onPayResult closes the screen.
                okButton.setEnabled(false);
                creditPayPresenter.payCredit();
                break;
            case R.id.common_title_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate runs.
        PresenterBinder.createPresenters(this, IServicePresenter.class, ICreditPayPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_pay);
        findWidget();
        initWidget();
        setListener();

        // servicePresenter must already be set through addPresenter by this point, or this call
        // throws NullPointerException.
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void setListener() {
        super.setListener();
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(new ButtonTouchListener());
    }
}
