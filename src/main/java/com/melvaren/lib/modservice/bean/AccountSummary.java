/*
 * Plain mutable holder for an account total, its discount and the transactions behind them, with
 * both figures starting at zero.
 */
package com.melvaren.lib.modservice.bean;

import com.melvaren.lib.modcore.model.AccountTransaction;

import java.util.ArrayList;
import java.util.List;

public class AccountSummary {

    public double amount = 0;

    public double discount = 0;

    public List<AccountTransaction> transactions = new ArrayList<>();

}
