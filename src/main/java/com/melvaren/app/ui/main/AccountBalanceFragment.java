/*
 * Shows the ledger screen's balance summary. It asks two presenters for account balances and
 * stored-value card balances, then fills grouped sections and the net-asset, asset and debt
 * totals. Account balances are sorted and routed by account-code prefix into cash, bank and wallet
 * lists, plus receivable and payable amounts. The card total arrives separately. Both callbacks
 * end in refreshTotals, so the headline figures combine whichever results have arrived so far.
 * Views are looked up in onCreateView and configured in onActivityCreated, and clicks on sections
 * or account rows open the matching list or detail screen.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.BalanceView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.comparator.AccountBalanceComparator;
import com.melvaren.app.presenter.IAccountListPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.ui.account.AccountDetailActivity;
import com.melvaren.app.ui.account.DebtListActivity;
import com.melvaren.app.ui.storedcard.AccountStoredCardListActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.permission.MMRLinearLayout;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.Collections;
import java.util.List;

/**
 * 资金视图界面
 */
public class AccountBalanceFragment extends BaseFragment implements View.OnClickListener, BalanceView, StoredValueView {

    /**
     * Argument key that initViews reads to decide whether the title bar's back button is shown.
     */
    private static final String ARG_KEY_BACK_BTN_SHOW = "extra.backBtnShow";


    private View titleBar;
    private ImageView backButton;
    private TextView titleText;

    private Dialog loadingDialog;

    private MoneyTextView netAssetsView;
    private MoneyTextView assetsView;
    private MoneyTextView debtView;
    private MMRLinearLayout cashLayout;
    private LinearLayout cashContainer;
    private MoneyTextView cashTotalView;
    private MMRLinearLayout bankLayout;
    private LinearLayout bankContainer;
    private MoneyTextView bankTotalView;
    private MMRLinearLayout walletLayout;
    private LinearLayout walletContainer;
    private MoneyTextView walletTotalView;
    private MMRLinearLayout receivableLayout;
    private LinearLayout arLayout;
    private MoneyTextView receivableTotalView;
    private MoneyTextView arAmountView;
    private MMRLinearLayout payableLayout;
    private LinearLayout apLayout;
    private MoneyTextView payableTotalView;
    private MoneyTextView apAmountView;
    private LinearLayout storedCardLayout;
    private MoneyTextView storedCardAmount;


    /**
     * Running totals that showAccountBalances rebuilds on each non-empty result. storedCardTotal
     * is instead set by showCardBalances, and refreshTotals reads all of them.
     */
    private double totalAssets;
    private double payableAmount;
    private double storedCardTotal;
    private double walletTotal;
    private double cashTotal;
    private double bankTotal;
    private double newMainlandReceiptTotal;
    private double civilReceiptTotal;
    private double receivableTotal;

    /**
     * Set through addPresenter. onLazyLoad and showStoredValueBalances call these without null
     * checks, so both must be bound before those methods run.
     */
    private ICardBalancePresenter cardBalancePresenter;
    private IAccountListPresenter accountListPresenter;


    /**
     * Factory that stores the back-button flag in the arguments Bundle, which survives fragment
     * re-creation, unlike constructor parameters.
     */
    public static AccountBalanceFragment newInstance(boolean isShowBackButton) {
        Bundle data = new Bundle();
        data.putBoolean(ARG_KEY_BACK_BTN_SHOW, isShowBackButton);

        AccountBalanceFragment fragment = new AccountBalanceFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Public no-argument constructor so the framework can re-create the fragment; arguments are
     * passed through newInstance.
     */
    public AccountBalanceFragment() {
    }

    /**
     * Inflates one row for a real account and tags it with its AccountBalance, so onClick can open
     * that account's detail screen.
     */
    private void addBalanceItem(ViewGroup container, AccountBalance balance) {

        View itemVIew = LayoutInflater.from(activity).inflate(R.layout.item_account_detail, container, false);
        TextView nameTextView = (TextView) itemVIew.findViewById(R.id.account_item_name_tv);
        MoneyTextView balanceView = (MoneyTextView) itemVIew.findViewById(R.id.account_item_amount_tv);

        nameTextView.setText(balance.getAccountName());
        balanceView.setAmount(balance.getBalance());
        itemVIew.setTag(balance);
        itemVIew.setOnClickListener(this);
        container.addView(itemVIew);

    }

    /**
     * Like addBalanceItem, but for a computed sub-total. The tag is the name String, so onClick's
     * AccountBalance check never matches and clicking this row opens nothing.
     */
    private void addAmountItem(ViewGroup container, String name, double amount) {

        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_account_detail, container, false);
        TextView nameTextView = (TextView) itemView.findViewById(R.id.account_item_name_tv);
        MoneyTextView amountView = (MoneyTextView) itemView.findViewById(R.id.account_item_amount_tv);
        nameTextView.setText(name);
        amountView.setAmount(amount);

        itemView.setTag(name);
        itemView.setOnClickListener(this);
        container.addView(itemView);
    }

