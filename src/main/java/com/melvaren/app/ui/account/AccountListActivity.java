/*
 * Shows the account balance list by placing an AccountBalanceFragment, created with the flag true,
 * in this page's container and then asking it to load at once.
 */
package com.melvaren.app.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.res.common.R;
import com.melvaren.app.ui.main.AccountBalanceFragment;

/**
 * 账户余额列表页面
 */
public class AccountListActivity extends BaseActivity
{
    /**
     * Starts this page from any Context. The page reads no extras.
     */
    public static void launch(Context context)
    {
        context.startActivity(new Intent(context, AccountListActivity.class));
    }

    @Override
    protected String getPageId()
    {
        return "账本";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);

        // The true flag goes to newInstance; what it switches is decided inside the fragment.
        AccountBalanceFragment accountBalanceFragment = AccountBalanceFragment.newInstance(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.account_content_fl, accountBalanceFragment);
        transaction.commit();

        accountBalanceFragment.lazyLoad();
    }
}
