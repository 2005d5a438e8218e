/*
 * Creates or edits one table type's capacity label, deskType. initWidget takes the TableType from
 * the intent, or makes a new one with a generated id when none is passed. Saving checks the name
 * against the duplicate list, hands the type and id to the presenter and opens a progress dialog.
 * The presenter answers through setSelected, which closes the dialog and, on success, finishes the
 * screen, returning the type if it was opened with startForResult.
 */
package com.melvaren.app.ui.table;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.table.VisibleView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.table.ITableTypePresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.TableType;
import com.melvaren.lib.modcore.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌型 新增/编辑
 */
public class TableTypeEditActivity extends BaseActivity implements VisibleView {

    /**
     * Static and shared by all instances: startForResult sets it true and start sets it false.
     * setSelected reads it to decide whether to return the saved type.
     */
    private static boolean isFromSelect;

    private TextView typeNameView;
    private EditText typeNameEdit;
    /**
     * Generated only for a new type; when an existing type is edited it stays 0 when passed to
     * saveTableType.
     */
    private long tableTypeId;

    private TableType tableType;

    private ITableTypePresenter typePresenter;

    /**
     * Names the entered value must not equal. May be null, in which case nothing counts as a
     * duplicate.
     */
    private List<String> duplicateNames;
    private Dialog progressDialog;

    @Override
    protected void findWidget() {
        super.findWidget();
        typeNameView = (TextView) this.findViewById(R.id.type_name_tv);
        typeNameEdit = (EditText) this.findViewById(R.id.type_name_et);
    }

    @Override
    protected String getPageId() {
        return "添加桌型";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("添加桌型");
        typeNameView.setText("桌型容量");
        typeNameEdit.setHint("如“2人”，“5-8人”");

        tableType = (TableType) getIntent().getParcelableExtra("extra.tableType");
        if (tableType == null) {
            tableType = new TableType();
            tableTypeId = BusinessUtils.generateID();
        } else {
            mTitleTv.setText("编辑桌型");
        }
        typeNameEdit.setText(tableType.deskType);
        duplicateNames = getIntent().getStringArrayListExtra("extra.duplicate_names");
    }

    public static void startForResult(Activity activity, int requestCode, TableType tableType, ArrayList<String> duplicateNames) {
        isFromSelect = true;
        Intent intent = new Intent(activity, TableTypeEditActivity.class);
        intent.putExtra("extra.tableType", tableType);
        intent.putStringArrayListExtra("extra.duplicate_names", duplicateNames);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, TableType tableType, ArrayList<String> duplicateNames) {
        isFromSelect = false;
        Intent intent = new Intent(context, TableTypeEditActivity.class);
        intent.putExtra("extra.tableType", tableType);
        intent.putStringArrayListExtra("extra.duplicate_names", duplicateNames);
        context.startActivity(intent);
    }

    private boolean isDuplicate(String name) {
        // The match is exact and case-sensitive.
        return duplicateNames != null && duplicateNames.contains(name);
    }

    @Override
    public void setVisibleState(Boolean state) {
    }

    /**
     * Receives the save outcome. On failure the screen stays open so the user can retry.
     */
    @Override
    public void setSelected(boolean success) {
        DialogUtils.dismissDialog(progressDialog);
        if (success) {
            ToastUtils.showText(mContext, "保存成功");
            if (isFromSelect) {
                // The result is written on the launching intent and carries the saved type's
                // deskType and typeID.
                Intent intent = getIntent();
                intent.putExtra("extra_key_select_type_name", tableType.deskType);
                intent.putExtra("extra_key_select_type_id", tableType.typeID);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        } else {
            ToastUtils.showText(mContext, "保存失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 绑定Presenters与Activity
        PresenterBinder.bindPresenters(this, ITableTypePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_type);

        // The widgets are looked up before initWidget fills them.
        findWidget();

        initWidget();
    }

    @Override
    public void addPresenter(IPresenter iPresenter) {
        super.addPresenter(iPresenter);
        if (iPresenter instanceof ITableTypePresenter) {
            typePresenter = (ITableTypePresenter) iPresenter;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume;
        int itemId = item.getItemId();
        // The save item always counts as consumed, whether or not validation passes.
        if (itemId == R.id.menu_item_save) {
            isConsume = true;
            String typeName = typeNameEdit.getText().toString();
            // The duplicate test runs before the empty test, so an empty name is reported as a
            // duplicate if the list holds an empty string.
            if (isDuplicate(typeName)) {
                ToastUtils.showTextRes(this, R.string.tip_duplicate_type_in);
            } else if (!TextUtils.isEmpty(typeName)) {
                // The name goes into tableType before the save, so setSelected later returns the
                // new name.
                tableType.deskType = typeName;
                if (typePresenter != null) {
                    typePresenter.saveTableType(tableType, tableTypeId);
                }
                progressDialog = LoadingDialogs.createDialog(mContext, "保存中...");
            } else {
                ToastUtils.showText(mContext, "请输入桌型容量");
            }

        } else {
            isConsume = super.onOptionsItemSelected(item);
        }

        return isConsume;
    }

}
