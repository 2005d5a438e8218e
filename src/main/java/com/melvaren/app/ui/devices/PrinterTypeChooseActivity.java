/*
 * Lists string options for multiple selection and returns the picked positions to the caller
 * through onActivityResult. launchForResult packs the values and title. onCreate cancels at once
 * when there are no values; otherwise the adapter shows them, and the done menu item sends the
 * selected positions back under "returnValues".
 */
package com.melvaren.app.ui.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.res.R;

import java.util.ArrayList;

/**
 * 列表选择打印类型的activity
 */
public class PrinterTypeChooseActivity extends BaseActivity {

    /**
     * Option labels from the intent; positions in the returned list index this array.
     */
    private String[] typeValues;

    private PrinterTypeAdapter typeAdapter;

    /**
     * 以列表的样式列出可供选择选项。
     */
    public static void launchForResult(Activity activity, String[] values, String title, int requestCode) {
        Intent intent = new Intent(activity, PrinterTypeChooseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("printerTypeValues", values);
        // A null or empty title is stored as the empty string.
        bundle.putString("extra.title", TextUtils.isEmpty(title) ? "" : title);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        RecyclerView typeListView = (RecyclerView) findViewById(R.id.printer_type_lv);
        typeListView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemDecoration itemDecoration = new DividerDecoration.Builder(mContext)
                .drawable(R.drawable.shape_gray_divider_horiziontal).build();
        typeListView.addItemDecoration(itemDecoration);

        // typeValues must already be set here, which is why onCreate reads it before calling
        // findWidget.
        typeAdapter = new PrinterTypeAdapter(typeValues, mContext);

        typeListView.setAdapter(typeAdapter);
    }

    @Override
    protected String getPageId() {
        return "";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        Intent intent = getIntent();
        String title = intent.getStringExtra("extra.title");
        mTitleTv.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_FIRST_USER, which is neither OK nor CANCELED, so PrinterSettingActivity
        // keeps its current selection.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_type);
        Bundle extras = getIntent().getExtras();
        typeValues = extras.getStringArray("printerTypeValues");

        // With no values, it reports RESULT_CANCELED and closes before any view is built.
        if (typeValues == null || typeValues.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finished, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;

        // Handle item selection
        if (item.getItemId() == R.id.menu_item_finished) {

            Intent data = new Intent();

            // When every option is selected, an empty list is returned instead of all positions:
            // with three values all picked the result is [], and with [0, 2] picked it is [0, 2].
            if (typeValues.length == typeAdapter.getSelectedPositions().size()) {
                data.putIntegerArrayListExtra("returnValues", new ArrayList<Integer>());
            } else {
                data.putIntegerArrayListExtra("returnValues", typeAdapter.getSelectedPositions());
            }
            setResult(RESULT_OK, data);
            finish();
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
