/*
 * Shows the details of one cash-flow record, passed in as a Parcelable AccountTransaction.
 * onCreate creates a book-member presenter and a contact presenter, and addPresenter keeps them in
 * typed fields. initWidget then fills the amount, type, memo and time straight from the record and
 * asks the two presenters to look up the counterparty contact and the operator. The answers come
 * back through showSearchedContacts and showMember, which either fill the contact and operator
 * rows or hide them. The other view callbacks are left empty.
 */
package com.melvaren.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BookMemberListView;
import com.melvaren.app.callback.ContactSearchView;
import com.melvaren.app.presenter.IBookMemberPresenter;
import com.melvaren.app.presenter.IContactPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.res.common.R;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Contacts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 资金流水详情页面
 */
public class AccountTransactionDetailActivity extends BaseActivity implements BookMemberListView, ContactSearchView
{
    private MoneyTextView amountTv;
    private TextView typeTv;

    private LinearLayout contactLayout; // 联系人
    private TextView contactTv;

    private LinearLayout operatorLayout; // 操作人
    private TextView operatorTv;

    private TextView timeTv;

    private LinearLayout remarkLayout;
    private TextView remarkTv;

    private IBookMemberPresenter bookMemberPresenter;
    private IContactPresenter contactPresenter;

    /**
     * The extra key must match the one initWidget reads, or the page opens with its views
     * unfilled.
     */
    public static void launch(Context context, AccountTransaction accountTransaction)
    {
        Intent intent = new Intent(context, AccountTransactionDetailActivity.class);
        intent.putExtra("key.accountTransaction", accountTransaction);
        context.startActivity(intent);
    }

    @Override
    public void showMembers(BookMember[] members)
    {

    }

    /**
     * Fills the operator row with the first non-empty value among nickname, phone, remarks and
     * user ID. For example, an empty nickname and a phone of 123 shows 123. A null member, or one
     * with all four empty, hides the row instead.
     */
    @Override
    public void showMember(BookMember member)
    {
        if (member == null) {
            operatorLayout.setVisibility(View.GONE);
        } else {
            String nickName = member.getNickname();
            String phone = member.getPhone();
            String remark = member.getRemarks();
            String userId = member.getUserId();

            if (!TextUtils.isEmpty(nickName)) {
                operatorTv.setText(nickName);
            } else if (!TextUtils.isEmpty(phone)) {
                operatorTv.setText(phone);
            } else if (!TextUtils.isEmpty(remark)) {
                operatorTv.setText(remark);
            } else if (!TextUtils.isEmpty(userId)) {
                operatorTv.setText(userId);
            } else {
                operatorLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setLoading(Boolean isLoading)
    {

    }

    @Override
    public void showKeyword(String keyword)
    {

    }

    @Override
    public void setSearching(boolean active)
    {

    }

    /**
     * The contact row is kept only when the search returns exactly one contact, so zero or several
     * matches hide it. With name A and phone 123 the row reads A/123, and with an empty phone it
     * reads just A.
     */
    @Override
    public void showSearchedContacts(List<Contacts> contactsList)
    {
        if (contactsList == null || contactsList.size() != 1) {
            contactLayout.setVisibility(View.GONE);
        } else {
            Contacts contacts = contactsList.get(0);
            String name = contacts.getName();
            String phone = contacts.getPhone();

            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
                contactLayout.setVisibility(View.GONE);
            } else {
                String display;
                if (TextUtils.isEmpty(phone)) {
                    display = name;
                } else {
                    display = name + "/" + phone;
                }
                contactTv.setText(display);
            }
        }
    }

    /**
     * Super runs first. Because of the else-if, a presenter that implements both interfaces is
     * stored only as the book-member presenter.
     */
    @Override
    public void addPresenter(IPresenter newPresenter)
    {
        super.addPresenter(newPresenter);
        if (newPresenter instanceof IBookMemberPresenter) {
            bookMemberPresenter = (IBookMemberPresenter) newPresenter;
        } else if (newPresenter instanceof IContactPresenter) {
            contactPresenter = (IContactPresenter) newPresenter;
        }
    }

    /**
     * Binds the views by id. It has to run after setContentView, as onCreate does, or every lookup
     * finds nothing.
     */
    @Override
    protected void findWidget()
    {
        super.findWidget();
        amountTv = (MoneyTextView) findViewById(R.id.amount_transaction_detail_tv);
        typeTv = (TextView) findViewById(R.id.type_transaction_detail_tv);
        contactLayout = (LinearLayout) findViewById(R.id.contact_transaction_detail_ll);
        contactTv = (TextView) findViewById(R.id.contact_transaction_detail_tv);
        operatorLayout = (LinearLayout) findViewById(R.id.operator_transaction_detail_ll);
        operatorTv = (TextView) findViewById(R.id.operator_transaction_detail_tv);
        timeTv = (TextView) findViewById(R.id.time_transaction_detail_tv);
        remarkLayout = (LinearLayout) findViewById(R.id.remark_transaction_detail_ly);
        remarkTv = (TextView) findViewById(R.id.remark_transaction_detail_tv);
    }

    @Override
    protected String getPageId()
    {
        return "现金详情";
    }

    /**
     * If there is no intent, or the extra is not an AccountTransaction, this returns early and
     * leaves the laid-out defaults in place.
     */
    @Override
    protected void initWidget()
    {
        super.initWidget();
        mTitleTv.setText("现金明细");

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Parcelable parcelable = intent.getParcelableExtra("key.accountTransaction");
        if (!(parcelable instanceof AccountTransaction)) {
            return;
        }

        AccountTransaction accountTransaction = (AccountTransaction) parcelable;

        double amount = accountTransaction.amount;
        String contactUUID = accountTransaction.counterPartyUUID;
        long operator = accountTransaction.operatorID;
        int manifestTime = accountTransaction.manifestTime;

        amountTv.setAmount(amount);
        // Only a positive amount gets the primary colour. Zero and negative amounts keep the
        // layout's colour.
        if (amount > 0) {
            amountTv.setTextColor(getResources().getColor(R.color.primary));
        }

        typeTv.setText(accountTransaction.description);

        // With no counterparty UUID the row is hidden and no query runs. Otherwise the row stays
        // as laid out until showSearchedContacts decides.
        if (TextUtils.isEmpty(contactUUID)) {
            contactLayout.setVisibility(View.GONE);
        } else {
            contactPresenter.queryContact(contactUUID);
        }

        // An operator ID of 0 skips the lookup. Any other ID is passed as its decimal text, so 42
        // becomes "42".
        if (operator == 0) {
            operatorLayout.setVisibility(View.GONE);
        } else {
            bookMemberPresenter.loadOneBookMember(String.valueOf(operator));
        }

        if (!TextUtils.isEmpty(accountTransaction.memo)) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkTv.setText(accountTransaction.memo);
        } else {
            remarkLayout.setVisibility(View.GONE);
        }

        // SimpleDateFormat uses the device's default time zone. manifestTime holds seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
        // The 1000L makes the product a long, so 90 seconds becomes 90000 ms. With an int
        // multiplication, values above about 2,147,483 seconds would overflow.
        String date = dateFormat.format(new Date(manifestTime * 1000L));
        timeTv.setText(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Presenters are created before the page is built, because initWidget calls both of them.
        PresenterBinder.createPresenters(this, IBookMemberPresenter.class, IContactPresenter.class);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_transaction_detail);
        findWidget();
        initWidget();
        setListener();
    }
}
