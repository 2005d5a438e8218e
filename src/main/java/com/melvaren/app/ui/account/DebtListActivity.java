/*
 * Lists the counterparties that still have payables (manifest_type 0) or receivables (any other
 * value) under a summary header, and opens DebtDetailActivity for a tapped counterparty.
 * initWidget starts a CursorLoader, id 1 for payables and 0 for receivables. handleLoadResult
 * parses its cursor into report and counterParties, redraws through refreshView, then calls
 * reloadData, whose ContactsLoadTask fills two synchronized maps with each counterparty's contact
 * and open manifests. When DebtDetailActivity returns settled manifests, onActivityResult adjusts
 * report locally, removes the counterparty or just its settled manifests, redraws, and restarts
 * the loader so the whole chain runs again.
 */
package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.account.adapter.DebtListAdapter;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;
import com.melvaren.lib.modcore.model.CounterPartyARAPReport;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 债务关联单位的列表
 */

public class DebtListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    // UI
    private SwipeMenuListView debtListView;
    /**
     * These sit in the list's header view and show values taken from report, which replace
     * debtAmount once loaded.
     */
    private MoneyTextView totalAmountView;
    private MoneyTextView thisMonthAddedView;
    private MoneyTextView thisMonthPaidView;

    private TextView totalAmountDescView;
    private TextView thisMonthPaidDescView;

    /**
     * Shown in place of the list when no counterparty has debts, and holds its own copy of the
     * header layout.
     */
    private LinearLayout noRecordLayout;

    private TextView noRecordTotalDescView;
    private TextView noRecordPaidDescView;
    private MoneyTextView noRecordAddedView;
    private MoneyTextView noRecordPaidView;

    // model
    private CounterPartyARAPReport report;
    /**
     * Replaced on each loader result. The list positions of its items are one higher than their
     * indices because of the header view.
     */
    private List<CounterPartyARAP> counterParties;
    private Dialog loadingDialog;
    private DebtListAdapter adapter;
    /**
     * 0 selects payables and any other value receivables. onCreate closes the page on -1, the
     * default for a missing extra.
     */
    private int manifestType;
    /**
     * The caller's amount, shown as the total only until the report loads.
     */
    private double debtAmount;
    private ContactsLoadTask loadTask;
    /**
     * Keyed by counterparty uuid. It is synchronized because ContactsLoadTask writes it on a
     * worker thread while the main thread reads it.
     */
    private Map<String, List<Manifest>> manifestsByCounterParty = Collections.synchronizedMap(new HashMap<String, List<Manifest>>());
    /**
     * Filled by ContactsLoadTask and read by onItemClick and the adapter, so an entry is missing
     * until that task has reached its uuid.
     */
    private Map<String, Contacts> contactsByUuid = Collections.synchronizedMap(new HashMap<String, Contacts>());

    /**
     * Adds what each manifest still owed, in absolute values so the sign of each manifest does not
     * matter: -30 and 20 give 50.
     */
    private double sumAbsAmount(List<Manifest> manifests) {
        double result = 0.0;

        for (Manifest manifest : manifests) {
            result += Math.abs(manifest.getArapAmount());
        }

        return result;
    }

    /**
     * Linear search by counterparty uuid that returns null when nothing matches. The uuid must be
     * non-null because equals is called on it.
     */
    private CounterPartyARAP findCounterParty(String uuid) {
        for (CounterPartyARAP counterParty : counterParties) {
            if (uuid.equals(counterParty.getCounterPartyUUID())) {
                return counterParty;
            }
        }

        return null;
    }

    /**
     * Called after each loader result, so the contact and manifest maps are refreshed for the
     * current counterParties.
     */
    private void reloadData() {
        // 加载
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createDialog(this);
        } else {
            loadingDialog.show();
        }

        // cancel(false) lets the old task finish its current query, but it stops at its next
        // isCancelled check and AsyncTask then skips its onPostExecute.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
        }

        // The task keeps a reference to the current counterParties list and iterates it on the
        // worker thread.
        loadTask = new ContactsLoadTask(this, counterParties, manifestType);
        loadTask.execute();
    }
    /**
     * The extra keys match the ones onCreate reads. The page is started without a request code, so
     * it returns no result.
     */
    public static void start(Context context, int type, double amount){
        Intent intent = new Intent(context, DebtListActivity.class);
        intent.putExtra("manifest_type", type);
        intent.putExtra("manifest_debt_amount", amount);
        context.startActivity(intent);
    }

    /**
     * Removes every manifest in the counterparty's list whose id equals the given manifest's id
     * and keeps the rest in order. A list for uuid must already be stored.
     */
    private void removeManifest(String uuid, Manifest manifest) {
        List<Manifest> manifests = manifestsByCounterParty.get(uuid);

        ListIterator<Manifest> iterator =  manifests.listIterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                Manifest current = iterator.next();
                if (current.getId().equals(manifest.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    private void removeManifests(String uuid, List<Manifest> manifests) {
        for (Manifest manifest : manifests) {
            removeManifest(uuid, manifest);
        }
    }

    /**
     * Chooses between the list with its header and the empty layout. Report amounts are shown as
     * absolute values whatever their sign.
     */
    private void refreshView() {
        if (counterParties != null && counterParties.size() != 0) {
            noRecordLayout.setVisibility(View.GONE);
            debtListView.setVisibility(View.VISIBLE);


            if (manifestType == 0) {
                totalAmountView.setAmount(Math.abs(report.getTotalAPAmount()));
                thisMonthAddedView.setAmount(Math.abs(report.getThisMonthAPAmountNew()));
                thisMonthPaidView.setAmount(Math.abs(report.getThisMonthAPAmountPayed()));
            } else {
                totalAmountView.setAmount(Math.abs(report.getTotalARAmount()));
                thisMonthAddedView.setAmount(Math.abs(report.getThisMonthARAmountNew()));
                thisMonthPaidView.setAmount(Math.abs(report.getThisMonthARAmountPayed()));
            }

            // A new adapter is made on each redraw, and it receives contacts only when
            // ContactsLoadTask finishes.
            adapter = new DebtListAdapter(this, counterParties, manifestType);
            debtListView.setAdapter(adapter);
        } else {
            // 全部结清了
            noRecordLayout.setVisibility(View.VISIBLE);
            debtListView.setVisibility(View.GONE);

            // The empty layout shows only this month's added and paid amounts.
            if (manifestType == 0) {
                noRecordAddedView.setAmount(Math.abs(report.getThisMonthAPAmountNew()));
                noRecordPaidView.setAmount(Math.abs(report.getThisMonthAPAmountPayed()));
            } else {
                noRecordAddedView.setAmount(Math.abs(report.getThisMonthARAmountNew()));
                noRecordPaidView.setAmount(Math.abs(report.getThisMonthARAmountPayed()));
            }
        }
    }

    /**
     * Loader 0 returns receivables and 1 payables. A fillResult of 0 from the parser counts as
     * success; anything else closes the page.
     */
    public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        // Loader ids other than 0 and 1 are ignored.
        if (id == 0 || id == 1) {
            // A fresh report and fresh lists on every load, so results from an earlier load are
            // replaced rather than merged.
            report = new CounterPartyARAPReport();
            ArrayList<CounterPartyARAP> receivableCounterParties = new ArrayList<>();
            ArrayList<CounterPartyARAP> payableCounterParties = new ArrayList<>();

            // The parser fills both lists at once, and only the one matching manifestType is kept.
            int fillResult = CursorParser.fillCounterPartyARAP(cursor, report, receivableCounterParties, payableCounterParties);
            if (fillResult == 0) {
                if (manifestType == 0) {
                    counterParties = payableCounterParties;
                } else {
                    counterParties = receivableCounterParties;
                }

                // 刷新页面
                refreshView();
                // 重新加载数据
                reloadData();
            } else {
                // On a parse failure the page shows a short toast and closes.
                ToastUtils.showShortToast(mContext, "加载数据失败");
                finish();
            }
        }

    }

    @Override
    protected void findWidget() {
        super.findWidget();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        debtListView = (SwipeMenuListView) findViewById(R.id.account_debt_lv);

        // Inflated against the list without attaching it, so it gets list layout params.
        // addHeaderView then makes it list position 0.
        View header = inflater.inflate(R.layout.header_account_debt_detail, debtListView, false);

        totalAmountView = (MoneyTextView) header.findViewById(R.id.account_total_amount_tv);
        totalAmountDescView = (TextView) header.findViewById(R.id.account_total_amount_desc_tv);
        thisMonthAddedView = (MoneyTextView) header.findViewById(R.id.account_this_month_added_tv);
        thisMonthPaidView = (MoneyTextView) header.findViewById(R.id.account_this_month_payed_tv);
        thisMonthPaidDescView = (TextView) header.findViewById(R.id.account_this_month_payed_desc_tv);

        debtListView.addHeaderView(header);

        noRecordLayout = (LinearLayout) findViewById(R.id.account_debt_no_record_ll);

        // A second inflation of the same layout gives the empty state its own copies of the header
        // views.
        View noRecord = inflater.inflate(R.layout.header_account_debt_detail, noRecordLayout, false);
        noRecordTotalDescView = (TextView) noRecord.findViewById(R.id.account_total_amount_desc_tv);
        noRecordPaidDescView = (TextView) noRecord.findViewById(R.id.account_this_month_payed_desc_tv);
        noRecordAddedView = (MoneyTextView) noRecord.findViewById(R.id.account_this_month_added_tv);
        noRecordPaidView = (MoneyTextView) noRecord.findViewById(R.id.account_this_month_payed_tv);

        // Index 0 places the copy above the layout's other children.
        noRecordLayout.addView(noRecord, 0);
    }

    @Override
    protected String getPageId() {
        return "债务列表页面";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (manifestType == 0) {
            setTitle("应付款");
            totalAmountDescView.setText("应付总额");
            thisMonthPaidDescView.setText("本月已付");

            noRecordTotalDescView.setText("应付总额");
            noRecordPaidDescView.setText("本月已付");

            // Loader 1 gives payables, matching onCreateLoader, and its cursor arrives in
            // onLoadFinished.
            getLoaderManager().initLoader(1, null, this);
        } else {
            setTitle("应收款");

            totalAmountDescView.setText("应收总额");
            thisMonthPaidDescView.setText("本月已收");

            noRecordTotalDescView.setText("应收总额");
            noRecordPaidDescView.setText("本月已收");

            getLoaderManager().initLoader(0, null, this);
        }

        // 到这里仅仅初始化了一个absAmount
        totalAmountView.setAmount(debtAmount);

        // An empty adapter serves until the first loader result arrives.
        adapter = new DebtListAdapter(mContext, new ArrayList<CounterPartyARAP>(), manifestType);
        debtListView.setAdapter(adapter);

        // 显示加载
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.createDialog(this);
        } else {
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than an OK result with data leaves the page unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        if (data == null) return;

        switch (requestCode) {
            case 0:
                // onItemClick starts DebtDetailActivity with request code 0. That page sets OK
                // only after it has settled something, and it fills these two extras.
                Contacts contacts = data.getParcelableExtra("contacts");
                ArrayList<Manifest> subs = data.getParcelableArrayListExtra("manifests");
                String uuid = contacts.getUuid();

                CounterPartyARAP counterParty = findCounterParty(uuid);
                List<Manifest> manifests = manifestsByCounterParty.get(uuid);

                // Payables example: settled manifests of -30 and 20 give settledAmount 50. With
                // |total| 200 and |paid this month| 10, the report becomes total 150 and paid 60.
                if (counterParty != null && subs != null && subs.size() != 0) {
                    // 更新report的数据
                    double settledAmount = sumAbsAmount(subs);

                    if (manifestType == 0) {
                        double paidThisMonth = Math.abs(report.getThisMonthAPAmountPayed()) + settledAmount;
                        double remainingTotal = Math.abs(report.getTotalAPAmount()) - settledAmount;
                        report.setThisMonthAPAmountPayed(paidThisMonth);
                        report.setTotalAPAmount(remainingTotal);
                    } else {
                        double paidThisMonth = Math.abs(report.getThisMonthARAmountPayed()) + settledAmount;
                        double remainingTotal = Math.abs(report.getTotalARAmount()) - settledAmount;
                        report.setThisMonthARAmountPayed(paidThisMonth);
                        report.setTotalARAmount(remainingTotal);
                    }

                    // 所有的单据都更新了,去除即可
                    if (subs.size() == manifests.size()) {
                        // When every one of the counterparty's manifests was settled, it leaves
                        // all three collections. Otherwise only the settled manifests are removed
                        // from its list, by id.
                        counterParties.remove(counterParty);
                        contactsByUuid.remove(uuid);
                        manifestsByCounterParty.remove(uuid);
                    } else {
                        // 删除已经处理的条目
                        removeManifests(uuid, subs);
                    }
                    // Redraws at once with the local estimate, before the restarted loader
                    // delivers fresh figures.
                    refreshView();
                    // a part payment leaves the sale owed: the data core's report replaces the estimate
                    getLoaderManager().restartLoader(manifestType == 0 ? 1 : 0, null, this);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_debt);

        Intent intent = getIntent();
        manifestType = intent.getIntExtra("manifest_type", -1);

        debtAmount = intent.getDoubleExtra("manifest_debt_amount", 0.0);

        if (manifestType == -1) {
            finish();
            return;
        }
        findWidget();

        initWidget();

        setListener();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for ids other than 0 and 1, and only those two are started here.
        CursorLoader loader = null;
        if (id == 0) {
            Uri uri = ProviderContract.DebtUris.receivableUri(getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (id == 1) {
            Uri uri = ProviderContract.DebtUris.payableUri(getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    protected void onDestroy() {
        // cancel loadTask
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Stops the task's loop at its next isCancelled check.
            loadTask.cancel(false);
        }

        // dismiss dialog
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // destroy loader
        if (manifestType == 0) {
            // Destroys the same loader id that initWidget started for this type.
            getLoaderManager().destroyLoader(1);
        } else {
            getLoaderManager().destroyLoader(0);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added in findWidget, so rows start at 1 and map to
        // counterParties index position - 1.
        if (position != 0) {
            CounterPartyARAP counterParty = this.counterParties.get(position - 1);
            // Null until ContactsLoadTask has stored this uuid, and DebtDetailActivity closes at
            // once when handed null contacts.
            Contacts contacts = contactsByUuid.get(counterParty.getCounterPartyUUID());

            // Request code 0 routes the settled manifests back to the case 0 branch of
            // onActivityResult.
            DebtDetailActivity.start(this, 0, manifestType, contacts, counterParty.manifestCount);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are implemented raw, so the cursor arrives as Object and is cast here.
        handleLoadResult(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void setListener() {
        super.setListener();
        debtListView.setOnItemClickListener(this);
    }

    private class ContactsLoadTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private final List<CounterPartyARAP> counterParties;

        private ContactsLoadTask(Context context, List<CounterPartyARAP> counterParties, int type) {
            this.counterParties = counterParties;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Iterates the list handed over by reloadData, which is counterParties as it stood
            // when the task was made.
            for (CounterPartyARAP counterParty : counterParties) {
                if (isCancelled()) break;

                String uuid = counterParty.getCounterPartyUUID();

                // The contact uri is the provider's prefix followed directly by the uuid.
                Uri uri = Uri.parse(ProviderContract.ContactUris.contactUriPrefix(getPackageName()) + uuid);
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = resolver.query(uri, null, null, null, null);

                // 读取往来单位
                List<Contacts> queryContacts = CursorParser.getContacts(cursor);

                // Only the first contact is kept. An empty or null result stores nothing, so the
                // uuid stays absent.
                if (queryContacts != null && queryContacts.size() > 0) {
                    contactsByUuid.put(uuid, queryContacts.get(0));
                }

                // 往来单位的欠款单据, which a settlement's result is taken from
                Uri manifestUri = manifestType == 0 ? ProviderContract.ManifestUris.payableUri(getPackageName())
                        : ProviderContract.ManifestUris.receivableUri(getPackageName());
                // Stores manifests of the same kind as the page. onActivityResult compares the
                // size of a settled batch against this list.
                manifestsByCounterParty.put(uuid, CursorParser.getManifests(
                        resolver.query(Uri.withAppendedPath(manifestUri, uuid), null, null, null, null)));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Hands the filled map to the adapter that refreshView created just before reloadData
            // started this task.
            if (adapter != null) {
                adapter.setContactsByUuid(contactsByUuid);
            }
        }
    }
}
