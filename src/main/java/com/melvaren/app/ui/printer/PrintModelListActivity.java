/*
 * Shows the print template screen with one receipt preview image. Tapping the image opens
 * ModelBigImageActivity with that same mipmap id passed as the "resource_id" extra. onCreate lays
 * out the view, then calls findWidget, initWidget and setListener in order. The menu is left to
 * the base class, and selecting menu_item_finished is consumed with no further action.
 */
package com.melvaren.app.ui.printer;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.melvaren.app.base.BaseActivity;

public class PrintModelListActivity extends BaseActivity {

    private ImageView srcIv;

    public static void start(Context context) {
        Intent intent = new Intent(context, PrintModelListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        srcIv = (ImageView) findViewById(R.id.src_iv);
    }

    @Override
    protected String getPageId() {
        return "打印模板";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("打印模板");

        srcIv.setImageResource(R.mipmap.receipt_2);
        // 点击模板图片放大查看
        srcIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra key must match the one ModelBigImageActivity reads, and passing the
                // same resource id keeps the enlarged image in step with the preview.
                startActivity(new Intent(mContext, ModelBigImageActivity.class).putExtra("resource_id", R.mipmap.receipt_2));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_print_model_list);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_finished) {
            // Returning true marks the item handled, so the base class handling is skipped.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
