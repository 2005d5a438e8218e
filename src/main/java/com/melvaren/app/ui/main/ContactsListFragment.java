/*
 * Contacts tab: a list of contacts with pinned sections, a letter side bar, a search box, and a
 * header that shows customer, supplier and colleague counts. onLazyLoad asks contactPresenter for
 * the contacts. showContactsPage fills the header counts and, when there are contacts, asks for
 * stored-value card balances. showStoredValueBalances passes those balances to
 * contactsListPresenter, and showContactBalances then creates or refreshes the adapter. Search and
 * side-bar touches go through contactsListPresenter, whose answers arrive as showSearchedContacts,
 * showContactCount and showContactGroup. The header is list row 0, so every list position is one
 * more than the matching adapter index.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.ContactsBalanceView;
import com.melvaren.app.callback.ContactSearchView;
import com.melvaren.app.callback.storedcard.StoredValueView;
import com.melvaren.app.presenter.IContactPresenter;
import com.melvaren.app.presenter.IContactsListPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.storagecard.ICardBalancePresenter;
import com.melvaren.app.ui.contacts.CommunicationChooseActivity;
import com.melvaren.app.ui.contacts.ContactsDetailActivity;
import com.melvaren.app.ui.contacts.ContactsEditActivity;
import com.melvaren.app.ui.contacts.RelationshipActivity;
import com.melvaren.app.ui.contacts.adapter.ContactsListAdapter;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ScreenUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.app.widget.SearchView;
import com.melvaren.app.widget.SideBar;
import com.melvaren.app.widget.popup.ListPopupMenu;
import com.melvaren.app.widget.permission.MMRLinearLayout;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the view callbacks of three presenters, plus click, item-click and side-bar
 * listeners, all handled by this one fragment.
 */
