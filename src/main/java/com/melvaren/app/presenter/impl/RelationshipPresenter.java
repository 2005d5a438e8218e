/*
 * Loads every contact from the app's contacts provider with a CursorLoader. It keeps only the
 * contacts whose relationships match the requested one, and only if the user holds that
 * relationship's permission. The kept contacts are sorted by name and shown. searchContacts then
 * filters this cached list by name or company. The last query is remembered, so a reload shows the
 * filtered result instead of the full list.
 */
package com.melvaren.app.presenter.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.melvaren.app.callback.ContactsPickerView;
import com.melvaren.app.comparator.ContactsNameComparator;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IRelationshipPresenter;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.PermissionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RelationshipPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IRelationshipPresenter {

    /**
     * The same id is used to create, recognize and destroy the contacts loader.
     */
    private static final int LOAD_ID_QUERY_CONTACT = 20;

    private ContactsPickerView mView;
    /**
     * Rebuilt on each load result; searchContacts filters this list and never queries the
     * provider.
     */
    private List<Contacts> mContactsList = new ArrayList<>();
    /**
     * Starts empty. "" is a substring of every relationship string, but checkPermission("")
     * returns false, so a load before any relationship is set keeps no contacts.
     */
    private String mRelationship = "";
    private String mQueryContactValue;

    public RelationshipPresenter(@NonNull ContactsPickerView baseView) {
        super(baseView);
        mView = baseView;
    }

    /**
     * Each of the three relationship labels maps to its own permission code, and any other label
     * is denied.
     */
    private boolean checkPermission(String relationship) {
        if ("客户".equals(relationship)) {
            return PermissionManager.hasPermission(22);
        }
        if ("供应商".equals(relationship)) {
            return PermissionManager.hasPermission(23);
        }
        if ("同事".equals(relationship)) {
            return PermissionManager.hasPermission(24);
        }
        return false;
    }

    @Override
    public void loadContacts(String relationship) {
        mRelationship = relationship;
        // mRelationship is set before initLoader because onLoadFinished reads it. If loader 20
        // already exists, initLoader reuses it and can deliver its existing result instead of
        // querying again.
        mLoaderManager.initLoader(LOAD_ID_QUERY_CONTACT, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOAD_ID_QUERY_CONTACT: {
                // The loading indicator is shown only when the loader is created, and
                // onLoadFinished hides it.
                mView.showLoading();
                Uri uri = ProviderContract.ContactUris.forPackage(mContext.getPackageName());
                loader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
            }
            default: {
                break;
            }
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        mLoaderManager.destroyLoader(LOAD_ID_QUERY_CONTACT);
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOAD_ID_QUERY_CONTACT: {
                if (mView == null) {
                    return;
                }
                mView.hideLoading();
                mContactsList.clear();
                if (data != null && data.getCount() > 0) {
                    // 解析
                    List<Contacts> contactsList = CursorParser.getContacts(data);
                    for (Contacts contacts : contactsList) {
                        // The check is a substring match on the joined array text. For
                        // relationships {客户, 同事}, Arrays.toString gives "[客户, 同事]", so the label
                        // 客户 matches. checkPermission depends only on mRelationship, so its answer
                        // is the same for every contact.
                        if (Arrays.toString(contacts.getRelationships()).contains(mRelationship) &&
                                checkPermission(mRelationship)) {
                            mContactsList.add(contacts);
                        }
                    }
                }

                // Sorting happens after filtering, so both showPickedContacts and later searches
                // see the sorted order.
                Collections.sort(mContactsList, new ContactsNameComparator(true));

                // With no active query the whole filtered list goes to showPickedContacts.
                // Otherwise the stored query is run again, so the screen stays filtered after a
                // reload.
                if (TextUtils.isEmpty(mQueryContactValue)) {
                    mView.showPickedContacts(mContactsList);
                } else {
                    searchContacts(mQueryContactValue);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * There is nothing to release, because the cursor is parsed into mContactsList and not kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void searchContacts(String value) {
        // The query is stored even when it is empty, which clears the search so the next load
        // shows the full list.
        mQueryContactValue = value;
        List<Contacts> pickedList = new ArrayList<>();

        if (TextUtils.isEmpty(value)) {
            // An empty query shows the whole cached list, but through showAllContacts rather than
            // showPickedContacts.
            mView.showAllContacts(mContactsList);
            return;
        }

        for (Contacts contacts : mContactsList) { // 根据姓名或公司搜索
            String name = contacts.getName();
            String company = contacts.getCompany();

            // The match is a case-sensitive substring test, and the else-if adds a contact once
            // even if both its name and its company match.
            if (!TextUtils.isEmpty(name) && name.contains(value)) {
                pickedList.add(contacts);
            } else if (!TextUtils.isEmpty(company) && company.contains(value)) {
                pickedList.add(contacts);
            }
        }
        if (mView != null) {
            mView.showAllContacts(pickedList);
        }
    }
}
