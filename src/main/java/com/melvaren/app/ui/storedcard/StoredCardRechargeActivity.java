/*
 * Recharge page for a contact's stored-value card. onCreate creates four presenters with
 * PresenterBinder before super.onCreate, and addPresenter sorts each one into its field by
 * interface. onCreate then builds the view and binds the manifest service, which bindService hands
 * to rechargePresenter. initWidget checks the 200 box and queries the balance; showBalance then
 * queries the discount, and showDiscounts triggers the amount recalculation. Each recalculation
 * asks discountPresenter for the rate at the new balance, and showDiscountRate appends that rate
 * to the balance text. The recharge button asks discountPresenter to check the amount, and
 * clearDiscounts starts the recharge with the amount shown as current.
 */
package com.melvaren.app.ui.storedcard;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.storedcard.CardActionView;
import com.melvaren.app.callback.storedcard.CardDiscountView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.IStoredCardRechargeRefundPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.presenter.storagecard.ICardDiscountPresenter;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.KeyboardUtils;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.List;
import java.util.Locale;

/**
 * description: 存值卡充值页面
 */
public class StoredCardRechargeActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, ManifestServiceView, StoredValueView,
        CardDiscountView, CardActionView {

    /**
     * 充值页面启动
     *
     * @param context 上下文
     * @param contacts 联系人
     */
    public static void start(Context context, Contacts contacts) {
        // The extra key must match the key read in onCreate.
        Intent intent = new Intent(context, StoredCardRechargeActivity.class);
        intent.putExtra("extra.contacts", contacts);
        context.startActivity(intent);
    }

    // 服务
    private IServicePresenter servicePresenter;
    // 卡余额
    private ICardBalancePresenter balancePresenter;
    // 卡优惠
    private ICardDiscountPresenter discountPresenter;
    // 充值
    private IStoredCardRechargeRefundPresenter rechargePresenter;
    // 当前账户余额
    private MoneyTextView amountView;
    // 充值200
    private CheckBox rechargeCheck200;
    // 充值500
    private CheckBox rechargeCheck500;
    // 充值1000
    private CheckBox rechargeCheck1000;
    // 其他金额
    private EditText otherAmountEdit;
    // 当前充值金额
    private MoneyTextView currentAmountView;
    // 充值后账户余额
    private TextView afterAmountView;
    // 充值按钮
    private Button rechargeButton;
    // 等待对话框
    private Dialog loadingDialog;
    // 联系人对象
    private Contacts contacts;

    /**
     * 更新当前充值金额与充值后的金额
     */
    private void updateAfterAmount() {
        // The boxes are checked in the order 200, 500, 1000; the typed amount is used only when no
        // box is checked.
        double currentAmount = 0;
        if (rechargeCheck200.isChecked()) {
            currentAmount = 200;
        } else if (rechargeCheck500.isChecked()) {
            currentAmount = 500;
        } else if (rechargeCheck1000.isChecked()) {
            currentAmount = 1000;
        } else {
            String amount = otherAmountEdit.getText().toString();
            if (!TextUtils.isEmpty(amount)) {
                try {
                    // Text that does not parse, such as ".", is ignored and leaves the amount at
                    // 0.
                    currentAmount = Double.parseDouble(amount);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        currentAmountView.setAmount(currentAmount);
        // For example, with a balance of 150 and the 500 box checked, this gives 650 and the text
        // shows ￥650.00.
        double afterAmount = currentAmount + amountView.getAmount();
        afterAmountView.setText(String.format(Locale.getDefault(), "充值后账户余额调整为￥%.2f", afterAmount));
        // The rate is asked for on the after-recharge balance, not on the recharge amount.
        // showDiscountRate appends to the text set above, so that text must be set first.
        discountPresenter.calculateDiscount(afterAmount);
    }

    @Override
    public void clearDiscounts() {
        // The recharge uses the amount from the last updateAfterAmount, not a fresh read of the
        // boxes.
        double currentAmount = currentAmountView.getAmount();
        rechargePresenter.startRecharge(contacts, currentAmount);
    }

    @Override
    public void showBalance(double amount) {
        amountView.setAmount(amount);
        // The discount is queried only after the balance is shown, so later recalculations include
        // the real balance.
        discountPresenter.queryCardDiscount();
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        rechargePresenter.init(service);
    }

    @Override
    public void showStoredValueBalances(List<StoredValueCardBalance> balances) {

    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // This is an if/else chain, so a presenter that implements several of these interfaces
        // fills only the first matching field.
        if (presenter instanceof IServicePresenter) {
            servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof ICardBalancePresenter) {
            balancePresenter = (ICardBalancePresenter) presenter;
        } else if (presenter instanceof ICardDiscountPresenter) {
            discountPresenter = (ICardDiscountPresenter) presenter;
        } else if (presenter instanceof IStoredCardRechargeRefundPresenter) {
            rechargePresenter = (IStoredCardRechargeRefundPresenter) presenter;
        }
    }

    @Override
    public void showDiscountRate(double discountRate) {
        DialogUtils.dismissDialog(loadingDialog);
        // The rate is stored on contacts, so it travels with the contact into startRecharge.
        contacts.cardDiscount = discountRate;
        // This builds on the text updateAfterAmount just set, adding a discount note after a
        // comma.
        String amountText = afterAmountView.getText().toString().trim();
        if (discountRate == 1) {
            amountText += ", 不享受折扣优惠";
        } else {
            // For example, 0.9 becomes 90, then 9, shown as 享受9折优惠; 0.75 becomes 75 and stays 75.
            discountRate = Math.round(discountRate * 100);
            if (discountRate % 10 == 0) {
                discountRate /= 10;
            }
            amountText += ", 享受" + (int) discountRate + "折优惠";
        }
        afterAmountView.setText(amountText);
    }

    @Override
    public void showDiscountName(String name) {

    }

    @Override
    public void showDiscounts(List<CardDiscount> discounts) {
        // The list itself is not used; its arrival only triggers the first full recalculation.
        updateAfterAmount();
    }

    @Override
    public void showDiscountCode(String message) {
        // Shows the presenter's message in a dialog titled 提示.
        DialogUtils.showMessage(mContext, "提示", message);
    }

    @Override
    public void hideCardLoading() {
        CashPayActivity.start(mContext);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        amountView = (MoneyTextView) findViewById(R.id.less_money_tv);
        rechargeCheck200 = (CheckBox) findViewById(R.id.recharge_money_200_cb);
        rechargeCheck500 = (CheckBox) findViewById(R.id.recharge_money_500_cb);
        rechargeCheck1000 = (CheckBox) findViewById(R.id.recharge_money_1000_cb);
        otherAmountEdit = (EditText) findViewById(R.id.recharge_other_money_et);
        currentAmountView = (MoneyTextView) findViewById(R.id.recharge_current_money_tv);
        afterAmountView = (TextView) findViewById(R.id.after_amount_caption_tv);
        rechargeButton = (Button) findViewById(R.id.recharge_bt);
    }

    @Override
    public void showCardLoading() {
        // Opens CheckoutActivity when a card action starts loading.
        CheckoutActivity.start(mContext);
    }

    @Override
    protected String getPageId() {
        return "储值卡充值";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("储值卡充值");
        // The dialog is created here and dismissed in showDiscountRate and onDestroy.
        loadingDialog = LoadingDialogs.createDialog(mContext, getString(R.string.loading));
        // setListener has not run yet, so checking this box triggers no recalculation here; the
        // first one waits for showDiscounts.
        rechargeCheck200.setChecked(true);
        balancePresenter.queryStoredValueCardBalance(contacts.getUuid());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Only a check clears the other boxes. Unchecking a box can leave all three off, which
        // makes updateAfterAmount fall back to the typed amount.
        if (isChecked) {
            if (R.id.recharge_money_200_cb == id) {
                rechargeCheck500.setChecked(false);
                rechargeCheck1000.setChecked(false);
            } else if (R.id.recharge_money_500_cb == id) {
                rechargeCheck200.setChecked(false);
                rechargeCheck1000.setChecked(false);
            } else if (R.id.recharge_money_1000_cb == id) {
                rechargeCheck200.setChecked(false);
                rechargeCheck500.setChecked(false);
            }
        }
        // This runs for both checks and unchecks, and also for each box that the code above
        // unchecks.
        updateAfterAmount();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the other-amount field clears all three boxes, so its text becomes the amount.
        if (R.id.recharge_other_money_et == id) {
            rechargeCheck200.setChecked(false);
            rechargeCheck500.setChecked(false);
            rechargeCheck1000.setChecked(false);
        } else if (R.id.recharge_bt == id) {
            // The amount is read from currentAmountView, as last set by updateAfterAmount.
            double money = currentAmountView.getAmount();
            discountPresenter.checkMinRechargeDiscountIsLegal(money);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenters are created before super.onCreate; servicePresenter and balancePresenter
        // are used later in this method and in initWidget.
        PresenterBinder.createPresenters(this, IServicePresenter.class, ICardBalancePresenter.class, ICardDiscountPresenter.class, IStoredCardRechargeRefundPresenter.class);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        contacts = intent.getParcelableExtra("extra.contacts");
        // A missing contact finishes the page quietly, without a layout or a service bind.
        if (contacts == null) {
            finish();
        } else {
            setContentView(R.layout.activity_stored_card_recharge);
            findWidget();
            initWidget();
            setListener();
            servicePresenter.bindManifestOpService();
        }

    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // Done hides the keyboard and consumes the action; any other action returns false so
            // the default handling runs.
            KeyboardUtils.hideKeyboard(mContext, otherAmountEdit);
            return true;
        }
        return false;
    }

    @Override
    protected void setListener() {
        super.setListener();
        rechargeCheck200.setOnCheckedChangeListener(this);
        rechargeCheck500.setOnCheckedChangeListener(this);
        rechargeCheck1000.setOnCheckedChangeListener(this);
        otherAmountEdit.setOnClickListener(this);
        otherAmountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap that only gives the field focus fires no click, so handle it here.
                if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                    onClick(v);
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        otherAmountEdit.addTextChangedListener(new AmountTextWatcher());
        rechargeButton.setOnClickListener(this);
        otherAmountEdit.setOnEditorActionListener(this);
    }

    class AmountTextWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Every edit recalculates, even while a box is checked, in which case the typed text
            // is ignored.
            updateAfterAmount();
        }
    }

}
