package com.melvaren.app.ui.contacts;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.CounterView;
import com.melvaren.app.presenter.IContactsEditorPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新建或编辑联系人: 名称, 电话, 公司, 地址, 备注, 关系(客户/供应商/同事)
 */
public class ContactsEditActivity extends BaseActivity implements CounterView {

    private static final int MENU_SAVE = 1;
    private static final int MENU_DELETE = 2;

    private IContactsEditorPresenter editorPresenter;
    private Contacts contact;

    private EditText nameEt;
    private EditText phoneEt;
    private EditText companyEt;
    private EditText addressEt;
    private EditText memoEt;
    private CheckBox customerCb;
    private CheckBox supplierCb;
    private CheckBox colleagueCb;
    private Dialog loadingDialog;

    /** 编辑已有联系人(为null时新建) */
    public static void start(Context context, Contacts contact, int drawablePosition) {
        Intent intent = new Intent(context, ContactsEditActivity.class);
        intent.putExtra("extra.contacts", contact);
        intent.putExtra("extra.drawablePosition", drawablePosition);
        context.startActivity(intent);
    }

    /** 新建某种关系的联系人 */
    public static void start(Context context, String relationship) {
        Intent intent = new Intent(context, ContactsEditActivity.class);
        intent.putExtra("extra.relationship", relationship);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IContactsEditorPresenter.class);
        super.onCreate(savedInstanceState);
        contact = getIntent().getParcelableExtra("extra.contacts");
        setContentView(R.layout.activity_contacts_edit);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        nameEt = (EditText) findViewById(R.id.contacts_edit_name_et);
        phoneEt = (EditText) findViewById(R.id.contacts_edit_phone_et);
        companyEt = (EditText) findViewById(R.id.contacts_edit_company_et);
        addressEt = (EditText) findViewById(R.id.contacts_edit_address_et);
        memoEt = (EditText) findViewById(R.id.contacts_edit_memo_et);
        customerCb = (CheckBox) findViewById(R.id.contacts_edit_customer_cb);
        supplierCb = (CheckBox) findViewById(R.id.contacts_edit_supplier_cb);
        colleagueCb = (CheckBox) findViewById(R.id.contacts_edit_colleague_cb);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        List<String> relationships = new ArrayList<>();
        if (contact != null) {
            setTitle("编辑联系人");
            nameEt.setText(contact.getName());
            phoneEt.setText(contact.getPhone());
            companyEt.setText(contact.getCompany());
            addressEt.setText(contact.getCompanyAddress());
            memoEt.setText(contact.getMemo());
            if (contact.getRelationships() != null) {
                relationships.addAll(Arrays.asList(contact.getRelationships()));
            }
        } else {
            setTitle("新建联系人");
            String relationship = getIntent().getStringExtra("extra.relationship");
            if (!TextUtils.isEmpty(relationship)) {
                relationships.add(relationship);
            }
        }
        customerCb.setChecked(relationships.contains(getString(R.string.customer)));
        supplierCb.setChecked(relationships.contains(getString(R.string.supplier)));
        colleagueCb.setChecked(relationships.contains(getString(R.string.colleague)));
    }

    private void save() {
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(mContext, "请输入名称");
            return;
        }
        List<String> relationships = new ArrayList<>();
        if (customerCb.isChecked()) {
            relationships.add(getString(R.string.customer));
        }
        if (supplierCb.isChecked()) {
            relationships.add(getString(R.string.supplier));
        }
        if (colleagueCb.isChecked()) {
            relationships.add(getString(R.string.colleague));
        }
        if (relationships.isEmpty()) {
            ToastUtils.show(mContext, "请选择关系");
            return;
        }
        Contacts target = contact != null ? contact : new Contacts();
        target.setName(name);
        target.setPhone(phoneEt.getText().toString().trim());
        target.setCompany(companyEt.getText().toString().trim());
        target.setCompanyAddress(addressEt.getText().toString().trim());
        target.setMemo(memoEt.getText().toString().trim());
        target.setRelationships(relationships.toArray(new String[relationships.size()]));
        editorPresenter.saveContacts(target, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (contact != null) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "删除");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            save();
            return true;
        } else if (item.getItemId() == MENU_DELETE) {
            loadingDialog = LoadingDialogs.createDialog(mContext, "正在删除");
            editorPresenter.deleteContacts(contact);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // CounterView: 保存开始(有头像上传时为showLoading), 结束时hideContent, 成功showError, 失败showContent; 删除结果showCount

    @Override
    public void showLoading() {
        showEmptyState();
    }

    @Override
    public void showEmptyState() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在保存");
    }

    @Override
    public void hideContent() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void showError() {
        ToastUtils.show(mContext, "保存成功");
        finish();
    }

    @Override
    public void showContent() {
        ToastUtils.show(mContext, "保存失败");
    }

    @Override
    public void showCount(Integer count) {
        DialogUtils.dismissDialog(loadingDialog);
        if (count != null && count > 0) {
            ToastUtils.show(mContext, "删除成功");
            finish();
        } else {
            ToastUtils.show(mContext, "删除失败");
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IContactsEditorPresenter) {
            editorPresenter = (IContactsEditorPresenter) presenter;
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "编辑联系人";
    }
}