    @Override
    public String getPageId() {
        return "账本";
    }

    @Override
    public String getPageSuffix() {
        return "账本";
    }

    @Override
    protected void onLazyLoad() {
        // Starts both queries, then shows the loading dialog. Each result callback dismisses it,
        // so whichever callback arrives first closes it.
        accountListPresenter.queryAccountBalance();
        cardBalancePresenter.queryAllCardBalance();
        loadingDialog = LoadingDialogs.createDialog(activity, "正在加载");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        setClickListeners();
    }

    private void initViews() {

        titleText.setText(getPageId());
        // When there are no arguments, for example after using the bare constructor, the back
        // button keeps its visibility from the layout.
        if (getArguments() != null) {
            if (getArguments().getBoolean(ARG_KEY_BACK_BTN_SHOW, false)) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }

        // Each section layout gets a permission number; the bank and wallet sections share the
        // same one.
        cashLayout.setCheckPermission(18);
        bankLayout.setCheckPermission(19);
        walletLayout.setCheckPermission(19);
        receivableLayout.setCheckPermission(20);
        payableLayout.setCheckPermission(21);

    }

    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        arLayout.setOnClickListener(this);
        apLayout.setOnClickListener(this);
        storedCardLayout.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {

        // Presenters are bound before super.onAttach, so they are in place before the base class's
        // attach handling and any later lazy load.
        PresenterBinder.bindPresenters(AccountBalanceFragment.this, ICardBalancePresenter.class, IAccountListPresenter.class);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        resetLoadState();
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only looks views up here; visibility and listeners are applied later, in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        titleBar = view.findViewById(R.id.fragment_account_title);
        backButton = (ImageView) titleBar.findViewById(R.id.fragment_account_title_back_iv);
        titleText = (TextView) titleBar.findViewById(R.id.fragment_account_title_tv);

        netAssetsView = (MoneyTextView) view.findViewById(R.id.account_list_net_assets_tv);
        assetsView = (MoneyTextView) view.findViewById(R.id.account_list_assets_tv);
        debtView = (MoneyTextView) view.findViewById(R.id.account_list_debt_tv);
        cashLayout = (MMRLinearLayout) view.findViewById(R.id.account_list_cash_ll);
        cashContainer = (LinearLayout) view.findViewById(R.id.account_cash_container_ll);
        cashTotalView = (MoneyTextView) view.findViewById(R.id.account_list_cash_total_amount_tv);
        bankLayout = (MMRLinearLayout) view.findViewById(R.id.account_list_bank_ll);
        bankContainer = (LinearLayout) view.findViewById(R.id.account_bank_container_ll);
        bankTotalView = (MoneyTextView) view.findViewById(R.id.account_list_bank_total_amount_tv);
        walletLayout = (MMRLinearLayout) view.findViewById(R.id.account_list_wallet_ll);
        walletContainer = (LinearLayout) view.findViewById(R.id.account_wallet_container_ll);
        walletTotalView = (MoneyTextView) view.findViewById(R.id.account_list_wallet_total_amount_tv);
        receivableLayout = (MMRLinearLayout) view.findViewById(R.id.account_list_receipt_debt_ll);
        receivableTotalView = (MoneyTextView) view.findViewById(R.id.account_list_receipt_debt_total_amount_tv);
        arLayout = (LinearLayout) view.findViewById(R.id.account_ar_ll);
        arAmountView = (MoneyTextView) view.findViewById(R.id.account_ar_amount_tv);
        payableLayout = (MMRLinearLayout) view.findViewById(R.id.account_list_pay_debt_ll);
        payableTotalView = (MoneyTextView) view.findViewById(R.id.account_list_pay_debt_total_amount_tv);
        apLayout = (LinearLayout) view.findViewById(R.id.account_ap_ll);
        apAmountView = (MoneyTextView) view.findViewById(R.id.account_ap_amount_tv);
        storedCardLayout = (LinearLayout) view.findViewById(R.id.account_store_card_ll);
        storedCardAmount = (MoneyTextView) view.findViewById(R.id.account_store_card_amount_tv);

        return view;
    }

