/*
 * Shows the phone's contacts in a pinned-section list with a letter side bar and a search box, and
 * sends an invite code to a contact when its send button is pressed. onCreate binds the three
 * presenters before anything else; initWidget then asks for the contacts. showContacts passes the
 * result to the list presenter for sorting. showSelectedContacts builds the adapter, and
 * showFilteredContacts reloads it while the user types. A single dialog field is shared by the
 * initial load and each send, and every result callback dismisses it.
 */
package com.melvaren.app.ui.contacts;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ContactsSelectView;
import com.melvaren.app.callback.ContactsView;
import com.melvaren.app.callback.OperationResultView;
import com.melvaren.app.presenter.IInviteBookMemberPresenter;
import com.melvaren.app.presenter.IPhoneContactsPresenter;
import com.melvaren.app.presenter.IPhoneListsPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.app.widget.SideBar;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.List;

public class PhoneContactListActivity extends BaseActivity implements ContactsView, ContactsSelectView, OperationResultView, ContactsAdapter.OnContactSendListener, SideBar.OnSideBarTouchListener {

    private PinnedSectionListView contactListView;
    private SideBar sideBar;
    private EditText searchEditText;

    private ContactsAdapter adapter;
    /**
     * These three fields are filled only through addPresenter, by interface type.
     */
    private IPhoneContactsPresenter contactsPresenter;
    private IPhoneListsPresenter phoneListsPresenter;
    private IInviteBookMemberPresenter inviteBookMemberPresenter;

    private Dialog dialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, PhoneContactListActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected String getPageId() {
        return "手机联系人";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        contactListView = (PinnedSectionListView) findViewById(R.id.phone_contact_lv);
        sideBar = (SideBar) findViewById(R.id.phone_contact_sideBar);
        searchEditText = (EditText) findViewById(R.id.phone_contact_list_search_et);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("手机联系人");
        dialog = LoadingDialogs.createDialog(mContext, getResources().getString(R.string.loading));
        // contactsPresenter must already be set by this point, which is why presenters are bound
        // first in onCreate. Request code 0 here is the one onRequestPermissionsResult treats as
        // the contacts permission result.
        contactsPresenter.queryPhoneContacts(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate and initWidget, because initWidget calls
        // contactsPresenter at once.
        PresenterBinder.createPresenters(
                this,
                IPhoneContactsPresenter.class,
                IPhoneListsPresenter.class,
                IInviteBookMemberPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact_list);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(dialog);
        dialog = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant the contacts are queried again. On denial or an empty result, showLoading shows
        // the advice toast and closes the dialog.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contactsPresenter.queryPhoneContacts(0);
            } else {
                showLoading();
            }
        } else {
            // Any other request code is left to the base activity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        sideBar.setOnTouchChangedListener(this);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
    }

    @Override
    public void showLoading() {
        ToastUtils.showToast(mContext, "建议您授权读取联系人权限以便更加合理的管店");
        DialogUtils.dismissDialog(dialog);
    }

    @Override
    public void scrollToSection(int section) {
        // The side bar can be touched before the first contact list arrives, when no adapter
        // exists yet.
        if (adapter == null) {
            return;
        }
        int position = adapter.getSectionPosition(section);
        contactListView.setSelection(position);
    }

    @Override
    public void onSendClick(Contacts contacts) {
        // Replaces the shared dialog field. showOperationResult or showMessage dismisses this
        // latest dialog.
        dialog = LoadingDialogs.createDialog(mContext, "正在发送...");
        inviteBookMemberPresenter.sendInviteMessageCode(contacts.getPhone());
    }

    @Override
    public void showMessage(String message) {
        DialogUtils.dismissDialog(dialog);
        ToastUtils.showToast(mContext, message);
    }

    @Override
    public void showContacts(List<Contacts> contactsList) {
        DialogUtils.dismissDialog(dialog);
        // Only the loading dialog is closed here. Rows appear once the sorted list comes back
        // through showSelectedContacts.
        phoneListsPresenter.sortContactsList(contactsList);
    }

    @Override
    public void showOperationResult(boolean isSuccess, String data) {
        DialogUtils.dismissDialog(dialog);
        if (isSuccess) {
            ToastUtils.showToast(mContext, "验证码发送成功");
        } else {
            ToastUtils.showToast(mContext, "验证码发送失败 : " + data);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IPhoneContactsPresenter) {
            contactsPresenter = (IPhoneContactsPresenter) presenter;
        } else if (presenter instanceof IPhoneListsPresenter) {
            phoneListsPresenter = (IPhoneListsPresenter) presenter;
        } else if (presenter instanceof IInviteBookMemberPresenter) {
            inviteBookMemberPresenter = (IInviteBookMemberPresenter) presenter;
        }
    }

    @Override
    public void showSelectedContacts(List<Contacts> list) {
        // A new adapter is made on each call, with the side bar's own item list, so a section
        // index from the side bar points into the same list the adapter searches.
        adapter = new ContactsAdapter(mContext, sideBar.getSlideBarItemList(), list, true);
        adapter.setOnSendListener(this);
        contactListView.setAdapter(adapter);
    }

    @Override
    public void showFilteredContacts(List<Contacts> tempList) {
        // Search results that arrive before the first full list are dropped.
        if (adapter != null) {
            adapter.updateItems(tempList);
        }
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit sends the trimmed text, so an all-spaces query is sent as an empty string.
            phoneListsPresenter.searchContacts(s.toString().trim());
        }
    }
}
