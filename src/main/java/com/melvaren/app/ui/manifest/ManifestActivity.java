/*
 * Hosts the manifest list screen by placing a ManifestFragment built with newInstance(true) into
 * the manifest_content_fl container.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.main.ManifestFragment;

/**
 * 货单管理界面
 */
public class ManifestActivity extends BaseActivity {

    @Override
    protected String getPageId() {
        return "货单管理";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest);

        ManifestFragment manifestFragment = ManifestFragment.newInstance(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops a fragment restored from a saved state.
        transaction.replace(R.id.manifest_content_fl, manifestFragment);
        transaction.commit();
        // Called on the instance just committed. commit() queues the transaction, so at this point
        // the fragment may not be attached yet.
        manifestFragment.lazyLoad();
    }

    /**
     * Opens the screen without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ManifestActivity.class);
        context.startActivity(intent);
    }

}
