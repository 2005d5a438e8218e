/*
 * Shows one account's balance, inflow, outflow and a paged list of its transactions, and lets the
 * user adjust the balance or delete a record. The activity is the view for an
 * IAccountDetailPresenter: it asks for pages by account id, and the TransactionSummaryView
 * callbacks showTransactions, showLoading, setRefreshing and showEmptyView update the screen.
 * Scroll callbacks store the visible range and request the next page near the end of the list.
 * When scrolling stops, the presenter is asked for extra details on the visible transactions. A
 * result from AccountAdjustActivity with request code 1 resets paging and reloads from the first
 * page.
 */
package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.TransactionSummaryView;
import com.melvaren.app.presenter.IAccountDetailPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.account.adapter.AccountTransactionAdapter;
import com.melvaren.app.ui.account.adapter.AccountTransactionAdapter.AccountTransactionCallback;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modcore.model.AccountTransaction;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, TransactionSummaryView, AccountTransactionCallback {
    private AccountBalance account;
    private MoneyTextView balanceText;
    private MoneyTextView inflowText;
    private MoneyTextView outflowText;
    private PinnedSectionListView listView;
    private ImageView adjustIcon;

    private AccountTransactionAdapter adapter;
    private IAccountDetailPresenter presenter;
    private Dialog loadingDialog;
    private View emptyView;
    private TextView loadingFooter;
    /**
     * Set when a fresh load starts. The next showTransactions then queries details for the top
     * rows and clears it, so later pages do not reset the range.
     */
    private boolean needsReload;
    /**
     * Positions from onScroll include the list header, so loadManifestInfo subtracts the header
     * count before reading the adapter.
     */
    private int firstVisible;
    private int visibleCount;

    private LinearLayout addCashLayout;
    private TextView     addCashButton;

    public static void start(Context owner, AccountBalance account) {
        Intent intent = new Intent(owner,AccountDetailActivity.class);
        intent.putExtra("extra.accountBalance", account);
        owner.startActivity(intent);
    }

    /**
     * Collects the adapter items in the stored visible range and hands them to the presenter in
     * one call. The list may be empty.
     */
    private void loadManifestInfo() {
        //查询当前可见区域的item,如果是单据，则加载信息
        List<AccountTransaction> transactions = new ArrayList<>();
        int count = adapter.getCount();
        int headerCount = listView.getHeaderViewsCount();
        for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
            // With one header, firstVisible 0 and visibleCount 15, i runs from 0 to 14. i = 0 maps
            // to index -1 and is skipped, and indexes 0 to 13 are read if the adapter has that
            // many.
            int index = i - headerCount;
            if (index < 0) {
                continue;
            }
            // Positions past the last adapter row hold no data items, so the loop stops.
            if (index >= count) {
                break;
            }
            // Rows with view type 1 are left out. Every other row is cast to AccountTransaction,
            // so all other view types must hold that class.
            if (adapter.getItemViewType(index) != 1) {
                AccountTransaction tx = (AccountTransaction) adapter.getItem(index);
                transactions.add(tx);
            }
        }
        presenter.queryManifestARAPInfo(transactions);
    }

    @Override
    public void showLoading() {
        // Ends a load: dismisses the dialog, removes the loading footer added in onScroll, and
        // shows the empty view only when the adapter has no rows.
        DialogUtils.dismissDialog(loadingDialog);
        listView.removeFooterView(loadingFooter);
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDeleteConfirm(final AccountTransaction transaction) {
        // The dialog uses a custom layout whose text views act as its buttons. The builder's own
        // buttons are not set.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = android.view.View.inflate(mContext, R.layout.dialog_manifest_delete_view, null);
        builder.setView(view);
        TextView hintTv = (TextView) view.findViewById(R.id.dialog_not_delete_tv);
        hintTv.setText("你确定要删除这条记录吗？");
        TextView cancelTv = (TextView) view.findViewById(R.id.dialog_not_delete_cancel_tv);
        TextView deleteTv = (TextView) view.findViewById(R.id.dialog_not_delete_confirm_tv);

        final AlertDialog dialog = builder.create();

        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The record's id and type go to the presenter. The adapter is refreshed at once
                // with the data it already holds.
                presenter.deleteExpenseIncome(transaction.manifestId, transaction.manifestType);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void setRefreshing(Boolean isSuccess) {
        // Reports the outcome of a delete as a toast after closing the loading dialog.
        DialogUtils.dismissDialog(loadingDialog);
        if (isSuccess) {
            ToastUtils.showToast(mContext, "删除成功");
        } else {
            ToastUtils.showToast(mContext, "删除失败");
        }
    }

    @Override
    public void showTransactions(Double income, Double outflow, List<AccountTransaction> data) {
        //1:停止转动
        DialogUtils.dismissDialog(loadingDialog);
        //2:判断size
        if (data.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        //3:展示 income outflow balance
        inflowText.setAmount(income);
        outflowText.setAmount(outflow);
        // The header balance is recomputed from the totals and written back to account, replacing
        // the balance that came in the intent. Income 500 and outflow 120 give 380.
        double balance = income - outflow;
        balanceText.setAmount(balance);
        account.setBalance(balance);
        //4:调用adapter的setData方法
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        //5:只有需刷新的条件下才执行
        if (needsReload) {
            // After a fresh load the range is set to start at position 0 and span 15 positions,
            // instead of the values left from earlier scrolling.
            firstVisible = 0;
            visibleCount = 15;
            loadManifestInfo();
            needsReload = false;
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Only a presenter of the detail type is kept in the field. Any presenter is still passed
        // to the base class.
        if (presenter instanceof IAccountDetailPresenter) {
            this.presenter = (IAccountDetailPresenter) presenter;
        }
    }

    @Override
    public void showEmptyView() {
        // Only refreshes the adapter. The empty view's visibility is set in showLoading and
        // showTransactions.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        listView = (PinnedSectionListView) findViewById(R.id.content_lv);
        // Inflating with the list as parent but without attaching gives the header the list's
        // layout params. addHeaderView below adds it.
        View header = inflater.inflate(R.layout.header_account_detail, listView, false);

        balanceText = (MoneyTextView) header.findViewById(R.id.account_detail_balance_tv);
        inflowText = (MoneyTextView) header.findViewById(R.id.account_detail_inflow_tv);
        outflowText = (MoneyTextView) header.findViewById(R.id.account_detail_outflow_tv);
        adjustIcon = (ImageView) header.findViewById(R.id.account_detail_adjust_iv);

        // These two views come from the activity layout, not from the header.
        addCashButton = (TextView)findViewById(R.id.add_cash_balance_tv);
        addCashLayout = (LinearLayout)findViewById(R.id.add_cash_balance_ll);
        listView.addHeaderView(header);

        emptyView = findViewById(R.id.default_content_tv);
    }

    @Override
    protected String getPageId() {
        return "账户流水详情";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        String title = account.getAccountName();
        setTitle(title);

        // The cash-balance row is shown only when the account name is contained in this literal,
        // for example when it equals it.
        if("现金账户".contains(title)){
            addCashLayout.setVisibility(View.VISIBLE);
        }else{
            addCashLayout.setVisibility(View.GONE);
        }

        balanceText.setAmount(account.getBalance());

        // The adapter starts empty and is filled by showTransactions.
        adapter = new AccountTransactionAdapter(mContext, new ArrayList<AccountTransaction>());
        adapter.setCallback(this);

        listView.setAdapter(adapter);
        //加载数据
        presenter.loadMoreAccountDetail(account.getAccountUUID());

        // The loading dialog is dismissed by showTransactions, showLoading or setRefreshing.
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在加载");
        needsReload = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed in onClick. The null check covers a result that
        // carries no intent.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            double currentBalance = balanceText.getAmount();
            // Falls back to the displayed amount when the extra is missing, so the header stays
            // unchanged in that case.
            double updateBalance = data.getDoubleExtra("extra_balance", currentBalance);
            balanceText.setAmount(updateBalance);
            //同时更新account
            account.setBalance(updateBalance);
            // Paging is reset first so the list restarts from the first page. needsReload makes
            // the next showTransactions re-query details for the top rows.
            presenter.resetAccountDetail();
            presenter.loadMoreAccountDetail(account.getAccountUUID());
            needsReload = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_detail_adjust_iv) {
            // Started for a result with request code 1, which onActivityResult handles.
            AccountAdjustActivity.start(AccountDetailActivity.this, 1, account);
        }else if(id == R.id.add_cash_balance_tv){
            AddOtherCashBalanceActivity.start(mContext);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //绑定这个activity
        PresenterBinder.bindPresenters(this, IAccountDetailPresenter.class);
        // Binding runs above, before the layout and initWidget. initWidget calls the presenter
        // that addPresenter assigns.
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        account = data.getParcelableExtra("extra.accountBalance");
        // Without an account the screen closes before any layout is set, since initWidget reads
        // the account's name and id.
        if (account == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_account_detail);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for loadManifestInfo, which runs when scrolling stops.
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
        int indexInclueHeader = firstVisibleItem + visibleItemCount;

        // Loads more when the list is not at its top and the last visible position is within five
        // of the end. Total 40, first 20 and 16 visible give 36 > 35. The counts include the
        // header and any footer.
        if (firstVisibleItem != 0 && indexInclueHeader > totalItemCount - 5) {
            //加载更多
            //如果需要加载更多，返回true
            if (presenter.loadMoreAccountDetail(account.getAccountUUID())) {
                // The footer is added only when none is attached, so a pending load never shows
                // two. showLoading removes it again.
                if (listView.getFooterViewsCount() == 0) {
                    // Built once on first need and reused for later loads.
                    if (loadingFooter == null) {
                        loadingFooter = new TextView(mContext);
                        loadingFooter.setText("加载中..");
                        loadingFooter.setGravity(Gravity.CENTER);

                        Resources resources = getResources();
                        loadingFooter.setTextColor(resources.getColor(R.color.font_gray));

                        int textSize = resources.getDimensionPixelSize(R.dimen.font_caption);
                        // The dimension is already in pixels, so the size is set with
                        // COMPLEX_UNIT_PX so that it is not scaled a second time.
                        loadingFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                        int padding = resources.getDimensionPixelSize(R.dimen.padding_middle);
                        loadingFooter.setPadding(0, padding, 0, padding);
                    }
                    listView.addFooterView(loadingFooter);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {//已经停止滚动
            // Details are requested only for the rows shown once scrolling stops, not on every
            // scroll frame.
            loadManifestInfo();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        adjustIcon.setOnClickListener(this);
        listView.setOnScrollListener(this);
        addCashButton.setOnClickListener(this);
    }
}
