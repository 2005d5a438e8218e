/*
 * Shows one counterparty's unsettled payable or receivable manifests and lets the user settle a
 * single one through the swipe menu or all of them through the pay button, both via
 * DebtSettlementActivity. onCreate reads the extras written by start, then initWidget fills the
 * header and starts ManifestLoadTask, which queries the content provider off the main thread and
 * hands the result to refreshList in onPostExecute. Before each settlement selectedPositions
 * records which list indices are being settled, and an OK result moves those manifests into
 * settledManifests. refreshList calls finish once no manifest remains, and finish returns
 * settledManifests to the caller.
 */
package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.manifest.ManifestDetailActivity;
import com.melvaren.app.ui.manifest.adapter.ManifestAdapter;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Registers itself in setListener as the pay button's click listener and the list's item click
 * listener.
 */
public class DebtDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // controller
    private ManifestLoadTask loadTask;

    // 0 为应付款, 其他为应收款
    private int debtType;

    // 往来单位
    private Contacts contacts;

    // 单据数量
    private int manifestCount;

    // 单据列表
    private List<Manifest> manifests;

    // 待结算单据的位置
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Gathers the manifests removed after every successful settlement made on this page. finish
     * sends them back only when the set is non-empty.
     */
    private Set<Manifest> settledManifests = new HashSet<>();

    // UI
    private ImageView picView;
    private TextView descText;
    private TextView manifestCountText;
    private SwipeMenuListView manifestListView;
    /**
     * Created by refreshList on the first load and reused afterwards, so it stays null until the
     * manifests arrive.
     */
    private ManifestAdapter adapter;

    private MoneyTextView totalAmountView;

    private TextView totalAmountDescText;

    private TextView payButton;

    /**
     * Created in initWidget after the load task has started, and dismissed in the task's
     * onPostExecute.
     */
    private Dialog loadingDialog;

    /**
     * Adds what each manifest still owes, not absolute values as DebtListActivity does, so the
     * total keeps the sign the manifests carry. An empty list gives 0.0.
     */
    private double calculateTotal(List<Manifest> manifests) {
        double result = 0.0;
        for (Manifest manifest : manifests) {
            // Example: amounts of 100.0 and -40.0 give 60.0, where DebtListActivity's sumAbsAmount
            // would give 140.0.
            result += manifest.getArapAmount();
        }

        return result;
    }

    /**
     * Runs on the main thread after the load and after each settlement. An empty or missing list
     * means nothing is left to settle, so the page closes and finish passes settledManifests back.
     */
    private void refreshList() {
        if (manifests == null || manifests.size() == 0) {
            finish();
            return;
        }

        if (adapter == null) {
            adapter = new ManifestAdapter(this, null, manifestListView);
            adapter.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA));
            adapter.setMode(-1);
            manifestListView.setAdapter(adapter);
        }
        // The current list is handed over on every call, so removals made in onActivityResult show
        // up from this call on.
        adapter.setManifests(manifests);
        if (debtType == 0) {
            // Replaces the count the caller passed, which initWidget showed, with the loaded
            // count.
            manifestCountText.setText(manifests.size() + "个未付款");
        } else {
            manifestCountText.setText(manifests.size() + "个未收款");
        }
        totalAmountView.setAmount(calculateTotal(manifests));
    }

    /**
     * The extra keys must match the ones onCreate reads. The caller receives the settled manifests
     * in its onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, int debtType, Contacts contacts, int manifestCount) {
        Intent intent = new Intent(activity, DebtDetailActivity.class);
        intent.putExtra("debt_type", debtType);
        intent.putExtra("contacts", contacts);
        intent.putExtra("manifestCount", manifestCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Name and phone are joined by "/" when both exist. The name alone is used when the phone is
     * empty, and the uuid when there is no name, so a phone without a name is never shown.
     */
    private void bindContacts(Contacts contacts) {
        String description;
        if (!TextUtils.isEmpty(contacts.getName())) {
            description = contacts.getName();
            if (!TextUtils.isEmpty(contacts.getPhone())) {
                description += "/" + contacts.getPhone();
            }
        } else {
            description = contacts.getUuid();
        }


        descText.setText(description);

    }

    /**
     * Gives each row one swipe action with id 1, and its handler settles only that row's manifest.
     */
    private void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipeMenu) {
                SwipeMenuItem checkoutItem = new SwipeMenuItem(mContext);
                checkoutItem.setBackground(R.color.x_dark_gray);
                checkoutItem.setWidth(DensityUtils.dpToPx(mContext, 70.0F));
                checkoutItem.setIcon(R.drawable.more_open_checkout);
                checkoutItem.setId(1);
                swipeMenu.addMenuItem(checkoutItem);
            }
        };
        manifestListView.setMenuCreator(creator);

        manifestListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                int id = menu.getMenuItem(index).getId();
                switch (id) {
                    case 1:
                        // 点击结算
                        selectedPositions.clear();
                        // Recording the single position lets onActivityResult remove exactly this
                        // manifest after an OK result.
                        selectedPositions.add(position);

                        List<Manifest> manifestList = new ArrayList<Manifest>();
                        // The position indexes manifests directly because this list has no header
                        // view.
                        manifestList.add(manifests.get(position));
                        DebtSettlementActivity.start(DebtDetailActivity.this,
                                0,
                                debtType,
                                contacts,
                                (ArrayList<Manifest>) manifestList,
                                true);
                        break;
                }
                // Runs for any item id and closes the swiped row. Returning true marks the click
                // as handled.
                manifestListView.smoothCloseMenu();
                return true;
            }
        });
    }


    @Override
    protected void findWidget() {
        super.findWidget();

        picView = (ImageView) findViewById(R.id.debt_detail_pic_iv);
        descText = (TextView) findViewById(R.id.debt_detail_desc_tv);
        manifestCountText = (TextView) findViewById(R.id.debt_detail_manifest_count_tv);
        manifestListView = (SwipeMenuListView) findViewById(R.id.debt_detail_lv);
        totalAmountView = (MoneyTextView) findViewById(R.id.debt_detail_total_amount_tv);
        totalAmountDescText = (TextView) findViewById(R.id.debt_detail_total_amount_desc_tv);
        payButton = (TextView) findViewById(R.id.debt_detail_pay_btn);
    }

    @Override
    protected String getPageId() {
        return "债务单详情";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        if (debtType == 0) {
            setTitle("应付款详情");
            totalAmountDescText.setText("应付");
        } else {
            setTitle("应收款详情");
            totalAmountDescText.setText("应收");
        }

        bindContacts(contacts);

        if (debtType == 0) {
            // Shows the count passed by the caller until refreshList replaces it with the loaded
            // size.
            manifestCountText.setText(manifestCount + "个未付款");
        } else {
            manifestCountText.setText(manifestCount + "个未收款");
        }

        setupSwipeMenu();

        // The manifests field stays null until this task's onPostExecute has run.
        loadTask = new ManifestLoadTask();
        loadTask.execute();

        loadingDialog = LoadingDialogs.createDialog(mContext, "正在加载");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both settlement paths start DebtSettlementActivity with request code 0.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // 结算的单据已经处理过了, 移除即可
            for (int position = selectedPositions.size() - 1; position >= 0; position--) {
                // Walking selectedPositions from the end removes higher indices first, so the
                // earlier ones stay valid. Positions [0,1,2] remove index 2, then 1, then 0.
                int pos = selectedPositions.get(position);
                Manifest manifest = manifests.get(pos);
                settledManifests.add(manifest);
                // pos is a primitive int, so this calls the index overload remove(int) rather than
                // remove(Object).
                manifests.remove(pos);
            }
            // Closes the page when this settlement took the last manifest.
            refreshList();
        }
    }

    @Override
    public void onBackPressed() {
        // finish hands any settled manifests back to the caller.
        finish();
    }

    @Override
    public void finish() {
        // 已结算的单据交回债务列表 (its onActivityResult reads "contacts" and "manifests")
        if (!settledManifests.isEmpty()) {
            // When nothing was settled no result is set, and the caller gets the default
            // RESULT_CANCELED.
            Intent data = new Intent();
            data.putExtra("contacts", contacts);
            data.putParcelableArrayListExtra("manifests", new ArrayList<>(settledManifests));
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Before the manifests have loaded there is nothing to settle yet.
        if (id == R.id.debt_detail_pay_btn && manifests != null) {
            // 全部结算
            // 选取所有的单据
            selectedPositions.clear();
            // Selects every index from 0 to size-1, so an OK result empties the list. Three
            // manifests give [0,1,2], and refreshList then finishes the page.
            int size = manifests.size();
            for (int position = 0; position < size; position++) {
                selectedPositions.add(position);
            }
            DebtSettlementActivity.start(this,
                    0,
                    debtType,
                    contacts,
                    (ArrayList<Manifest>) manifests,
                    false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_debt_detail);

        Intent intent = getIntent();

        // -1 is the default for a missing extra and is checked below.
        debtType = intent.getIntExtra("debt_type", -1);
        contacts = intent.getParcelableExtra("contacts");
        manifestCount = intent.getIntExtra("manifestCount", 0);

        // A missing type or contacts closes the page before any view is looked up, so the later
        // code never runs with contacts null.
        if (debtType == -1 || contacts == null) {
            finish();
            return;
        }

        // findWidget must run first because initWidget and setListener use the views it assigns.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so refreshList
        // never runs on a destroyed page.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes manifests directly, and the detail page is opened by the manifest's
        // id and type.
        Manifest manifest = manifests.get(position);
        String uuid = manifest.getId();
        int type = manifest.getType();
        ManifestDetailActivity.start(mContext, uuid, type);
    }

    @Override
    protected void setListener() {
        payButton.setOnClickListener(this);
        manifestListView.setOnItemClickListener(this);
    }

    private class ManifestLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Skips the query when the task was cancelled before it started working.
            if (!isCancelled()) {
                Uri uri;
                if (debtType == 0) {
                    uri = ProviderContract.ManifestUris.payableUri(getPackageName());
                } else {
                    uri = ProviderContract.ManifestUris.receivableUri(getPackageName());
                }

                // 往来单位不可以为空
                uri = Uri.withAppendedPath(uri, contacts.getUuid());

                ContentResolver resolver = mContext.getContentResolver();
                // The uri ends in the counterparty's uuid, so the provider returns only that
                // counterparty's manifests.
                Cursor cursor = resolver.query(uri, null, null, null, null);

                // Assigned on the worker thread, and onPostExecute then reads it on the main
                // thread.
                manifests = CursorParser.getManifests(cursor);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty result makes refreshList close the page right after the dialog is
            // dismissed.
            DialogUtils.dismissDialog(loadingDialog);
            refreshList();
        }
    }
}
