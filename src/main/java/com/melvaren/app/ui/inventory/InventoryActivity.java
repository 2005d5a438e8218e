package com.melvaren.app.ui.inventory;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.main.InventoryFragment;

/**
 * 完整的库存页面
 *
 */
public class InventoryActivity extends BaseActivity {

    /**
     * 开启 InventoryActivity
     *
     * @param context context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InventoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "仓库";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);

        // The fragment is the whole content of this page and is placed into inventory_content_fl,
        // which the layout must contain. replace drops a fragment restored from a saved state.
        InventoryFragment fragment = InventoryFragment.newInstance(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.inventory_content_fl, fragment);
        transaction.commit();

        // commit() only schedules the add, so this load request runs before the transaction
        // executes.
        fragment.lazyLoad();
    }
}
