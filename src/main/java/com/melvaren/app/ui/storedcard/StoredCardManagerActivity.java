/*
 * Shows one contact's stored-value card: the balance passed to start, a discount line built from
 * the contact's cardDiscount, and an editable card number. onCreate reads the contact extra, then
 * runs findWidget, initWidget and setListener in that order, then asks servicePresenter to bind
 * the manifest service. bindService passes that service to refundPresenter. Taps on the balance
 * row, the recharge row and the return-card text open the card record list, open the recharge
 * page, or ask refundPresenter to refund the balance. The save menu item writes the edited card
 * number into the contact and hands it to contactsPresenter.
 */
package com.melvaren.app.ui.storedcard;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.CounterView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.storedcard.CardActionView;
import com.melvaren.app.presenter.IContactsEditorPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.IStoredCardRechargeRefundPresenter;
import com.melvaren.app.ui.pay.CashPayActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * description: 存值卡管理的页面
 */
public class StoredCardManagerActivity extends BaseActivity implements View.OnClickListener,
        ManifestServiceView, CounterView, CardActionView {

    /**
     * 存值卡管理页面的启动
     *
     * @param context 上下文对象
     * @param contacts 联系人
     * @param amount 余额
     */
    public static void start(Context context, Contacts contacts, double amount) {
        // The extra keys "extra.contacts" and "extra.amount" must match the keys read in onCreate
        // and initWidget.
        Intent intent = new Intent(context, StoredCardManagerActivity.class);
        intent.putExtra("extra.contacts", contacts);
        intent.putExtra("extra.amount", amount);
        context.startActivity(intent);
    }

    // 保存联系人信息
    protected IContactsEditorPresenter contactsPresenter;
    // 服务
    protected IServicePresenter servicePresenter;
    // 退卡
    protected IStoredCardRechargeRefundPresenter refundPresenter;

    // 联系人对象
    private Contacts contacts;
    private LinearLayout amountLayout;
    private MoneyTextView amountView;
    private TextView discountInfoView;
    private LinearLayout rechargeLayout;
    private EditText cardNumberEdit;
    private TextView returnCardView;
    private Dialog loadingDialog;

    @Override
    public void showLoading() {

    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        refundPresenter.init(service);
    }

    @Override
    public void showCount(Integer count) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showError() {
        // Shows the 保存成功 toast and closes the page; onOptionsItemSelected also calls this directly
        // when the card number is unchanged.
        ToastUtils.show(mContext, "保存成功");
        finish();
    }

    @Override
    public void showContent() {
        // Shows the 保存失败 toast and leaves the page open so the number can be edited again.
        ToastUtils.show(mContext, "保存失败");
    }

    @Override
    public void hideContent() {

    }

    /**
     * 卡操作
     */
    @Override
    public void showCardLoading() {

    }

    @Override
    protected void findWidget() {
        super.findWidget();
        // These IDs come from activity_stored_card_manager, so this must run after setContentView,
        // as onCreate does.
        amountLayout = (LinearLayout) findViewById(R.id.stored_card_manager_amount_ll);
        amountView = (MoneyTextView) findViewById(R.id.stored_card_manager_amount_tv);
        discountInfoView = (TextView) findViewById(R.id.stored_card_manager_discount_info_tv);
        rechargeLayout = (LinearLayout) findViewById(R.id.stored_card_manager_recharge_ll);
        cardNumberEdit = (EditText) findViewById(R.id.stored_card_manager_number_et);
        returnCardView = (TextView) findViewById(R.id.stored_card_manager_return_card_tv);
    }

    @Override
    public void hideCardLoading() {
        CashPayActivity.start(mContext);
    }

    @Override
    protected String getPageId() {
        return "储值卡管理";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("储值卡管理");
        // A missing amount extra reads as 0, which hides the discount line entirely.
        double amount = getIntent().getDoubleExtra("extra.amount", 0);
        amountView.setAmount(amount);
        if (amount == 0) {
            discountInfoView.setVisibility(View.GONE);
        } else {
            discountInfoView.setVisibility(View.VISIBLE);
            // contacts is non-null here because onCreate finishes before initWidget when the extra
            // is missing.
            double cardDiscount = contacts.cardDiscount;
            // An exact rate of 1 means full price.
            if (cardDiscount == 1) {
                discountInfoView.setText("不享受优惠");
            } else {
                // The rate becomes a 折 figure, e.g. 0.8 becomes 80, then 8, shown as "享受8折优惠".
                // 0.85 becomes 85, which is not a multiple of 10, so it stays "85折". The rate is
                // rounded to a whole number, so 0.58 gives 58.
                cardDiscount = Math.round(cardDiscount * 100);
                if (cardDiscount % 10 == 0) {
                    cardDiscount /= 10;
                }
                String discountText = "享受" + (int) cardDiscount + "折优惠";
                discountInfoView.setText(discountText);
            }
        }

        // A null or empty cardID leaves the field with whatever the layout gives it.
        String cardID = contacts.cardID;
        if (!TextUtils.isEmpty(cardID)) {
            cardNumberEdit.setText(cardID);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.stored_card_manager_amount_ll) {
            CardManifestListActivity.start(mContext, contacts.getUuid());
        } else if (id == R.id.stored_card_manager_recharge_ll) {// 充值
            StoredCardRechargeActivity.start(mContext, contacts);
        } else if (id == R.id.stored_card_manager_return_card_tv) {// 退卡
            // The balance comes from the view, which holds the amount passed to start.
            double cardBalance = amountView.getAmount();
            // A zero balance only shows 无需退卡 and sends no refund request.
            if (cardBalance != 0) {
                refundPresenter.refundStorageCard(contacts, cardBalance);
            } else {
                ToastUtils.show(mContext, "无需退卡");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing contact shows a toast and finishes without setContentView, so the widgets stay
        // unbound and nothing below runs.
        contacts = intent.getParcelableExtra("extra.contacts");
        if (contacts == null) {
            ToastUtils.show(mContext, "联系人信息错误");
            finish();
        } else {
            setContentView(R.layout.activity_stored_card_manager);
            findWidget();
            initWidget();
            setListener();
            // Binding runs last, once the widgets exist; the service comes back through
            // bindService.
            servicePresenter.bindManifestOpService();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();
        if (menuId == R.id.menu_item_save) {
            // The trimmed text is compared ignoring case, so " ab12 " against "AB12" counts as
            // unchanged; a null cardID never matches, so any text is saved.
            String changed = cardNumberEdit.getText().toString().trim();
            if (changed.equalsIgnoreCase(contacts.cardID)) {
                showError();
            } else {
                contacts.cardID = changed;
                contactsPresenter.saveContacts(contacts, null);
            }
        }
        // The superclass result is returned for every item, the save item included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListener() {
        super.setListener();
        amountLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        returnCardView.setOnClickListener(this);
    }


}
