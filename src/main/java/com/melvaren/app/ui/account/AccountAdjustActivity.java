/*
 * Lets the user set a new balance for one account and save it through the content provider.
 * start() puts the AccountBalance in the intent under "extra_balance". onCreate runs findWidget,
 * initWidget and setListener in that order, because the later steps use the views found by the
 * first. The text watcher enables the complete button only while the amount field holds non-blank
 * text. onClick checks the number and starts UpdateBalanceTask, which sends the provider the
 * difference between the new and the old balance. When exactly one row is updated, the new amount
 * goes back to the caller as a double and the screen closes.
 */
package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modservice.provider.ProviderContract;

public class AccountAdjustActivity extends BaseActivity  implements TextWatcher, View.OnClickListener {
    /**
     * Set only when the intent extra is an AccountBalance. While it stays null, the complete
     * button still checks the input but saves nothing.
     */
    private AccountBalance balance;
    private MoneyTextView balanceText;
    private EditText amountInput;
    private Button completeButton;
    private EditText memoInput;

    /**
     * Started for a result so the caller's onActivityResult receives this request code. The open
     * animation replaces the default transition.
     */
    public static void start(Activity owner,int requestCode, AccountBalance balance) {
        Intent intent = new Intent(owner, AccountAdjustActivity.class);
        intent.putExtra("extra_balance", balance);
        owner.startActivityForResult(intent, requestCode);
        owner.overridePendingTransition(R.anim.activity_open,0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of the trim, an amount made only of spaces keeps the button disabled.
        String value = s.toString().trim();
        completeButton.setEnabled(!TextUtils.isEmpty(value));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    protected void findWidget() {
        super.findWidget();
        balanceText = (MoneyTextView) findViewById(R.id.account_adjust_amount_tv);
        amountInput = (EditText) findViewById(R.id.account_adjust_amount_et);
        completeButton = (Button) findViewById(R.id.account_adjust_complete_bt);
        memoInput = (EditText) findViewById(R.id.account_adjust_memo_et);
    }

    @Override
    protected String getPageId() {
        return "余额调整";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("余额调整");
        mTitleTv.setTextColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.drawable.icon_close);

        Intent data = getIntent();
        Parcelable tmpBalance = data.getParcelableExtra("extra_balance");
        if (tmpBalance != null && tmpBalance instanceof AccountBalance) {
            balance = (AccountBalance) tmpBalance;
            double value = balance.getBalance();
            balanceText.setAmount(value);
        }
    }

    @Override
    public void onBackPressed() {
        // The close animation is applied after super, so it sets the exit transition of this
        // finishing activity.
        super.onBackPressed();
        overridePendingTransition(0,R.anim.activity_close);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.account_adjust_complete_bt) {
            String txt = amountInput.getText().toString().trim();
            if (TextUtils.isEmpty(txt)) {
                ToastUtils.showToast(mContext, "请输入调整金额");
                return;
            }

            double value;
            // parseDouble accepts signs and exponents, so "-20" or "1e3" pass. Text such as "12a"
            // falls into the catch and gets the same prompt as an empty field.
            try {
                value = Double.parseDouble(txt);
            } catch (NumberFormatException e) {
                ToastUtils.showToast(mContext, "请输入调整金额");
                return;
            }
            // Only an upper bound is checked. Values above 10000000000.0 are rejected, and
            // anything up to that value, negative numbers included, goes on.
            if (value > 10000000000.0) {
                ToastUtils.showToast(mContext, "输入的金额过大");
                return;
            }
            if (balance != null) {
                String accountUUID = balance.getAccountUUID();
                // A new task starts only when there is none or the previous one is not running, so
                // repeated taps during a save send no second update.
                if (updateTask == null || updateTask.getStatus() != AsyncTask.Status.RUNNING) {
                    // The current balance is captured here, so the task computes its difference
                    // against the value held when the button was pressed.
                    updateTask = new UpdateBalanceTask(accountUUID,balance.getBalance(),value,memoInput.getText().toString().trim());
                    updateTask.execute();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_adjust);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void setListener() {
        super.setListener();

        completeButton.setOnClickListener(this);
        amountInput.addTextChangedListener(this);
    }

    /**
     * Holds the request values and the loading dialog for one save. AsyncTask runs onPreExecute
     * and onPostExecute on the main thread and doInBackground on a worker thread, and each
     * instance can be executed only once.
     */
    class UpdateBalanceTask extends AsyncTask<Void,Void,Integer> {
        private String accountUuid;
        private double oldBalance;
        private double amount;
        private String memo;
        private Dialog progressDialog;

        public UpdateBalanceTask(String accountUuid, double balance, double amount,String memo) {
            this.accountUuid = accountUuid;
            this.amount = amount;
            this.memo = memo;
            this.oldBalance = balance;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            //调用 contentProvider 的update方法
            ContentResolver cr = mContext.getContentResolver();

            // The provider URI is built from the app's package name.
            Uri uri = ProviderContract.CashBox.getContentUri(mContext.getPackageName());
            // Three clauses with placeholders. The args array below fills them in the same order:
            // account id, amount, memo.
            StringBuilder where = new StringBuilder();
            where.append("fromAccountUUID");
            where.append(" = ? , ");
            where.append("transferAmount");
            where.append(" = ? , ");
            where.append("remark");
            where.append(" = ?");

            // The entered number is the target balance, so the provider gets the change. Old 100
            // and entered 150 give "50.0"; entered 80 gives "-20.0".
            double value  = amount - oldBalance;
            String[] whereArgs = {accountUuid, String.valueOf(value), memo};
            // update returns the number of rows the provider reports as changed. handleResult
            // treats exactly 1 as success and any other count as failure.
            return cr.update(uri, null, where.toString(), whereArgs);
        }

        @Override
        protected void onPostExecute(Integer updateCount) {
            handleResult(updateCount);
        }

        private void handleResult(Integer updateCount) {
            // Dismissed first so the loading dialog closes on both success and failure.
            DialogUtils.dismissDialog(progressDialog);
            if (updateCount != 1) {
                ToastUtils.showToast(mContext, "保存失败");
            } else {
                ToastUtils.showToast(mContext, "保存成功");
                Intent data = getIntent();
                // Replaces the parcelable stored under the same key with the entered amount as a
                // double, which the caller reads back with getDoubleExtra.
                data.putExtra("extra_balance", amount);
                setResult(Activity.RESULT_OK, data);
                finish();
                overridePendingTransition(0,R.anim.activity_close);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background work begins, and dismissed in
            // handleResult.
            progressDialog = LoadingDialogs.createDialog(mContext, "正在保存");
        }
    }

    /**
     * Kept between clicks so onClick can tell whether a save is still running.
     */
    private UpdateBalanceTask updateTask;
}
