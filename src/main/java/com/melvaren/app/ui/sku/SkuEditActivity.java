/*
 * Lets the user name a spec type, edit its list of values, and save them. onCreate creates both
 * presenters and reads the type from the intent, or starts with a blank one. It then wires the
 * views and asks the edit presenter to load values, which come back through showSkuValueList into
 * a SkuValueAdapter. Typing in the name field writes straight into the shared skuType, while
 * footer clicks and row deletes go to the edit presenter. Saving uses the shop-data presenter once
 * showTextPair has flagged changes, otherwise the edit presenter's save.
 */
package com.melvaren.app.ui.sku;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.shop.ProductNameView;
import com.melvaren.app.callback.shop.TextPairView;
import com.melvaren.app.callback.sku.SkuValueListView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.sku.ISkuEditPresenter;
import com.melvaren.app.presenter.smallshop.ISmallShopDataPresenter;
import com.melvaren.app.ui.sku.adapter.SkuValueAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 属性编辑类
 */
public class SkuEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        SkuValueListView, ProductNameView, TextPairView, SkuValueAdapter.OnDeleteListener {

    /**
     * Type being edited; set in onCreate before any widget setup and changed in place by the name
     * field and the save path.
     */
    private SKUType skuType;
    private EditText typeNameEditText;
    private ListView skuListView;
    private ISkuEditPresenter skuEditPresenter;
    private SkuValueAdapter skuAdapter;
    private View footerView;

    /**
     * Set to true by showTextPair and never reset here; it decides which presenter handles the
     * save.
     */
    protected boolean valueModified = false;
    protected ISmallShopDataPresenter smallShopPresenter;
    /**
     * Loading dialog created on the shop-data save; dismissed in showLoading, showErrorMessage or
     * onDestroy.
     */
    private Dialog progressDialog;
    private LinearLayout typeTitleLayout;

    /**
     * Opens the editor with no type extra, so onCreate falls back to an empty SKUType and the
     * title reads "添加规格".
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SkuEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * The SKUType travels as a Parcelable extra under the same key onCreate reads back.
     */
    public static void startWithType(Context context, SKUType skuType) {
        Intent intent = new Intent(context, SkuEditActivity.class);
        intent.putExtra("extra_value_sku_type", skuType);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        typeNameEditText = (EditText) findViewById(R.id.sku_edit_type_name_et);
        skuListView = (ListView) findViewById(R.id.sku_list_lv);
        // Inflated against the list for layout params but not attached; showSkuValueList attaches
        // it when the first value list arrives.
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_edit_sku_footer, skuListView, false);
        typeTitleLayout = (LinearLayout) findViewById(R.id.sku_type_title_ly);
    }

    @Override
    protected String getPageId() {
        return "SkuEditActivity";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        updateTitle();

        // Runs after updateTitle may have filled the field, so the cursor lands after the existing
        // name.
        typeNameEditText.setSelection(typeNameEditText.getText().length());

        // A resource boolean decides whether the type-name row is shown at all.
        if (getResources().getBoolean(R.bool.sku_type_edit_title_visible)) {
            typeTitleLayout.setVisibility(View.VISIBLE);
        } else {
            typeTitleLayout.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        // A blank name means a new type, giving the title "添加规格" and an empty field; otherwise the
        // title is the name plus "编辑", e.g. "颜色" gives "颜色编辑".
        if (TextUtils.isEmpty(skuType.getSkuTypeName())) {
            mTitleTv.setText("添加规格");
        } else {
            String name = skuType.getSkuTypeName();
            mTitleTv.setText(name+"编辑");
            typeNameEditText.setText(name);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Attached after initWidget, so the setText in updateTitle does not echo back through
        // afterTextChanged.
        typeNameEditText.addTextChangedListener(this);
        footerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the add-value control acts; it appends a blank value for the user to fill in its
        // row.
        if (id == R.id.activity_sku_add_property) {
            skuEditPresenter.addSkuValue("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit overwrites the type name, so saving sends whatever the field holds, empty
        // text included.
        skuType.setSkuTypeName(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate. addPresenter stores the ISkuEditPresenter
        // and the ISmallShopDataPresenter, and they must be set before loadSkuValue, the click
        // handlers and the save use them.
        PresenterBinder.createPresenters(this, ISkuEditPresenter.class);
        PresenterBinder.createPresenters(this, ISmallShopDataPresenter.class);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_sku);

        // A missing extra, as from start(), yields null and is replaced by a blank type.
        skuType = getIntent().getParcelableExtra("extra_value_sku_type");
        if (skuType == null) {
            skuType = new SKUType();
        }
        // Order matters: views must exist before initWidget reads them, and listeners attach last;
        // loading values comes after so showSkuValueList finds skuListView.
        findWidget();
        initWidget();
        setListener();

        skuEditPresenter.loadSkuValue(skuType);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_save) {
            // This path needs a UUID: a new type gets one generated before addSku, and an existing
            // one goes to updateSku; both show a loading dialog.
            if (valueModified) {
                ArrayList<SKUValue> values = skuAdapter.getSkuValues();
                if (TextUtils.isEmpty(skuType.getSkuTypeUUID())) {
                    String uuid = BusinessUtils.generateUUID();
                    skuType.setSkuTypeUUID(uuid);
                    progressDialog = LoadingDialogs.createDialog(mContext, "正在保存");
                    smallShopPresenter.addSku(skuType, values);
                } else {
                    progressDialog = LoadingDialogs.createDialog(mContext, "正在保存");
                    smallShopPresenter.updateSku(skuType, values);
                }

            } else {
                // With no value changes reported, the edit presenter handles the save alone.
                skuEditPresenter.save();
            }
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Keeps a still-open loading dialog from outliving the activity.
        DialogUtils.dismissDialog(progressDialog);
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        DialogUtils.dismissDialog(progressDialog);
        skuEditPresenter.save();
    }

    @Override
    public void showSkuValueList(List<SKUValue> list) {
        // The first result attaches the footer before setAdapter, which older ListView versions
        // require, and registers this activity for deletes; later results only swap the data.
        if (skuAdapter == null) {
            skuListView.addFooterView(footerView);
            skuAdapter = new SkuValueAdapter(mContext, list);
            skuListView.setAdapter(skuAdapter);
            skuAdapter.setDeleteListener(this);
        } else {
            skuAdapter.replaceSkuValues(list);
        }
    }

    @Override
    public void showSkuName(String errorMessage) {
        DialogUtils.showMessage(mContext, "删除规格属性", errorMessage);
    }

    @Override
    public void showSkuCode(String error) {
        ToastUtils.showToast(this, error);
    }

    @Override
    public void showTextValue(String message) {
    }

    @Override
    public void showProductName(String message) {
    }

    @Override
    public void showTextPair(String key, String value) {
        valueModified = true;
    }

    @Override
    public void showErrorMessage(String message) {
        // Closes the loading dialog before showing the error, so the screen is usable again.
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(mContext, message);
    }

    @Override
    public void onDelete(SKUValue value) {
        skuEditPresenter.removeSkuValue(value);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ISkuEditPresenter) {
            skuEditPresenter = (ISkuEditPresenter) presenter;
        }
        if (presenter instanceof ISmallShopDataPresenter) {
            smallShopPresenter = (ISmallShopDataPresenter) presenter;
        }
    }

}
