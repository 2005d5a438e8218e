package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 新增现金子账户: 名称和期初余额
 */
public class CreateAccountCashActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEt;
    private EditText balanceEt;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateAccountCashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account_cash);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        nameEt = (EditText) findViewById(R.id.create_cash_name_et);
        balanceEt = (EditText) findViewById(R.id.create_cash_balance_et);
        findViewById(R.id.create_cash_save_btn).setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("新增现金账户");
    }

    @Override
    public void onClick(View v) {
        final String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(mContext, "请输入账户名称");
            return;
        }
        String balanceText = balanceEt.getText().toString().trim();
        final double balance;
        try {
            balance = TextUtils.isEmpty(balanceText) ? 0 : Double.parseDouble(balanceText);
        } catch (NumberFormatException e) {
            ToastUtils.show(mContext, "请输入正确的金额");
            return;
        }
        v.setEnabled(false);
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                ContentValues values = new ContentValues();
                values.put("AccountName", name);
                values.put("beginningBalance", balance);
                Uri uri = Uri.withAppendedPath(ProviderContract.ManifestUris.buildAccountsUri(getPackageName()),
                        "addCashSubAccount");
                return getContentResolver().insert(uri, values);
            }

            @Override
            protected void onPostExecute(Uri result) {
                if (result != null) {
                    ToastUtils.show(mContext, "保存成功");
                    finish();
                } else {
                    ToastUtils.show(mContext, "保存失败");
                    findViewById(R.id.create_cash_save_btn).setEnabled(true);
                }
            }
        }.execute();
    }

    @Override
    protected String getPageId() {
        return "新增现金账户";
    }
}