    @Override
    public void showBalance(double balance) {

    }

    @Override
    public void showAccountBalances(List<AccountBalance> balances) {
        // Dismissed first so the dialog closes even when the list is empty. In that case the
        // method returns early and the previous figures and rows stay on screen.
        DialogUtils.dismissDialog(loadingDialog);
        if (balances.isEmpty()) {
            return;
        }

        // Totals and dynamic row containers are cleared before rebuilding, so repeated results do
        // not double-count or duplicate rows. bankContainer is cleared as well because its
        // sub-total rows are re-added after the loop.
        totalAssets = 0;
        cashTotal = 0;
        bankTotal = 0;
        newMainlandReceiptTotal = 0;
        civilReceiptTotal = 0;
        walletTotal = 0;
        payableAmount = 0;
        receivableTotal = 0;
        cashContainer.removeAllViews();
        bankContainer.removeAllViews();
        walletContainer.removeAllViews();

        // Sorting with AccountBalanceComparator fixes the order in which rows are added to each
        // container.
        Collections.sort(balances, new AccountBalanceComparator(true));
        iterateAccountList:
        for (AccountBalance balance : balances) {
            final String accountName = balance.getAccountName();
            final String code = balance.accountCode;
            double balanceValue = balance.getBalance();

            // Entries are routed by account-code prefix in this order. A code matching none of the
            // prefixes is ignored and counts toward no total.
            if (code.startsWith("1001")) {
                // 现金
                cashTotal += balanceValue;
                totalAssets += balanceValue;
                addBalanceItem(cashContainer, balance);
            } else if (code.startsWith("1002")) {
                // 银行账户
                bankTotal += balanceValue;
                totalAssets += balanceValue;
                // The continue skips only the sub-total split; the bank and asset totals above
                // already include this entry.
                if (TextUtils.isEmpty(code)) continue iterateAccountList;
                // Bank accounts get no row each. Their balances are split by a longer prefix into
                // two receipt sub-totals that are shown after the loop. For example, a code
                // starting 1002002 adds to newMainlandReceiptTotal, and any other bank code counts
                // only toward bankTotal.
                if (code.startsWith("1002002")) {
                    newMainlandReceiptTotal += balanceValue;
                } else if (code.startsWith("1002001")) {
                    civilReceiptTotal += balanceValue;
                }
            } else if (code.startsWith("1012")) {
                // 第三方支付账户
                walletTotal += balanceValue;
                totalAssets += balanceValue;
                addBalanceItem(walletContainer, balance);
            } else if (code.startsWith("1122") && "应收账款".equals(accountName)) {
                // 应收账款
                double amount = Math.abs(balanceValue);
                // Receivables are counted as absolute values, so a balance of -300 adds 300 to
                // both totals. Only an entry with exactly this account name under the prefix is
                // used, and each match overwrites arAmountView.
                totalAssets += amount;
                receivableTotal += amount;
                arAmountView.setAmount(amount);
            } else if ((code.startsWith("2202") || code.startsWith("2203")) && "应付账款".equals(accountName)) {
                // 欠供应商
                payableAmount += Math.abs(balanceValue);
                // Payables also use absolute values and accumulate across both prefixes. The view
                // shows the running sum, so after the loop it holds the full payableAmount.
                // Payables are subtracted later, in refreshTotals, not here.
                apAmountView.setAmount(payableAmount);
            }
        }

        // Section totals are written even when zero; whether a section is hidden is decided
        // separately below.
        cashTotalView.setAmount(cashTotal);
        bankTotalView.setAmount(bankTotal);
        walletTotalView.setAmount(walletTotal);
        receivableTotalView.setAmount(receivableTotal);

        // A section is shown only when its total exceeds 0.001, so a zero, negative or
        // rounding-level total hides it. For example, a wallet total of 0.0005 hides the wallet
        // section even though its rows were already added.
        if (walletTotal > 0.001) {
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            walletLayout.setVisibility(View.GONE);
        }

        // Receipt sub-total rows are added only when the bank section is visible and that
        // sub-total is positive. The cash, receivable and payable sections are not toggled here.
        if (bankTotal > 0.001) {
            bankLayout.setVisibility(View.VISIBLE);
            if (newMainlandReceiptTotal > 0.001) {
                addAmountItem(bankContainer, "新大陆收款账户", newMainlandReceiptTotal);
            }
            if (civilReceiptTotal > 0.001) {
                addAmountItem(bankContainer, "民生收款账户", civilReceiptTotal);
            }
        } else {
            bankLayout.setVisibility(View.GONE);
        }
        // Recomputes the headline figures from the new account totals and the last known
        // stored-card total.
        refreshTotals();

    }

