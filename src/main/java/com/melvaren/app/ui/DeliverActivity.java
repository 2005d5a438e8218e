/*
 * Collects a courier company and tracking number for a manifest and hands the manifest back to the
 * calling fragment. start puts the Manifest under extra.manifest and launches for a result, and
 * onCreate reads it back, binds the views and wires the submit button. On submit, both fields are
 * trimmed and required. They are written into the manifest, which goes back under the same key
 * with RESULT_OK.
 */
package com.melvaren.app.ui;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 描述填写快递信息的页面
 */

public class DeliverActivity extends BaseActivity {

    private Manifest manifest;

    private EditText companyEt;
    private EditText orderEt;
    private TextView submitTv;

    /**
     * The fragment, not its activity, starts the screen, so the result arrives in the fragment's
     * onActivityResult.
     */
    public static void start(Fragment fragment, int requestCode, Manifest manifest) {
        Activity parent = fragment.getActivity();
        Intent intent = new Intent(parent, DeliverActivity.class);
        intent.putExtra("extra.manifest", manifest);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        companyEt = (EditText) findViewById(R.id.deliver_company_et);
        orderEt = (EditText) findViewById(R.id.deliver_order_et);
        submitTv = (TextView) findViewById(R.id.deliver_submit_tv);
    }

    @Override
    protected String getPageId() {
        return "快递信息";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("快递信息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver);
        Intent intent = getIntent();
        this.manifest = intent.getParcelableExtra("extra.manifest");
        // A missing manifest shows a toast and calls finish; finish only schedules closing, so the
        // view setup below still runs.
        if (this.manifest == null) {
            ToastUtils.showMessage(mContext, "货单信息有误");
            finish();
        }
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so text made only of spaces counts as empty. The company is
                // checked first, and a failure returns before the number is read.
                String company = companyEt.getText().toString().trim();
                if (company.isEmpty()) {
                    ToastUtils.showMessage(mContext, "请填写快递公司");
                    return;
                }
                String order = orderEt.getText().toString().trim();
                if (order.isEmpty()) {
                    ToastUtils.showMessage(mContext, "请填写快递单号");
                    return;
                }
                manifest.expressCompany = company;
                manifest.expressNumber = order;

                Intent data = new Intent();
                // Using the same key lets the caller read the updated manifest with the key it
                // sent it under.
                data.putExtra("extra.manifest", manifest);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

}
