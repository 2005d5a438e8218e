/*
 * Creates or renames one table region. initWidget reads the region and the names to reject from
 * the launching intent. The save menu item checks the name and passes the region to
 * ITableRegionPresenter. The presenter reports back through setSelected, which closes the screen
 * and, when the launch asked for it, returns the region's name and ID. The two static starters
 * choose between a plain launch and a launch for a result.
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
import com.melvaren.app.callback.table.SelectableView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.table.ITableRegionPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.TableRegion;
import com.melvaren.lib.modcore.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌台区域编辑界面。
 */

public class TableRegionEditActivity extends BaseActivity implements SelectableView {

    /**
     * Set by the start methods; whether a save returns result data is read from the launching intent.
     */
    private static boolean returnResult = false;

    private TextView nameView;
    private EditText nameEdit;
    /**
     * Names that the entered name must not equal; may be null when the launcher passed none.
     */
    private List<String> duplicateNames;

    private ITableRegionPresenter regionPresenter;
    private Dialog progressDialog;
    /**
     * Set to a generated ID only for a new region; when an existing region is edited it stays at
     * its default of zero.
     */
    private long regionId;

    private TableRegion region;

    /**
     * Also puts extra.return_result into the intent, which makes setSelected return the name and
     * ID to the caller's requestCode.
     */
    public static void startForResult(Activity context, int requestCode, TableRegion region, ArrayList<String> duplicateNames) {
        returnResult = true;

        Intent intent = new Intent(context, TableRegionEditActivity.class);
        intent.putExtra("extra.tableRegion", region);
        intent.putStringArrayListExtra("extra.duplicate_names", duplicateNames);
        intent.putExtra("extra.return_result", true);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without the return flag, so a successful save just finishes the screen.
     */
    public static void start(Context context, TableRegion region, ArrayList<String> duplicateNames) {
        returnResult = false;

        Intent intent = new Intent(context, TableRegionEditActivity.class);
        intent.putExtra("extra.tableRegion", region);
        intent.putStringArrayListExtra("extra.duplicate_names", duplicateNames);
        context.startActivity(intent);
    }

    /**
     * Exact, case-sensitive match against the supplied names; a null list rejects nothing.
     */
    private boolean isDuplicateName(String name) {
        if (duplicateNames != null && duplicateNames.contains(name)) {
            return true;
        }
        return false;
    }

    @Override
    public void setSelectedState(Boolean aBoolean) {

    }

    /**
     * On success the launching intent is reused as the result data, with the saved name and
     * regionId added, but only when the return flag was set. On failure the screen stays open so
     * the user can try again.
     */
    @Override
    public void setSelected(boolean success) {

        DialogUtils.dismissDialog(progressDialog);

        if (success) {
            ToastUtils.showText(mContext, "保存成功");
            if (getIntent().getBooleanExtra("extra.return_result", false)) {
                Intent data = getIntent();
                data.putExtra("extra_key_select_area_name", region.regionName);
                data.putExtra("extra_key_select_area_id", regionId);
                setResult(RESULT_OK, data);
            }
            finish();
        } else {
            ToastUtils.showText(mContext, "保存失败");
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        if (presenter instanceof ITableRegionPresenter) {
            regionPresenter = (ITableRegionPresenter) presenter;
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        nameView = (TextView) findViewById(R.id.type_name_tv);
        nameEdit = (EditText) findViewById(R.id.type_name_et);
    }

    @Override
    protected String getPageId() {
        return "添加桌台区域";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("添加区域");
        nameView.setText("区域命名");
        nameEdit.setHint("如“A区”，“B区”");


        // Without an incoming region a new one is created with a generated ID; an incoming region
        // switches the title to edit.
        region = getIntent().getParcelableExtra("extra.tableRegion");
        if (region == null) {
            region = new TableRegion();
            regionId = BusinessUtils.generateID();

        } else {
            mTitleTv.setText("编辑区域");
        }

        nameEdit.setText(region.regionName);

        // 获取其余的区域名称
        duplicateNames = getIntent().getStringArrayListExtra("extra.duplicate_names");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, ITableRegionPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_type);

        findWidget();
        initWidget();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The duplicate check runs before the empty check, and only a name that passes both is written
     * into region and saved.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            String name = nameEdit.getText().toString();
            if (isDuplicateName(name)) {
                ToastUtils.showRes(this, R.string.tip_duplicate_type_in);
            } else if (TextUtils.isEmpty(name)) {
                ToastUtils.showText(mContext, "请输入区域名字");
            } else {
                region.regionName = name;
                if (regionPresenter != null) {
                    regionPresenter.saveTableRegion(region, regionId);
                }

                // This loading dialog is dismissed again in setSelected when the presenter reports
                // the result.
                progressDialog = LoadingDialogs.createDialog(mContext, "保存中...");
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