    @Override
    public void showStoredValueBalances(List<StoredValueCardBalance> cardBalances) {
        // Passes the raw card list to the account-list presenter; this method updates no views
        // itself.
        DialogUtils.dismissDialog(loadingDialog);
        accountListPresenter.initStoredCardBalanceList(cardBalances);
    }

    @Override
    public void showCardBalances(List<StoredValueCardBalance> cardBalances, double totalBalance) {
        DialogUtils.dismissDialog(loadingDialog);
        // Kept in a field so refreshTotals can combine it with the account totals whenever either
        // result arrives.
        storedCardTotal = totalBalance;
        storedCardAmount.setAmount(totalBalance);

        // The section hides only on an empty list, so a non-empty list whose total is zero is
        // still shown.
        if (cardBalances.isEmpty()) {
            storedCardLayout.setVisibility(View.GONE);
        } else {
            storedCardLayout.setVisibility(View.VISIBLE);
        }
        refreshTotals();
    }

    private void refreshTotals() {
        // Stored-card balances are treated as a liability: net = assets - payables - card total.
        // For example, assets 1000, payables 200 and cards 150 give a net of 650 and a debt of
        // 350.
        double netAssets = (totalAssets - payableAmount) - storedCardTotal;
        netAssetsView.setAmount(netAssets);

        assetsView.setAmount(totalAssets);
        debtView.setAmount(payableAmount + storedCardTotal);

        // The payable section total shows the same combined debt figure as the header, not
        // payableAmount alone.
        payableTotalView.setAmount(payableAmount + storedCardTotal);
    }

    @Override
    public void onClick(View view) {
        // Fixed section layouts are matched by id. Any other clicked view is a dynamic row,
        // recognised by its tag.
        int id = view.getId();
        if (id == R.id.account_ap_ll) {
            // Both debt lists receive the section total read back from the view, not from the
            // fields. For payables that figure includes the stored-card total.
            DebtListActivity.start(getContext(), 0, payableTotalView.getAmount());
        } else if (id == R.id.account_ar_ll) {
            DebtListActivity.start(getContext(), 1, receivableTotalView.getAmount());
        } else if (id == R.id.account_store_card_ll) {
            AccountStoredCardListActivity.start(getContext());
        } else if (id == R.id.fragment_account_title_back_iv) {
            // The back button closes the hosting activity instead of popping the fragment.
            getActivity().finish();
        } else {
            Object tag = view.getTag();
            if (tag instanceof AccountBalance) {
                AccountDetailActivity.start(getActivity(), (AccountBalance) tag);
            }
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        // Each bound presenter goes to the base class first and is then kept in whichever typed
        // field matches. A presenter implementing both interfaces is stored only as the card
        // presenter.
        super.addPresenter(presenter);
        if (presenter instanceof ICardBalancePresenter) {
            cardBalancePresenter = (ICardBalancePresenter) presenter;
        } else if (presenter instanceof IAccountListPresenter) {
            accountListPresenter = (IAccountListPresenter) presenter;
        }
    }
}
