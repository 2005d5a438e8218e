/*
 * Lists the contacts of one relationship kind, named by the "extra.relationship" extra, with
 * search, an add menu item and a per-contact card balance. Loading is two-step: loadContacts or
 * searchContacts delivers a list to showPickedContacts, which stores it and asks for all card
 * balances. Only showStoredValueBalances puts the stored list and the balances into the adapter.
 * In select mode a tapped contact is returned as the activity result; otherwise its detail page
 * opens.
 */
package com.melvaren.app.ui.contacts;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ContactsPickerView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IRelationshipPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.ui.contacts.adapter.ContactsListAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.SearchView;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.ArrayList;
import java.util.List;

public class RelationshipActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, ContactsPickerView, StoredValueView {

    private SearchView searchView;
    private ListView listView;
    private TextView emptyTextView;

    private ContactsListAdapter adapter;
    private IRelationshipPresenter relationshipPresenter;
    private ICardBalancePresenter cardBalancePresenter;

    /**
     * Latest list from the relationship presenter. It waits here until the balances arrive.
     */
    private List<Contacts> contacts = new ArrayList<>();
    private List<Contacts> cachedContacts = new ArrayList<>();
    /**
     * Set from "extra.isSelectMode", which only startRelationshipForResult sets to true.
     */
    private boolean selectMode = false;
    private Dialog loadingDialog;

    public static void startSupplierSelect(Activity activity, int requestCode) {
        // The relationship name comes from string resources. It is used as the page title, the
        // empty text, the loadContacts argument and the kind passed to ContactsEditActivity.
        startRelationshipForResult(activity, activity.getString(R.string.supplier), requestCode);
    }

    /**
     * 开启某种联系人
     *
     * @param context      context
     * @param relationship 联系人类型
     */
    public static void startRelationship(Context context, String relationship) {
        Intent intent = new Intent(context, RelationshipActivity.class);
        intent.putExtra("extra.relationship", relationship);
        context.startActivity(intent);
    }

    public static void startCustomerSelect(Activity activity, int requestCode) {
        startRelationshipForResult(activity, activity.getString(R.string.customer), requestCode);
    }

    public static void startColleagueSelect(Activity activity, int requestCode) {
        startRelationshipForResult(activity, activity.getString(R.string.colleague), requestCode);
    }

    private static void startRelationshipForResult(Activity activity, String relationship, int requestCode) {
        Intent intent = new Intent(activity, RelationshipActivity.class);
        intent.putExtra("extra.relationship", relationship);
        // Marks select mode, so a tapped contact is returned through setResult instead of opening
        // its detail page.
        intent.putExtra("extra.isSelectMode", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageId() {
        return "顾客/供应商/同事 搜索页面";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        searchView = (SearchView) findViewById(R.id.activity_relationship_search_layout);
        listView = (ListView) findViewById(R.id.relationship_lv);
        emptyTextView = (TextView) findViewById(R.id.default_relationship_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        String relationship = getIntent().getStringExtra("extra.relationship");
        mTitleTv.setText(relationship);
        emptyTextView.setText("暂无" + relationship);
        relationshipPresenter.loadContacts(relationship);

        searchView.setHint(R.string.input_contacts_info);
        searchView.setCancelBtnVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IRelationshipPresenter.class, ICardBalancePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationship);

        selectMode = getIntent().getBooleanExtra("extra.isSelectMode", false);
        // Cancelled is the default result, so leaving without picking returns RESULT_CANCELED to
        // the caller of a select start method.
        setResult(Activity.RESULT_CANCELED);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's own item list. Rows that are not Contacts are
        // ignored.
        Object obj = adapter.getItems().get(position);
        if (obj instanceof Contacts) {
            Contacts item = (Contacts) obj;
            if (selectMode) {
                Intent data = new Intent();
                // Putting Contacts into the Intent requires it to be Parcelable or Serializable.
                data.putExtra("extra.contacts", item);
                setResult(RESULT_OK, data);
                finish();
            } else {
                ContactsDetailActivity.start(mContext, item.getUuid(), 0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle;
        if (item.getItemId() == R.id.menu_item_add) {
            // The current title, which is the relationship name from the extra, tells the edit
            // page which kind of contact to add.
            ContactsEditActivity.start(this, mTitleTv.getText().toString());
            isHandle = true;
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(this);
        searchView.setOnSearchViewClickListener(searchListener);
    }

    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

        @Override
        public void onSearchClick() {
        }

        @Override
        public void onSearchTextChanged(String query) {
            // Each text change triggers a presenter search, and the results come back through
            // showPickedContacts. The search button itself does nothing.
            relationshipPresenter.searchContacts(query);
        }
    };

    @Override
    public void showLoading() {
        // Each call replaces the field, so hideLoading dismisses only the most recent dialog.
        loadingDialog = LoadingDialogs.createDialog(mContext);
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void showAllContacts(List<Contacts> all) {
        showPickedContacts(all);
    }

    @Override
    public void showPickedContacts(List<Contacts> picked) {
        // With zero contacts the empty text shows at once. The adapter is still updated with the
        // empty list once the balances arrive.
        if (picked.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }

        contacts = picked;
        // Rendering waits for this query: the new list shows only when showStoredValueBalances
        // runs.
        cardBalancePresenter.queryAllCardBalance();

    }

    @Override
    public void showBalance(double amount) {

    }

    @Override
    public void showStoredValueBalances(List<StoredValueCardBalance> balances) {
        if (adapter == null) {
            // The adapter is created once, on the first balance result, and later results reuse
            // it.
            adapter = new ContactsListAdapter(mContext, contacts, balances, false);
            listView.setAdapter(adapter);
        }
        // Runs on every call, including the first, so each balance result redraws the list with
        // the latest stored contacts and balances.
        adapter.updateContacts(contacts, false);
        adapter.setCardBalances(balances);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IRelationshipPresenter) {
            relationshipPresenter = (IRelationshipPresenter) presenter;
        } else if (presenter instanceof ICardBalancePresenter) {
            cardBalancePresenter = (ICardBalancePresenter) presenter;
        }
    }
}
