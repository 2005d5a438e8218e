/*
 * Shows the ledger's stored-value card page: totals for recharge, spending and balance, plus a
 * list of customers with their card balances. onCreate creates the three presenters, and
 * addPresenter stores each one by type. initWidget then starts a contact query. When contacts
 * arrive, showSearchedContacts passes them to the stored-card presenter and asks for every card
 * balance. showStoredValueBalances passes balances on in the same way, and showContactBalances
 * fills the totals and the list. Tapping a row opens CardManifestListActivity for that customer's
 * UUID.
 */
package com.melvaren.app.ui.storedcard;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.ContactCardBalance;
import com.melvaren.app.callback.ContactSearchView;
import com.melvaren.app.callback.storedcard.ContactBalanceView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.presenter.IContactPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.IAccountStoredCardPresenter;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.ui.storedcard.adapter.ContactCardBalanceAdapter;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.List;

/**
 * @Description 账本储值卡流水页面
 */
public class AccountStoredCardListActivity extends BaseActivity implements ContactSearchView,
        ContactBalanceView,
        StoredValueView,
        ContactCardBalanceAdapter.OnBalanceClickListener {

	// android基础控件
	private RecyclerView contactRv;

	// 自定义控件
	private MoneyTextView balanceTv;
	/**
	 * Filled only by showContactBalances: this one shows the recharge total and outAmountTv shows
	 * the spending total.
	 */
	private MoneyTextView inAmountTv;
	private MoneyTextView outAmountTv;

	// p层
	private IContactPresenter contactPresenter;
	/**
	 * The presenter fields stay null until addPresenter assigns them, and none of the callbacks
	 * below check for null.
	 */
	private ICardBalancePresenter cardBalancePresenter;
	private IAccountStoredCardPresenter accountStoredCardPresenter;


	// Activity管理
	/**
	 * @param context 启动界面
	 *
	 *                <p/>
	 *                启动Activity
	 */
	public static void start(Context context) {
		// No extras are passed; the page loads all of its data itself once it is created.
		Intent starter = new Intent(context, AccountStoredCardListActivity.class);
		context.startActivity(starter);
	}

	/**
	 * @param customerBalances 所有客户余额和充值额度
	 *
	 *                         展示客户余额和充值余额
	 */
	private void bindContactBalances(List<ContactCardBalance> customerBalances) {
		// A new adapter is built on every call, so each delivery replaces the whole list instead
		// of merging into it.
		ContactCardBalanceAdapter adapter = new ContactCardBalanceAdapter(mContext, customerBalances);
		contactRv.setAdapter(adapter);
		// Row clicks come back to onBalanceClick with the row's customer UUID.
		adapter.setOnBalanceClickListener(this);
	}


	// ContactSearchView回调
	@Override
	public void setSearching(boolean isSearching) {

	}


	// StoredValueView回调
	@Override
	public void showStoredValueBalances(List<StoredValueCardBalance> balances) {
		// The balances go to the stored-card presenter, which matches them against the contacts it
		// was given in showSearchedContacts.
		accountStoredCardPresenter.initBalanceList(balances);
	}


	// ContactSearchView回调
	@Override
	public void showKeyword(String keyword) {

	}

	@Override
	public void showSearchedContacts(List<Contacts> contacts) {
		// The contacts are handed over before the balance query starts, so the presenter has the
		// contact list by the time the balances are matched.
		accountStoredCardPresenter.initContactList(contacts);
		cardBalancePresenter.queryAllCardBalance();
	}


	// ContactBalanceView回调
	@Override
	public void showContactBalances(double inAmount, double outAmount, List<ContactCardBalance> contactBalances) {
		// 充值总额
		inAmountTv.setAmount(inAmount);
		// 消费总额
		outAmountTv.setAmount(outAmount);
		// 余额
		double balance = inAmount - outAmount;
		// The balance is not read from the data; it is worked out here, e.g. recharges 500.0 minus
		// spending 120.0 shows 380.0.
		balanceTv.setAmount(balance);

		bindContactBalances(contactBalances);
	}

	@Override
	public void showBalance(double balance) {

	}


	// ContactCardBalanceAdapter回调
	@Override
	public void onBalanceClick(int position, String customerUUID) {
		// 客户交易明细页
		CardManifestListActivity.start(mContext, customerUUID);
	}


	// BaseActivity回调
	@Override
	public void addPresenter(IPresenter presenter) {
		// The base class gets the presenter first, and then the fields are set by type.
		super.addPresenter(presenter);
		// The first matching branch wins, so a presenter that implements more than one of these
		// interfaces fills only the first matching field.
		if (presenter instanceof IContactPresenter) {
			// 联系人
			contactPresenter = (IContactPresenter) presenter;
		} else if (presenter instanceof IAccountStoredCardPresenter) {
			// 储值卡
			accountStoredCardPresenter = (IAccountStoredCardPresenter) presenter;
		} else if (presenter instanceof ICardBalancePresenter) {
			// 客户余额
			cardBalancePresenter = (ICardBalancePresenter) presenter;
		}
	}

	@Override
	protected void findWidget() {
		super.findWidget();
		// The cast assumes these layout views are MoneyTextView, since setAmount is called on them
		// later.
		balanceTv = (MoneyTextView) findViewById(R.id.stored_card_account_amount_tv);
		inAmountTv = (MoneyTextView) findViewById(R.id.stored_card_account_in_amount_tv);
		outAmountTv = (MoneyTextView) findViewById(R.id.stored_card_account_out_amount_tv);
		contactRv = (RecyclerView) findViewById(R.id.stored_card_account_contact_rv);
	}

	@Override
	protected String getPageId() {
		// A fixed page id that the base class reads through this override.
		return "账本-储值卡";
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		// mTitleTv comes from BaseActivity, so super.initWidget must run first.
		mTitleTv.setText("储值卡流水");
		// 设置列表
		LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		contactRv.setLayoutManager(manager);
		// The horizontal margin dimension becomes the divider's left inset; the right inset is 0.
		float padding16 = getResources().getDimension(R.dimen.activity_horizontal_margin);
		DividerDecoration dividerDecoration = new DividerDecoration.Builder(mContext)
				.drawable(R.drawable.divider_horizontal_shape)
				.margin((int) padding16, 0)
				.build();
		contactRv.addItemDecoration(dividerDecoration);

		// 联系人列表
		contactPresenter.queryContacts();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The presenters are created before super.onCreate and long before initWidget, which calls
		// contactPresenter.queryContacts without a null check.
		PresenterBinder.createPresenters(this,
				IContactPresenter.class,
				IAccountStoredCardPresenter.class,
				ICardBalancePresenter.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_stored_card_list);

		// findWidget must run before initWidget, because initWidget sets up contactRv.
		findWidget();
		initWidget();
	}
}
