package com.melvaren.app.ui.unit;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.callback.UnitView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IUnitPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.sku.BaseTypeListActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位列表: 新增, 改名, 删除, 排序; 选择模式下点击返回所选单位
 */
public class UnitListActivity extends BaseTypeListActivity implements UnitView {

    /** 选择模式, 启动前设置 */
    private static boolean selectMode;

    private IUnitPresenter unitPresenter;
    private List<Unit> units = new ArrayList<>();

    public static void launch(Context context) {
        selectMode = false;
        context.startActivity(new Intent(context, UnitListActivity.class));
    }

    public static void launchForSelect(Activity activity, int requestCode, String selectName) {
        selectMode = true;
        Intent intent = new Intent(activity, UnitListActivity.class);
        intent.putExtra("extra_key_select_name", selectName);
        intent.putExtra("extra_key_select_mode", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectMode = getIntent().getBooleanExtra("extra_key_select_mode", false);
        PresenterBinder.createPresenters(this, IUnitPresenter.class);
        super.onCreate(savedInstanceState);
        unitPresenter.loadAllUnit();
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IUnitPresenter) {
            unitPresenter = (IUnitPresenter) presenter;
        }
    }

    @Override
    public void showUnits(List<Unit> unitList) {
        units = new ArrayList<>(unitList);
        List<TypeItem> items = new ArrayList<>();
        for (Unit unit : units) {
            items.add(new TypeItem(unit.getName(), unit.getUuid(), false, unit.getSortIndex()));
            if (sortDisabled && unit.getName().equals(selectedName)) {
                selectedPosition = items.size() - 1;
            }
        }
        setItems(items);
    }

    @Override
    protected void initSortState() {
        sortDisabled = selectMode;
        selectedName = getIntent().getStringExtra("extra_key_select_name");
    }

    @Override
    protected void initData() {
        mTitleTv.setText("单位");
        emptyView.setText("暂无单位");
    }

    @Override
    protected void editItem(TypeItem item, int position) {
        if (selectMode) {
            Intent intent = getIntent();
            intent.putExtra("extra_key_select_unit_name", item.getName());
            intent.putExtra("extra_key_select_unit_uuid", item.getCode());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.editItem(item, position);
        }
    }

    /** 删除单位; 被商品使用或调用方已选时不能删除 */
    @Override
    protected String getItemName(TypeItem item) {
        if (item.getName().equals(selectedName)) {
            return "\"" + item.getName() + "\"正在使用,无法删除";
        }
        Uri uri = Uri.withAppendedPath(ProviderContract.UnitUris.getContentUri(getPackageName()), item.getCode());
        int result = getContentResolver().delete(uri, null, null);
        return result > 0 ? "" : "\"" + item.getName() + "\"被其他商品使用,无法删除";
    }

    @Override
    protected boolean canMove(int from, int to) {
        Unit moved = units.remove(from);
        units.add(to, moved);
        int previous = to == 0 ? 0 : units.get(to - 1).getSortIndex();
        int next = to == units.size() - 1 ? previous + 2048 : units.get(to + 1).getSortIndex();
        moved.setSortIndex((previous + next) / 2);
        return saveUnit(moved, false);
    }

    @Override
    protected String getItemTypeName() {
        return "单位";
    }

    @Override
    protected void onEditResult(String oldName, String newName) {
        boolean success;
        if (TextUtils.isEmpty(oldName)) {
            Unit unit = new Unit();
            unit.setName(newName);
            unit.setSortIndex(units.isEmpty() ? 1024 : units.get(units.size() - 1).getSortIndex() + 1024);
            success = saveUnit(unit, true);
        } else {
            Unit unit = findUnit(oldName);
            if (unit == null || oldName.equals(newName)) {
                return;
            }
            unit.setName(newName);
            success = saveUnit(unit, false);
        }
        if (!success) {
            ToastUtils.show(context, "保存失败");
        }
    }

    private Unit findUnit(String name) {
        for (Unit unit : units) {
            if (unit.getName().equals(name)) {
                return unit;
            }
        }
        return null;
    }

    private boolean saveUnit(Unit unit, boolean insert) {
        ContentValues values = new ContentValues();
        values.put("unitItem", JSON.toJSONString(unit));
        Uri uri = ProviderContract.UnitUris.getContentUri(getPackageName());
        if (insert) {
            return getContentResolver().insert(uri, values) != null;
        }
        return getContentResolver().update(uri, values, null, null) > 0;
    }

    @Override
    protected String getPageId() {
        return "单位列表";
    }
}
