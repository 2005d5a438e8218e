package com.melvaren.app.ui.contacts;

import com.melvaren.app.R;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.contacts.adapter.ContactImportAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从手机通讯录导入联系人: 读取手机联系人(去掉电话已在通讯录中的), 为每人勾选客户/供应商/同事后保存.
 */
public class CommunicationChooseActivity extends BaseActivity {

    private static final int MENU_SAVE = 1;

    private ListView contactsLv;
    private TextView emptyTv;
    private ContactImportAdapter adapter;
    private Set<String> existingPhones = new HashSet<>();
    private Dialog loadingDialog;

    public static void start(Context context, List<Contacts> existingContacts) {
        Intent intent = new Intent(context, CommunicationChooseActivity.class);
        intent.putParcelableArrayListExtra("extra.contacts",
                existingContacts == null ? new ArrayList<Contacts>() : new ArrayList<>(existingContacts));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Contacts> existing = getIntent().getParcelableArrayListExtra("extra.contacts");
        if (existing != null) {
            for (Contacts contacts : existing) {
                if (!TextUtils.isEmpty(contacts.getPhone())) {
                    existingPhones.add(normalize(contacts.getPhone()));
                }
            }
        }
        setContentView(R.layout.activity_communication_choose);
        findWidget();
        initWidget();
        requestPermission(Manifest.permission.READ_CONTACTS, "导入联系人需要读取手机通讯录");
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        contactsLv = (ListView) findViewById(R.id.communication_choose_lv);
        emptyTv = (TextView) findViewById(R.id.communication_choose_empty_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("导入联系人");
        adapter = new ContactImportAdapter(mContext, null);
        contactsLv.setAdapter(adapter);
    }

    @Override
    protected void onPermissionGranted(String[] permissions) {
        new LoadPhoneContactsTask().execute();
    }

    private static String normalize(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            List<Contacts> toSave = new ArrayList<>();
            for (ContactImportAdapter.ImportItem importItem : adapter.getSelectedItems()) {
                List<String> relationships = new ArrayList<>();
                if (importItem.customerSelected) {
                    relationships.add(getString(R.string.customer));
                }
                if (importItem.supplierSelected) {
                    relationships.add(getString(R.string.supplier));
                }
                if (importItem.colleagueSelected) {
                    relationships.add(getString(R.string.colleague));
                }
                if (!relationships.isEmpty()) {
                    importItem.contact.setRelationships(relationships.toArray(new String[relationships.size()]));
                    toSave.add(importItem.contact);
                }
            }
            if (toSave.isEmpty()) {
                ToastUtils.show(mContext, "请选择要导入的联系人");
            } else {
                new SaveContactsTask(toSave).execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "导入联系人";
    }

    /** 读取手机联系人的姓名和电话 */
    private class LoadPhoneContactsTask extends AsyncTask<Void, Void, List<Contacts>> {

        @Override
        protected void onPreExecute() {
            loadingDialog = LoadingDialogs.createDialog(mContext, "正在读取通讯录");
        }

        @Override
        protected List<Contacts> doInBackground(Void... params) {
            List<Contacts> result = new ArrayList<>();
            Set<String> seen = new HashSet<>(existingPhones);
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor == null) {
                return result;
            }
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String phone = cursor.getString(1);
                    if (TextUtils.isEmpty(phone)) {
                        continue;
                    }
                    phone = normalize(phone);
                    if (phone.isEmpty() || !seen.add(phone)) {
                        continue;
                    }
                    Contacts contacts = new Contacts();
                    contacts.setName(TextUtils.isEmpty(name) ? phone : name);
                    contacts.setPhone(phone);
                    result.add(contacts);
                }
            } finally {
                cursor.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Contacts> contacts) {
            DialogUtils.dismissDialog(loadingDialog);
            adapter.setContacts(contacts);
            emptyTv.setVisibility(contacts.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** 逐个新增到通讯录 */
    private class SaveContactsTask extends AsyncTask<Void, Void, Integer> {

        private List<Contacts> contacts;

        SaveContactsTask(List<Contacts> contacts) {
            this.contacts = contacts;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = LoadingDialogs.createDialog(mContext, "正在导入");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ContentResolver resolver = getContentResolver();
            Uri uri = ProviderContract.ContactUris.getContentUri(getPackageName());
            int saved = 0;
            for (Contacts item : contacts) {
                item.setUuid("");
                item.setAvatar("");
                item.setCompany("");
                item.setCompanyAddress("");
                item.setMemo("");
                ContentValues values = ContentValuesConverter.contactsToValues(item);
                if (resolver.insert(uri, values) != null) {
                    saved++;
                }
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Integer saved) {
            DialogUtils.dismissDialog(loadingDialog);
            ToastUtils.show(mContext, "已导入" + saved + "个联系人");
            finish();
        }
    }
}
