/*
 * Shows a list of account type rows and sends every row's tap to one click handler that branches
 * on the view id. onCreate sets the layout, finds the rows, sets the title and then registers this
 * activity as each row's listener, so the rows must exist before setListener runs. A tap on the
 * cash row opens CreateAccountCashActivity and finishes this chooser, so Back from the new screen
 * does not return here.
 */
package com.melvaren.app.ui.account;

import com.melvaren.app.R;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvaren.app.base.BaseActivity;

/**
 * Description:选择账户类型。
 */
public class AccountCreateChooseTypeActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout cashRow;
    private RelativeLayout bankRow;
    private RelativeLayout walletRow;
    private RelativeLayout debtRow;
    private RelativeLayout creditorRow;

    @Override
    protected void findWidget() {
        super.findWidget();
        cashRow = (RelativeLayout) findViewById(R.id.create_choose_type_cash_rl);
        bankRow = (RelativeLayout) findViewById(R.id.create_choose_type_bank_rl);
        walletRow = (RelativeLayout) findViewById(R.id.create_choose_type_wallet_rl);
        debtRow = (RelativeLayout) findViewById(R.id.create_choose_type_debt_rl);
        creditorRow = (RelativeLayout) findViewById(R.id.create_choose_type_creditor_rl);
    }

    @Override
    protected String getPageId() {
        return "选择账户类型";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("选择账户类型");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_choose_type_cash_rl) {
            CreateAccountCashActivity.start(mContext);
            // Finishing right after starting the next activity takes this chooser off the back
            // stack.
            finish();
        } else if (id == R.id.create_choose_type_bank_rl) {

        } else if (id == R.id.create_choose_type_wallet_rl) {

        } else if (id == R.id.create_choose_type_debt_rl) {

        } else if (id == R.id.create_choose_type_creditor_rl) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findWidget, because the lookups read from it.
        setContentView(R.layout.activity_account_create_choose_type);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // All five rows share this activity as listener; onClick tells them apart by id.
        cashRow.setOnClickListener(this);
        bankRow.setOnClickListener(this);
        walletRow.setOnClickListener(this);
        debtRow.setOnClickListener(this);
        creditorRow.setOnClickListener(this);
    }
}
