/*
 * Creates a category, or renames one passed in as a Category parcel under "extra.category". The
 * finish menu item sends the name to the category presenter: insert when the category has no uuid,
 * update otherwise. The presenter's success callback then writes the same change to the local
 * content provider and closes the screen, while failure only shows a toast.
 */
package com.melvaren.app.ui.type;

import com.melvaren.app.R;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.takeout.TakeoutStateView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.takeout.ITakeoutCategoryPresenter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 添加或编辑商品类型
 */
public class CategoryModifyActivity extends BaseActivity implements TakeoutStateView {

    /** 分类名 */
    private EditText nameEdit;
    /** 分类 */
    private Category category;
    /** 名称 */
    private String name;
    private ITakeoutCategoryPresenter categoryPresenter;

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ITakeoutCategoryPresenter) {
            this.categoryPresenter = (ITakeoutCategoryPresenter) presenter;
        }
    }

    @Override
    protected String getPageId() {
        return "CategoryModifyActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, ITakeoutCategoryPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_category);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        nameEdit = (EditText) findViewById(R.id.type_name_et);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("添加类型");

        // Without the extra, a blank Category is used, and its empty uuid later selects the insert
        // path.
        category = getIntent().getParcelableExtra("extra.category");
        if (category == null) {
            category = new Category();
        }
        nameEdit.setText(category.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_finished) {
            name = nameEdit.getText().toString();
            // An empty name stops here with a toast and sends no request.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "请输入分类名字", Toast.LENGTH_LONG).show();
            } else {
                // An empty uuid means a new category.
                if (TextUtils.isEmpty(category.getUuid())) {
                    categoryPresenter.insertCategory(name, "0");
                } else {
                    String oldTypeName = category.getName();
                    // The category's current sortIndex is sent along with the old and new names.
                    categoryPresenter.updateCategory(oldTypeName, name, String.valueOf
                            (category.getSortIndex()));
                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCategoryDeleted(boolean success) {

    }

    @Override
    public void onCategoryInserted(boolean success) {
        if (success) {
            // 保存成功,关闭界面
            ToastUtils.showToast(mContext, "创建成功");
            ContentValues values = new ContentValues();
            // Only the name is inserted locally.
            values.put("name", name);
            getContentResolver().insert(ProviderContract.CategoryUriProvider.getContentUri(getPackageName()), values);
            finish();
        } else {
            ToastUtils.showToast(mContext, "创建失败");
        }
    }

    @Override
    public void onCategoryUpdated(boolean success) {
        if (success) {
            // 保存成功,关闭界面
            ToastUtils.showToast(mContext, "更新成功");
            // Values carry the new name with the unchanged uuid, memo and property; update gets no
            // selection arguments.
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("uuid", category.getUuid());
            values.put("memo", category.getMemo());
            values.put("property", category.getProperty());
            getContentResolver().update(ProviderContract.CategoryUriProvider.getContentUri(getPackageName()),
                    values, null, null);
            finish();
        } else {
            ToastUtils.showToast(mContext, "更新失败");
        }
    }
}
