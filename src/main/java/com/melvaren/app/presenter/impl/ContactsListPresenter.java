/*
 * Prepares the contact list for display. The incoming list is sorted by name, split into client,
 * supplier and colleague groups by relationship text, cut down to the groups the user has
 * permission to see, de-duplicated and sorted again. A sorted copy kept in mContactsBackupList is
 * the source for every search, so initContactList must run before searchContact or importContact
 * give useful results. touchLetterChange maps a tapped index letter to the first matching row of
 * the displayed list, and card balances are shown against whatever mAllContactList holds at that
 * moment.
 */
package com.melvaren.app.presenter.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.ContactsBalanceView;
import com.melvaren.app.comparator.ContactsNameComparator;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IContactsListPresenter;
import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;
import com.melvaren.useragent.PermissionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactsListPresenter extends BasePresenter implements IContactsListPresenter {

    // 联系人列表
    private List<Contacts> mAllContactList;
    // 存储一份源数据
    private List<Contacts> mContactsBackupList = new ArrayList<>();

    // 联系人与储值卡关系
    private List<StoredValueCardBalance> mCardBalanceList;

    private ContactsBalanceView mView;
    
    public ContactsListPresenter(@NonNull ContactsBalanceView view) {
        super(view);
        mView = view;
    }

    /**
     * 获取对应关系的联系人列表
     */
    private List<Contacts> getRelationshipContactList(String relationship) {
        List<Contacts> list = new ArrayList<>();
        for (Contacts contacts : mAllContactList) {
            // Arrays.toString joins the array as "[a, b]", so this is a substring test on the
            // joined text. An entry that only contains the searched word also matches, and a null
            // array gives "null".
            boolean isContains = Arrays.toString(contacts.getRelationships()).contains(relationship);
            if (isContains) {
                list.add(contacts);
            }
        }
        return list;
    }

    private void sortContactListByName() {
        // An empty list leaves the backup untouched, so after a refresh that yields no contacts
        // the backup stays as it was cleared.
        if (!mAllContactList.isEmpty()) {
            ContactsNameComparator comparator = new ContactsNameComparator(true);
            Collections.sort(mAllContactList, comparator);
            mContactsBackupList.clear();
            mContactsBackupList.addAll(mAllContactList);
        }

    }

    @Override
    public void importContact() {
        // Hands the view the backup copy, not the searched list.
        mView.showContactDetails(mContactsBackupList);
    }

    @Override
    public void initCardBalance(List<StoredValueCardBalance> list) {
        mCardBalanceList = list;
        if (mView != null) {
            mView.showContactBalances(mAllContactList, mCardBalanceList);
        }
    }

    @Override
    public void initContactList(List<Contacts> list) {
        // The field shares the caller's list, so the clear and refill below also change the list
        // that was passed in.
        mAllContactList = list;

        sortContactListByName();

        // Groups are taken from the sorted full list before it is cleared, and a contact with
        // several relationships lands in several groups.
        List<Contacts> clientList = getRelationshipContactList("客户");
        List<Contacts> supplierList = getRelationshipContactList("供应商");
        List<Contacts> colleagueList = getRelationshipContactList("同事");
        mAllContactList.clear();
        // Each group is added only when its permission check passes, and with none granted the
        // list stays empty.
        if (PermissionManager.hasPermission(22)) {
            mAllContactList.addAll(clientList);
        }
        if (PermissionManager.hasPermission(23)) {
            mAllContactList.addAll(supplierList);
        }
        if (PermissionManager.hasPermission(24)) {
            mAllContactList.addAll(colleagueList);
        }

        // 去重
        Set<Contacts> allSet = new HashSet<>(mAllContactList);
        mAllContactList.clear();
        mAllContactList.addAll(allSet);
        // Cleared before sorting so that an empty result also empties the backup, since the sort
        // refills it only when the list is non-empty.
        mContactsBackupList.clear();
        sortContactListByName();

        // The three counts are the group sizes before the permission filter.
        mView.showContactsPage(mAllContactList, clientList.size(), supplierList.size(), colleagueList.size());
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void searchContact(String searchName) {
        if (mAllContactList != null) {
            // 每次搜索都要从源数据中进行搜索
            mAllContactList.clear();
            // Each search starts again from the full backup, so an empty or null query brings back
            // every contact.
            mAllContactList.addAll(mContactsBackupList);

            if (!TextUtils.isEmpty(searchName)) {
                Iterator<Contacts> iterator = mAllContactList.iterator();
                while (iterator.hasNext()) {
                    Contacts contacts = iterator.next();
                    String name = contacts.getName();
                    String company = contacts.getCompany();
                    // Matching is a case-sensitive substring test. The company is checked only
                    // when it is non-empty, and a contact is kept when either field contains the
                    // query.
                    if (TextUtils.isEmpty(company)) {
                        // 名字与搜索关键字无关
                        if (!name.contains(searchName)) {
                            iterator.remove();
                        }
                    } else {
                        // 名字与搜索关键字无关后,还得看公司
                        if (!name.contains(searchName) && !company.contains(searchName)) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (mView != null) {
                mView.showContactGroup(mAllContactList);
            }
        }
    }

    @Override
    public void touchLetterChange(int position, List<Object> showList, List<Object> letterdexList) {

        // An out-of-range index returns without telling the view.
        if (position < 0 || position >= letterdexList.size()) {
            return;
        }

        // Stays 0 when the index entry is not a String.
        int currentPosition = 0;

        Object currentObj = letterdexList.get(position);
        if (currentObj instanceof String) {
            String currentStr = (String) currentObj;
            // "#" selects the first row whose name or group text, after pinyin conversion and
            // lower-casing, does not begin with a letter from a to z. The result is -1 when no row
            // qualifies.
            if (currentStr.equals("#")) {
                currentPosition = -1;
                for (int x = 0; x < showList.size(); x++) {
                    Object obj = showList.get(x);
                    // Rows that are neither Contacts nor String keep 'a', so they never match "#".
                    char firstWord = 'a';
                    if (obj instanceof Contacts) {
                        Contacts cvRecord = (Contacts) obj;
                        firstWord = cvRecord.getName().charAt(0);
                    } else if (obj instanceof String) {
                        String strGroup = (String) obj;
                        firstWord = strGroup.charAt(0);
                    }
                    String showText = PinyinUtil.toPinyin(firstWord);
                    char showWord = showText.toLowerCase().charAt(0);
                    if (!(showWord >= 'a' && showWord <= 'z')) {
                        currentPosition = x;
                        break;
                    }
                }
            } else {
                currentPosition = -1;
                for (int x = 0; x < showList.size(); x++) {
                    Object obj = showList.get(x);
                    char firstWord = 'a';
                    if (obj instanceof Contacts) {
                        Contacts cvRecord = (Contacts) obj;
                        firstWord = cvRecord.getName().charAt(0);
                    } else if (obj instanceof String) {
                        String strGroup = (String) obj;
                        firstWord = strGroup.charAt(0);
                    }
                    String showText = PinyinUtil.toPinyin(firstWord);
                    // Other entries compare the first pinyin character without regard to case. For
                    // an entry "B", the first row whose pinyin starts with b or B is chosen.
                    if (showText.substring(0, 1).equalsIgnoreCase(currentStr)) {
                        currentPosition = x;
                        break;
                    }
                }
            }
        }
        mView.showContactCount(currentPosition);
    }
}
