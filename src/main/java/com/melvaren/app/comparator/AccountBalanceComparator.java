package com.melvaren.app.comparator;

import com.melvaren.lib.modcore.model.AccountBalance;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments must be AccountBalance, or the cast throws ClassCastException.
 */
public class AccountBalanceComparator implements Comparator {
    // ascending is true: code from small to large
    // ascending is false: code from large to small
    private boolean ascending;

    public AccountBalanceComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        AccountBalance accountBalanceOne = (AccountBalance) o1;
        AccountBalance accountBalanceTwo = (AccountBalance) o2;

        return compareAccountCode(accountBalanceOne,accountBalanceTwo);
    }

    public int compareAccountCode(AccountBalance left, AccountBalance right) {
        int code = left.accountCode.compareTo(right.accountCode);
        // Negating reverses the order; left.accountCode must not be null.
        return ascending ? code : -code;
    }
}
