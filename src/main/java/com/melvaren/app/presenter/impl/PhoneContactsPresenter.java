package com.melvaren.app.presenter.impl;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.melvaren.app.callback.ContactsView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IPhoneContactsPresenter;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class PhoneContactsPresenter extends BasePresenter implements IPhoneContactsPresenter {

    private ContactsView mView;

    public PhoneContactsPresenter(@NonNull ContactsView view) {
        super(view);
        mView = view;
    }

    /**
     * 没有读取联系人权限时提示授权, 否则读出全部有电话号码的联系人
     *
     * @param offset 从第几个联系人开始
     */
    @Override
    public void queryPhoneContacts(final int offset) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            mView.showLoading();
            return;
        }
        final ContentResolver resolver = mContext.getContentResolver();
        new AsyncTask<Void, Void, List<Contacts>>() {
            @Override
            protected List<Contacts> doInBackground(Void... params) {
                List<Contacts> list = new ArrayList<>();
                Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                if (cursor == null) {
                    return null;
                }
                try {
                    if (offset > 0) {
                        cursor.moveToPosition(offset - 1);
                    }
                    while (cursor.moveToNext()) {
                        String phone = cursor.getString(1);
                        if (TextUtils.isEmpty(phone)) {
                            continue;
                        }
                        Contacts contacts = new Contacts();
                        contacts.setName(cursor.getString(0));
                        contacts.setPhone(phone.replace(" ", "").replace("-", ""));
                        list.add(contacts);
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Contacts> contacts) {
                if (mView == null) {
                    return;
                }
                if (contacts == null) {
                    mView.showMessage("读取手机联系人失败");
                } else {
                    mView.showContacts(contacts);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
