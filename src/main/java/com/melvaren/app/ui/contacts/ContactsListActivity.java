package com.melvaren.app.ui.contacts;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.main.ContactsListFragment;

/**
 * 通讯录页面(设置页入口), 内容与主页通讯录标签相同
 */
public class ContactsListActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ContactsListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        if (savedInstanceState == null) {
            ContactsListFragment fragment = ContactsListFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contacts_list_container, fragment)
                    .commit();
            fragment.lazyLoad();
        }
    }

    @Override
    protected String getPageId() {
        return "通讯录";
    }
}