public class ContactsListFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ContactsBalanceView, ContactSearchView, StoredValueView,
        SideBar.OnSideBarTouchListener {

    private View titleBar;
    private ImageView backButton;     // 返回按钮
    private TextView titleText;       // 标题名称
    private ImageView addButton;      // 添加按钮

    private SideBar sideBar;
    private PinnedSectionListView contactsListView;
    private SearchView searchView;
    private MMRLinearLayout customerLayout; // 客户布局信息
    private TextView customerCountText; // 客户数量
    private MMRLinearLayout supplierLayout; // 供应商布局信息
    private TextView supplierText;
    private MMRLinearLayout colleagueLayout; // 同事布局信息
    private TextView colleagueText;
    private TextView defaultContactsText; // 默认展示信息

    /**
     * Null until the first showContactBalances call. It is set back to null when the data is empty
     * and when the view is destroyed, so every use checks for null first.
     */
    private ContactsListAdapter contactsAdapter;

    /**
     * Created in onLazyLoad and dismissed in showSearchedContacts.
     */
    private Dialog loadingDialog;

    private ICardBalancePresenter cardBalancePresenter;

    private IContactPresenter contactPresenter;

    private IContactsListPresenter contactsListPresenter;

    /**
     * The flag is stored under "extra.backBtnShow" and read in initViews to show or hide
     * the back button.
     */
    public static ContactsListFragment newInstance(boolean isShowBackBtn) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra.backBtnShow", isShowBackBtn);
        ContactsListFragment fragment = new ContactsListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public String getPageSuffix() {
        return "通讯录";
    }

    @Override
    public String getPageId() {
        return "通讯录";
    }

    private void initViews() {
        titleText.setText(getPageSuffix());
        // Without arguments, the back button keeps the visibility set in the layout.
        if (getArguments() != null) {
            boolean isShow = getArguments().getBoolean("extra.backBtnShow", false);
            if (isShow) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }

        searchView.setHint(R.string.input_contacts_info);
        searchView.setCancelBtnVisible(false);
    }

    protected void initListeners() {

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        sideBar.setOnTouchChangedListener(this);
        customerLayout.setOnClickListener(this);
        // Each header entry gets its own permission code, which MMRLinearLayout checks.
        customerLayout.setCheckPermission(22);
        supplierLayout.setOnClickListener(this);
        supplierLayout.setCheckPermission(23);
        colleagueLayout.setOnClickListener(this);
        colleagueLayout.setCheckPermission(24);


        contactsListView.setOnItemClickListener(this);
        // Search events are handled by the searchListener field, not by this fragment's onClick.
        searchView.setOnSearchViewClickListener(searchListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout's own layout_ attributes are not applied against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_contacts_list, null);
        titleBar = rootView.findViewById(R.id.fragment_contacts_list_title);
        backButton = (ImageView) titleBar.findViewById(R.id.fragment_contacts_list_title_back_iv);
        titleText = (TextView) titleBar.findViewById(R.id.fragment_contacts_list_title_tv);
        addButton = (ImageView) titleBar.findViewById(R.id.fragment_contacts_list_title_add_iv);

        sideBar = (SideBar) rootView.findViewById(R.id.sideBar);
        searchView = (SearchView) rootView.findViewById(R.id.activity_communication_search_layout);
        contactsListView = (PinnedSectionListView) rootView.findViewById(R.id.communication_lv);

        // The header is added before any adapter is set, which older ListView versions require.
        // After this, list positions run one ahead of adapter indexes.
        View headView = View.inflate(this.activity, R.layout.communication_head_view, null);
        customerLayout = (MMRLinearLayout) headView.findViewById(R.id.communication_customer_ll);
        customerCountText = (TextView) headView.findViewById(R.id.communication_customer_count_tv);
        supplierLayout = (MMRLinearLayout) headView.findViewById(R.id.communication_supplier_ll);
        supplierText = (TextView) headView.findViewById(R.id.communication_supplier_tv);
        colleagueLayout = (MMRLinearLayout) headView.findViewById(R.id.communication_colleague_ll);
        colleagueText = (TextView) headView.findViewById(R.id.communication_colleague_tv);
        contactsListView.addHeaderView(headView);

        defaultContactsText = (TextView) rootView.findViewById(R.id.default_contacts_tv);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        // The three presenter types listed here match the three fields set in addPresenter.
        PresenterBinder.createPresenters(this, ICardBalancePresenter.class, IContactPresenter.class, IContactsListPresenter.class);
        super.onAttach(activity);
    }

    private void showAddMenu() {
        ArrayList<String> menuItems = new ArrayList<>();
        Collections.addAll(menuItems, "新建联系人", "导入联系人");
        ListPopupMenu popupMenu = new ListPopupMenu(activity, null, menuItems, false);
        popupMenu.setOnMenuClickListener(new ListPopupMenu.OnMenuClickListener() {
            @Override
            public boolean onClick(int position, String menuItem) {

                // Position 0 opens an empty contact editor; position 1 asks the presenter to
                // import contacts. Returning true marks the click as handled.
                if (position == 0) {
                    ContactsEditActivity.start(activity, null, 0);
                } else if (position == 1) {
                    if (contactsListPresenter != null) {
                        contactsListPresenter.importContact();
                    }
                }
                return true;
            }
        });
        // This places the popup 5 dp from the right edge of the screen. For example, on a 1080 px
        // wide screen at density 3 with a 400 px popup, the offset is 1080 - 400 - 15 = 665.
        int offsetX = ScreenUtils.getScreenWidth(activity) - popupMenu.getPopupWidth() - DensityUtils.dp2px(activity, 5.0F);
        popupMenu.show(titleBar, offsetX, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.communication_customer_ll) {
            String cus = getString(R.string.customer);
            RelationshipActivity.startRelationship(activity, cus);
        } else if (id == R.id.communication_supplier_ll) {
            String sup = getString(R.string.supplier);
            RelationshipActivity.startRelationship(activity, sup);
        } else if (id == R.id.communication_colleague_ll) {
            String col = getString(R.string.colleague);
            RelationshipActivity.startRelationship(activity, col);
        } else if (id == R.id.fragment_contacts_list_title_add_iv) {
            showAddMenu();

        } else if (id == R.id.fragment_contacts_list_title_back_iv) {
            // Back closes the whole host activity, not only this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored. Any other position is shifted down by one: list
        // position 7 becomes adapter index 6.
        if (position != 0) {
            int index = position - 1;
            Object object = contactsAdapter.getItems().get(index);
            // Adapter items that are not Contacts, such as section entries, are ignored on tap.
            if (object instanceof Contacts) {
                Contacts contacts = (Contacts) object;
                // The color index cycles from 0 to 5 by adapter index; index 6 gives color 0
                // again.
                int contactColor = index % 6;
                ContactsDetailActivity.start(activity, contacts.getUuid(), contactColor);
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        if (contactPresenter != null) {
            contactPresenter.queryContacts();
        }
        // The dialog is created after the query call and is dismissed in showSearchedContacts.
        loadingDialog = LoadingDialogs.createDialog(activity, "正在加载");

    }

    private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onSearch(String keyword) {
            // The keyword is trimmed before searching, so surrounding spaces do not affect
            // matches.
            contactsListPresenter.searchContact(keyword.trim());
        }
    };

    @Override
    public void onDetach() {
        // Load state is cleared before detaching.
        resetLoadState();
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        searchView.release();
        // The adapter is dropped together with its list view, so the next showContactBalances
        // builds a new adapter for the new list.
        contactsAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void showBalance(double balance) {

    }

    /**
     * 当侧边栏滑动改变事件回调
     */
    @Override
    public void onTouchLetterChanged(int status) {
        // Side-bar touches are ignored until both the adapter and the list presenter exist.
        if (contactsAdapter != null && contactsListPresenter != null) {
            contactsListPresenter.touchLetterChange(status, contactsAdapter.getItems(), sideBar.getSlideBarItemList());
        }
    }

    @Override
    public void showKeyword(String keyword) {

    }

    @Override
    public void showStoredValueBalances(List<StoredValueCardBalance> storedBalances) {
        // The balances are handed to the list presenter, not shown here directly.
        contactsListPresenter.initCardBalance(storedBalances);
    }

    @Override
    public void showContactsPage(List<Contacts> data, int customerSize, int supplierSize, int colleagueSize) {

        // 是否需要显示暂时提示信息（是显示暂时提示信息的ui）
        if (!data.isEmpty()) {
            defaultContactsText.setVisibility(View.GONE);
            cardBalancePresenter.queryAllCardBalance();
        } else {
            defaultContactsText.setVisibility(View.VISIBLE);
            contactsListView.setAdapter(null);
            contactsAdapter = null;
        }

        customerCountText.setText(String.valueOf(customerSize));
        supplierText.setText(String.valueOf(supplierSize));
        colleagueText.setText(String.valueOf(colleagueSize));
    }

    @Override
    public void showContactBalances(List<Contacts> contacts, List<StoredValueCardBalance> storedBalances) {
        // The adapter is created when none is attached to the list and reused afterwards, with
        // contacts and balances updated in place.
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsListAdapter(activity, contacts, storedBalances, true);
            contactsListView.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.updateContacts(contacts, true);
            contactsAdapter.setCardBalances(storedBalances);
        }
    }

    @Override
    public void setSearching(boolean isSearch) {

    }

    @Override
    public void showSearchedContacts(List<Contacts> contacts) {
        // Search results go to the list presenter, which builds the grouped list.
        DialogUtils.dismissDialog(loadingDialog);
        contactsListPresenter.initContactList(contacts);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ICardBalancePresenter) {
            cardBalancePresenter = (ICardBalancePresenter) presenter;
        } else if (presenter instanceof IContactPresenter) {
            contactPresenter = (IContactPresenter) presenter;
        } else if (presenter instanceof IContactsListPresenter) {
            contactsListPresenter = (IContactsListPresenter) presenter;
        }
    }

    @Override
    public void showContactCount(int position) {
        // -1 表示没有找到对应位置
        if (position != -1) {
            // One is added for the header row: adapter index 4 becomes list row 5.
            contactsListView.setSelection(position + 1);
        }
    }

    @Override
    public void showContactGroup(List<Contacts> contacts) {
        // With no adapter, as after an empty load, a group update is dropped.
        if (contactsAdapter != null) {
            contactsAdapter.updateContacts(contacts, true);
        }
    }

    @Override
    public void showContactDetails(List<Contacts> contacts) {
        // Opens the chooser with the contacts the presenter supplies.
        CommunicationChooseActivity.start(activity, contacts);
    }
}
