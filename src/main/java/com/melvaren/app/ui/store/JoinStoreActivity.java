/*
 * Shows the join-store page, whose single button opens the QR scanner with request code 1. A
 * successful scan result is passed straight back to whoever started this page, which then closes.
 */
package com.melvaren.app.ui.store;

import com.melvaren.app.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;

/**
 * 描述：加入小店页面
 */
public class JoinStoreActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_store);

        findWidget();
        initWidget();

        mTitleTv.setText(getString(R.string.join_store));
        mToolbar.setBackgroundResource(R.color.join_store_bg);

        findViewById(R.id.activity_join_store_btn).setOnClickListener(this);
    }

    @Override
    protected String getPageId() {
        return "加入小店";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the page open, so the user can scan again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click lands here, since only the join button registers this listener.
        ScanQRCodeActivity.startScan(this, 1);
    }
}
