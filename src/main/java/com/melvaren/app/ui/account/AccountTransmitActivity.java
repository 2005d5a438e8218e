/*
 * Moves an amount between two of the user's accounts. initWidget collects the AccountBalance
 * entries from the "balanceList" extra. Tapping the source or destination row opens a wheel of
 * account names, and the wheel's completion listener writes the chosen name into that row's text
 * and the chosen index into its tag. The complete button checks that both rows and the amount are
 * filled, then starts a TransferTask. The task reads the tags and inputs on the UI thread, sends
 * the two account UUIDs, the amount and the remark to a content provider update in the background,
 * and closes the page when the provider reports 1.
 */
package com.melvaren.app.ui.account;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.res.common.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.AccountBalance;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额互转页面
 */
public class AccountTransmitActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The order of this list defines the wheel indices. The indices stored in the row tags point
     * back into it.
     */
    private List<AccountBalance> accountBalances = new ArrayList<>();

    private WheelSelectView wheelView;
    private View sourceAccountRow;
    private View destAccountRow;

    private TextView sourceAccountTv;
    private TextView destAccountTv;

    private EditText amountEt;
    private EditText memoEt;

    private Button completeBtn;

    /**
     * Kept so that a second tap while a transfer is running does not start another one.
     */
    private TransferTask transferTask;

    @Override
    protected void findWidget()
    {
        super.findWidget();
        wheelView = (WheelSelectView) findViewById(R.id.account_transmit_wsv);
        sourceAccountRow = findViewById(R.id.source_account_rl);
        destAccountRow = findViewById(R.id.dest_account_rl);

        amountEt = (EditText) findViewById(R.id.account_transmit_amount_et);
        completeBtn = (Button) findViewById(R.id.account_transmit_complete_bt);

        sourceAccountTv = (TextView) findViewById(R.id.source_account_tv);
        destAccountTv = (TextView) findViewById(R.id.dest_account_tv);

        memoEt = (EditText) findViewById(R.id.account_transmit_memo_et);
    }

    @Override
    protected String getPageId()
    {
        return "账户余额互转";
    }

    @Override
    protected void initWidget()
    {
        super.initWidget();

        mTitleTv.setText("余额互转");
        mTitleTv.setTextColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.drawable.icon_close);

        Intent intent = getIntent();
        ArrayList<Parcelable> accountBalanceList = intent.getParcelableArrayListExtra("balanceList");

        // Entries that are not AccountBalance are skipped. The wheel names are built from this
        // filtered list, so indices still line up.
        for (Parcelable parcelable : accountBalanceList)
        {
            if (!(parcelable instanceof AccountBalance)) {
                continue;
            }

            AccountBalance accountBalance = (AccountBalance) parcelable;
            accountBalances.add(accountBalance);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Uses the same close animation as a successful transfer.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.source_account_rl || id == R.id.dest_account_rl)
        {
            // Records which row opened the wheel. WheelCompleteListener reads this back to know
            // which row to fill.
            wheelView.setTag(id);
            // Names are in list order, so wheel position i means accountBalances.get(i).
            String[] names = new String[accountBalances.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = accountBalances.get(i).getAccountName();
            }
            wheelView.setData(id == R.id.source_account_rl ? "原账户" : "目标账户", names);
            wheelView.show();
        }
        else if (id == R.id.account_transmit_complete_bt)
        {
            String fromAccount = sourceAccountTv.getText().toString().trim();
            String toAccount = destAccountTv.getText().toString().trim();
            String amount = amountEt.getText().toString().trim();

            // The checks run in order and only the first missing item is reported. The amount is
            // checked only for being non-empty and is never parsed here.
            if (TextUtils.isEmpty(fromAccount))
            {
                ToastUtils.showToast(mContext, "请选择原账户");
            }
            else if (TextUtils.isEmpty(toAccount))
            {
                ToastUtils.showToast(mContext, "请选择目标账户");
            }
            else if (TextUtils.isEmpty(amount))
            {
                ToastUtils.showToast(mContext, "请输入转账金额");
            }
            else if (transferTask == null || transferTask.getStatus() != AsyncTask.Status.RUNNING)
            {
                transferTask = new TransferTask();
                transferTask.execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_transmit);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener()
    {
        super.setListener();
        sourceAccountRow.setOnClickListener(this);
        destAccountRow.setOnClickListener(this);
        completeBtn.setOnClickListener(this);

        // Every row shares one listener, which tells the rows apart by the wheel's tag.
        WheelCompleteListener wheelCompleteListener = new WheelCompleteListener(wheelView);
        wheelView.setOnCompleteClickedListener(wheelCompleteListener);
    }

    public class WheelCompleteListener implements WheelSelectView.OnCompleteClickedListener
    {
        private WheelSelectView wheelSelectView;

        public WheelCompleteListener(WheelSelectView view)
        {
            wheelSelectView = view;
        }

        @Override
        public void onCompleteClicked(int index, String item)
        {
            // the wheel's tag holds the id of the row that opened it
            Object tag = wheelSelectView.getTag();

            // Any tag that is not an Integer, such as an unset one, makes the selection do
            // nothing.
            if (!(tag instanceof Integer)) {
                return;
            }

            int resId = (int) tag;

            if (resId == R.id.source_account_rl)
            {
                sourceAccountTv.setText(item);
                // The index is stored beside the name so TransferTask can map it back to an
                // account without matching names.
                sourceAccountTv.setTag(index);
            }
            else if (resId == R.id.dest_account_rl) {

                destAccountTv.setText(item);
                destAccountTv.setTag(index);
            }
        }
    }

    /**
     * The Integer result is the row count returned by the provider update.
     */
    class TransferTask extends AsyncTask<Void, Integer, Integer>
    {
        private Dialog progressDialog;

        private int fromIndex;
        private int toIndex;
        private String amount;
        private String memo;

        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread, so all reads of view state happen here and are
            // kept in fields for doInBackground.
            progressDialog = LoadingDialogs.createDialog(mContext, "正在更新");

            Object fromTag = sourceAccountTv.getTag();
            Object toTag = destAccountTv.getTag();

            // The unboxing casts rely on the index tags that the wheel listener set.
            fromIndex = (int) fromTag;
            toIndex = (int) toTag;

            amount = amountEt.getText().toString().trim();
            memo = memoEt.getText().toString().trim();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return transfer();
        }

        @Override
        protected void onPostExecute(Integer resultInt)
        {
            showResult(resultInt);
        }

        private int transfer()
        {
            String packageName = mContext.getPackageName();

            // The transfer URI is built from this app's own package name.
            Uri uri = ProviderContract.CashBox.getTransferUri(packageName);

            ContentResolver contentResolver = AccountTransmitActivity.this.mContext.getContentResolver();

            // The stored indices select accounts from accountBalances, and only their UUIDs are
            // sent.
            String fromAccountUUID = accountBalances.get(fromIndex).getAccountUUID();
            String toAccountUUID = accountBalances.get(toIndex).getAccountUUID();

            // The provider reads the transfer from ContentValues.
            ContentValues values = new ContentValues();
            values.put("fromAccountUUID", fromAccountUUID);
            values.put("toAccountUUID", toAccountUUID);
            // The amount goes to the provider as the trimmed text the user typed.
            values.put("transferAmount", amount);
            values.put("remark", memo);

            return contentResolver.update(uri, values, null, null);
        }

        private void showResult(int rows)
        {
            // The loading dialog is dismissed before either outcome is shown.
            DialogUtils.dismissDialog(progressDialog);

            // the provider reports 1 on a successful transfer
            if (rows == 1) {

                ToastUtils.showToast(AccountTransmitActivity.this.mContext, "更新成功");
                finish();
                overridePendingTransition(0, R.anim.activity_close);
            } else {
                // On any count other than 1, the page stays open with its inputs kept, so the user
                // can tap complete again.
                ToastUtils.showToast(AccountTransmitActivity.this.mContext, "更新失败");
            }
        }
    }
}
