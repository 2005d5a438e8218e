package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 记一笔: 其他收入或支出, 记入所选现金账户
 */
public class AddOtherCashBalanceActivity extends BaseActivity implements View.OnClickListener {

    /** 现金类账户的科目编码前缀 */
    private static final String CASH_ACCOUNT_CODE = "1001";

    private RadioGroup typeRg;
    private EditText amountEt;
    private EditText remarkEt;
    private Spinner accountSp;
    private List<String> accountUuids = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, AddOtherCashBalanceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_other_cash_balance);
        findWidget();
        initWidget();
        new LoadAccountsTask().execute();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        typeRg = (RadioGroup) findViewById(R.id.other_cash_type_rg);
        amountEt = (EditText) findViewById(R.id.other_cash_amount_et);
        remarkEt = (EditText) findViewById(R.id.other_cash_remark_et);
        accountSp = (Spinner) findViewById(R.id.other_cash_account_sp);
        findViewById(R.id.other_cash_save_btn).setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("记一笔");
        typeRg.check(R.id.other_cash_income_rb);
    }

    @Override
    public void onClick(View v) {
        String amountText = amountEt.getText().toString().trim();
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            ToastUtils.show(mContext, "请输入金额");
            return;
        }
        int position = accountSp.getSelectedItemPosition();
        if (position < 0 || position >= accountUuids.size()) {
            ToastUtils.show(mContext, "没有可用的现金账户");
            return;
        }
        boolean income = typeRg.getCheckedRadioButtonId() == R.id.other_cash_income_rb;
        String remark = remarkEt.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            remark = income ? "其他收入" : "其他支出";
        }
        v.setEnabled(false);
        new SaveTask(accountUuids.get(position), income ? amount : -amount, remark, v).execute();
    }

    @Override
    protected String getPageId() {
        return "记一笔";
    }

    /** 读取现金类账户 */
    private class LoadAccountsTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> names = new ArrayList<>();
            Uri uri = ProviderContract.ManifestUris.buildAccountsUri(getPackageName());
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return names;
            }
            try {
                int codeIndex = cursor.getColumnIndex("AccountCode");
                int nameIndex = cursor.getColumnIndex("AccountName");
                int uuidIndex = cursor.getColumnIndex("Uuid");
                while (cursor.moveToNext()) {
                    String code = cursor.getString(codeIndex);
                    if (code != null && code.startsWith(CASH_ACCOUNT_CODE)) {
                        names.add(cursor.getString(nameIndex));
                        accountUuids.add(cursor.getString(uuidIndex));
                    }
                }
            } finally {
                cursor.close();
            }
            return names;
        }

        @Override
        protected void onPostExecute(List<String> names) {
            accountSp.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, names));
        }
    }

    /** 收入为正, 支出为负, 记入账户 */
    private class SaveTask extends AsyncTask<Void, Void, Integer> {
        private String accountUuid;
        private double amount;
        private String remark;
        private View button;

        SaveTask(String accountUuid, double amount, String remark, View button) {
            this.accountUuid = accountUuid;
            this.amount = amount;
            this.remark = remark;
            this.button = button;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Uri uri = ProviderContract.CashBox.getContentUri(getPackageName());
            String selection = "fromAccountUUID = ? , transferAmount = ? , remark = ?";
            String[] args = {accountUuid, String.valueOf(amount), remark};
            return getContentResolver().update(uri, null, selection, args);
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (count != null && count == 1) {
                ToastUtils.show(mContext, "保存成功");
                finish();
            } else {
                ToastUtils.show(mContext, "保存失败");
                button.setEnabled(true);
            }
        }
    }
}
