package com.melvaren.app.presenter.impl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.ContactsSelectView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IPhoneListsPresenter;
import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 手机联系人列表: 按姓名拼音排序, 按姓名或电话搜索
 */
public class PhoneListsPresenter extends BasePresenter implements IPhoneListsPresenter {

    private ContactsSelectView mView;

    private List<Contacts> mContactsList = new ArrayList<>();

    public PhoneListsPresenter(@NonNull ContactsSelectView view) {
        super(view);
        mView = view;
    }

    private static String sortKey(Contacts contacts) {
        String name = contacts.name == null ? "" : contacts.name;
        return TextUtils.isEmpty(name) ? "#" : PinyinUtil.toPinyin(name).toUpperCase();
    }

    @Override
    public void sortContactsList(List<Contacts> contactsList) {
        mContactsList = new ArrayList<>(contactsList);
        Collections.sort(mContactsList, new Comparator<Contacts>() {
            @Override
            public int compare(Contacts left, Contacts right) {
                return sortKey(left).compareTo(sortKey(right));
            }
        });
        mView.showSelectedContacts(mContactsList);
    }

    @Override
    public void searchContacts(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            mView.showFilteredContacts(mContactsList);
            return;
        }
        String upper = keyword.toUpperCase();
        List<Contacts> filtered = new ArrayList<>();
        for (Contacts contacts : mContactsList) {
            String name = contacts.name == null ? "" : contacts.name;
            String phone = contacts.phone == null ? "" : contacts.phone;
            if (name.contains(keyword) || phone.contains(keyword) || sortKey(contacts).contains(upper)) {
                filtered.add(contacts);
            }
        }
        mView.showFilteredContacts(filtered);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
