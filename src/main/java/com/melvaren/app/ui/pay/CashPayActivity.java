/*
 * Runs the cash checkout screen: it shows the amount due, lets the cashier key in the amount
 * received on a numeric keyboard, shows the change, and then asks the pay-cash presenter to
 * settle. onCreate creates the service and pay-cash presenters, lays out and wires the views, and
 * asks for the manifest operation service; bindService then passes that service to the pay-cash
 * presenter's init. showAmounts, showDifference and onManifestOperated are the view callbacks that
 * fill the screen and handle the settle result, and keyboard events arrive through the
 * ViewActionListener methods. Settlement starts when the keyboard releases its input and the
 * received amount equals the amount due; otherwise a shortfall dialog or a reset follows. The
 * manifestType and requestCode fields decide which branch each of these steps takes.
 */
package com.melvaren.app.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.pay.PayCashView;
import com.melvaren.app.listener.ViewActionListener;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.IPayCashPresenter;
import com.melvaren.app.ui.res.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.keyboard.NumericKeyboardView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.Locale;

/**
 * 现金支付界面
 */
public class CashPayActivity extends BaseActivity implements View.OnClickListener, ViewActionListener,
        ManifestServiceView, PayCashView, MoneyTextView.OnAmountChangeListener {

    /**
     * Amount-due row; showAmounts fills it, and onViewUnpaired and showLessPayDialog read it back.
     */
    private TextView costTitleView;
    private MoneyTextView costAmountView;

    private TextView payTitleView;
    /**
     * Received-amount field; the keyboard types into it, and its changes drive the change
     * calculation.
     */
    private MoneyTextView payAmountView;

    private TextView differenceView;
    /**
     * Change row; showDifference always shows a non-negative amount here.
     */
    private MoneyTextView changeAmountView;

    private NumericKeyboardView keyboardView;

    private TextView titleContentView;
    private View backButton;

    private LinearLayout payLayout;

    // 加载对话框
    private Dialog loadingDialog = null;

    /**
     * Both presenter references are filled only by addPresenter; they stay null until it runs.
     */
    private IServicePresenter servicePresenter;
    private IPayCashPresenter payCashPresenter;


    /**
     * Set only by showAmounts, so it keeps the int default 0 until the first showAmounts call; it
     * selects the card, purchase/payment and shipment branches.
     */
    private int manifestType;

    /**
     * Read from the launch intent in initWidget: it is 1 only when the screen is opened through
     * startForRequestCode and 0 otherwise; only 1 turns an unequal received amount into the
     * shortfall dialog.
     */
    private int requestCode;

    public static void start(Context context) {
        Intent intent = new Intent(context, CashPayActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adds request code 1 so a mismatched received amount opens the shortfall dialog instead of
     * being reset; it still uses startActivity, so nothing is returned to the caller.
     */
    public static void startForRequestCode(Context context) {
        Intent intent = new Intent(context, CashPayActivity.class);
        intent.putExtra("extra.requestCode", 1);
        context.startActivity(intent);
    }

    @Override
    public void showRepeatSettleError() {
        ToastUtils.show(this, "不能重复结账");
    }

    @Override
    public void showDifference(double difference) {
        // The sign of the difference only picks the caption branch; the amount shown below is
        // always its absolute value, e.g. a difference of -5 shows 5.
        if (difference > 0d) {
            if (manifestType != Manifest.TYPE_PURCHASES && manifestType != Manifest.TYPE_PAYMENT) {
                differenceView.setText("");
            } else {
                differenceView.setText("");
            }
        } else if (difference < 0d) {
            if (manifestType != Manifest.TYPE_PURCHASES && manifestType != Manifest.TYPE_PAYMENT) {
                differenceView.setText("");
            } else {
                differenceView.setText("");
            }
        } else {
            differenceView.setText("");
        }
        changeAmountView.setAmount(Math.abs(difference));
    }

    @Override
    public void showAmounts(int manifestType, double amount) {
        this.manifestType = manifestType;

        // Card refund and card recharge hide the received row and force the received amount to
        // equal the amount due, so the equality check in onViewUnpaired always passes and
        // settlement goes through its confirm dialog; the keyboard is bound with a null channel
        // here.
        if (manifestType == Manifest.TYPE_CARD_REFUND) {
            costTitleView.setText("");
            payTitleView.setText("");
            payLayout.setVisibility(View.INVISIBLE);
            payAmountView.setAmount(amount);
            titleContentView.setText("");
            keyboardView.bindInputView(payAmountView, null);
        } else if (manifestType == Manifest.TYPE_CARD_RECHARGE) {
            costTitleView.setText("");
            payTitleView.setText("");
            payLayout.setVisibility(View.INVISIBLE);
            payAmountView.setAmount(amount);
            titleContentView.setText("");
            keyboardView.bindInputView(payAmountView, null);
        } else if (manifestType != Manifest.TYPE_PURCHASES && manifestType != Manifest.TYPE_PAYMENT) {
            // Other manifest types bind the keyboard to the received field through its transmit
            // channel, so keyed digits change the received amount.
            keyboardView.bindInputView(payAmountView, payAmountView.getTransmitChannel());
            costTitleView.setText("");
            payTitleView.setText("");
        } else {
            keyboardView.bindInputView(payAmountView, payAmountView.getTransmitChannel());
            costTitleView.setText("");
            payTitleView.setText("");
        }

        // The amount due is set for every manifest type, after the branch-specific setup.
        costAmountView.setAmount(amount);
    }

    @Override
    public void onViewPaired(View one, @Nullable View two) {
        // When the keyboard pairs with the received field, the field is cleared to 0 so input
        // starts fresh; card types are skipped because their received amount must stay equal to
        // the amount due.
        if (manifestType != Manifest.TYPE_CARD_RECHARGE && manifestType != Manifest.TYPE_CARD_REFUND &&
                two != null && two.getId() == R.id.pay_cash_pay_tv) {
            payAmountView.setAmount(0d);
        }
    }

    @Override
    public void onViewChanged(View one, @Nullable View two) {
        // do nothing
    }

    @Override
    public void onViewUnpaired(View one, @Nullable View two) {
        // Compares the two doubles exactly: due 100.0 and received 100.0 settle; due 100.0 and
        // received 99.99 do not.
        final double payAmount = payAmountView.getAmount();
        final double costAmount = costAmountView.getAmount();
        if (payAmount == costAmount) {  // 当实收金额等于应收金额，则进行结账

            if (Manifest.TYPE_CARD_REFUND == manifestType) { // 退卡
                // Refund and recharge need the positive button of a confirm dialog; the loading
                // dialog and payCash run only inside that click handler.
                DialogUtils.showConfirmDialog(mContext, "", "确定要退卡吗?", "", "",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingDialog = LoadingDialogs.createDialog(mContext, "");
                                payCashPresenter.payCash();
                            }
                        }, null);
            } else if (Manifest.TYPE_CARD_RECHARGE == manifestType) { // 充值
                DialogUtils.showConfirmDialog(mContext, "", "确定要充值吗?", "", "",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingDialog = LoadingDialogs.createDialog(mContext, "");
                                payCashPresenter.payCash();
                            }
                        }, null);
            } else {    // 结账
                // Ordinary checkout settles at once, with no confirm step.
                loadingDialog = LoadingDialogs.createDialog(mContext, "");
                payCashPresenter.payCash();
            }
        } else {
            // A shortfall dialog only appears for request code 1 with a non-zero received amount;
            // difference is received minus due, e.g. due 100 and received 80 give -20.
            if (1 == requestCode && !MoneyUtils.isZero(payAmount)) {
                double difference = payAmount - costAmount;
                showLessPayDialog(difference);  //显示少付款弹窗
            } else {
                // Otherwise the received amount is reset to the amount due, e.g. 0 keyed in
                // becomes 100, so the next release of the keyboard settles.
                payAmountView.setAmount(costAmount);
            }
        }

    }

    @Override
    public void onPayAmountChanged(MoneyTextView one, double amount) {
        // Only changes to the received field feed the presenter's change calculation.
        if (one.getId() == R.id.pay_cash_pay_tv) {
            payCashPresenter.calculateChange(amount);
        }
    }

    @Override
    public void onManifestOperated(@Nullable Manifest manifest, String error) {
        // The loading dialog is closed for both outcomes.
        DialogUtils.dismissDialog(loadingDialog);

        // A null manifest means the operation failed: the error text is shown and the screen stays
        // open for another try; on success the screen closes.
        if (manifest == null) { // 处理失败
            ToastUtils.showError(this, error);
        } else {
            ToastUtils.show(this, "");
            finish();
        }
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        payCashPresenter.init(service);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // Keeps typed references next to the base class's handling; because of the else-if, a
        // presenter implementing both interfaces is stored only as the service presenter.
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IPayCashPresenter) {
            payCashPresenter = (IPayCashPresenter) presenter;
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        costTitleView = (TextView) findViewById(R.id.pay_cash_cost_title_tv);
        costAmountView = (MoneyTextView) findViewById(R.id.pay_cash_cost_tv);

        payTitleView = (TextView) findViewById(R.id.pay_cash_pay_title_tv);
        payAmountView = (MoneyTextView) findViewById(R.id.pay_cash_pay_tv);

        differenceView = (TextView) findViewById(R.id.pay_cash_difference_tv);
        changeAmountView = (MoneyTextView) findViewById(R.id.pay_cash_change_tv);

        keyboardView = (NumericKeyboardView) findViewById(R.id.pay_cash_keyboard_view);

        titleContentView = (TextView) findViewById(R.id.common_title_content_tv);
        backButton = findViewById(R.id.common_title_back_btn);

        payLayout = (LinearLayout) findViewById(R.id.pay_cash_pay_ly);
    }

    @Override
    protected String getPageId() {
        return "";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        titleContentView.setText("");
        // Default keyboard binding before any showAmounts call, which may rebind it for card
        // types.
        keyboardView.bindInputView(payAmountView, payAmountView.getTransmitChannel());

        requestCode = getIntent().getIntExtra("extra.requestCode", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate runs.
        PresenterBinder.createPresenters(this, IServicePresenter.class, IPayCashPresenter.class);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_cash);
        findWidget();
        initWidget();
        setListener();

        // servicePresenter must already be set through addPresenter by this point, or this call
        // throws NullPointerException.
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still open before the activity is torn down.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();
        payAmountView.setOnAmountChangeListener(this);
        // This activity receives keyboard pair, change and unpair events as its
        // ViewActionListener.
        keyboardView.setOnKeyboardListener(this);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(new ButtonTouchListener());
    }


    /**
     * 显示少付款Dialog
     *
     * @param difference 差钱
     */
    private void showLessPayDialog(double difference) {
        // Custom dialog without a title bar; the transparent window background lets the layout
        // draw its own frame.
        final Dialog dialog = new Dialog(mContext);
        View view = View.inflate(mContext, R.layout.dialog_manifest_less_pay, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        //标题
        TextView titleLessPayView = (TextView) view.findViewById(R.id.title_less_pay_tv);
        //应收金额
        TextView amountShouldPayView = (TextView) view.findViewById(R.id.amount_should_pay_tv);
        //实收金额
        TextView amountActualPayView = (TextView) view.findViewById(R.id.amount_actual_pay_tv);
        //少收金额
        TextView amountLessPayView = (TextView) view.findViewById(R.id.amount_less_pay_tv);
        //取消
        TextView cancelLessPayView = (TextView) view.findViewById(R.id.cancel_less_pay_tv);
        //继续结账
        TextView confirmLessPayView = (TextView) view.findViewById(R.id.confirm_less_pay_tv);
        //应收金额
        double costAmount = costAmountView.getAmount();
        //实收金额
        final double payAmount = payAmountView.getAmount();
        //少收金额
        double nPayAmount;
        // Only purchase and shipment types fill the texts, split by the sign of difference; other
        // types leave the layout's own text. The shortfall is the absolute gap: due 100 and
        // received 80 give 20, and received 120 gives 20 as well.
        if (Manifest.TYPE_PURCHASES == manifestType && difference < 0d) {
            nPayAmount = Math.abs(costAmount - payAmount);
            titleLessPayView.setText("");//标题
            // String concatenation prints the double in Java's default form, e.g. 100 shows as
            // 100.0.
            amountShouldPayView.setText(costAmount + "");//应收金额
            amountActualPayView.setText(payAmount + "");//实收金额
            amountLessPayView.setText(String.format(Locale.getDefault(), "", nPayAmount));
            confirmLessPayView.setText("");
        } else if (Manifest.TYPE_PURCHASES == manifestType && difference > 0d) {
            nPayAmount = Math.abs(costAmount - payAmount);
            titleLessPayView.setText("");//标题
            amountShouldPayView.setText(costAmount + "");//应收金额
            amountActualPayView.setText(payAmount + "");//实收金额
            amountLessPayView.setText(String.format(Locale.getDefault(), "", nPayAmount));
            confirmLessPayView.setText("");
        } else if (Manifest.TYPE_SHIPMENT == manifestType && difference < 0d) {
            nPayAmount = Math.abs(costAmount - payAmount);
            titleLessPayView.setText("");//标题
            amountShouldPayView.setText(costAmount + "");//应收金额
            amountActualPayView.setText(payAmount + "");//实收金额
            amountLessPayView.setText(String.format(Locale.getDefault(), "", nPayAmount));
            confirmLessPayView.setText("");
        } else if (Manifest.TYPE_SHIPMENT == manifestType && difference > 0d) {
            nPayAmount = Math.abs(costAmount - payAmount);
            titleLessPayView.setText("");//标题
            amountShouldPayView.setText(costAmount + "");//应收金额
            amountActualPayView.setText(payAmount + "");//实收金额
            amountLessPayView.setText(String.format(Locale.getDefault(), "", nPayAmount));
            confirmLessPayView.setText("");
        }

        //取消点击事件
        cancelLessPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the received amount stays as typed.
                dialog.dismiss();
            }
        });
        //继续结账点击事件
        confirmLessPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing records the received amount (captured when the dialog was built) as
                // the actual amount before payCash, so settlement uses the keyed amount rather
                // than the amount due.
                dialog.dismiss();
                payCashPresenter.setArApRealAmount(payAmount);

                loadingDialog = LoadingDialogs.createDialog(mContext, "");
                payCashPresenter.payCash();
            }
        });
        dialog.show();
    }
}
