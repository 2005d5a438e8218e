/*
 * Joins stored-value card balances with contacts by owner UUID and reports the totals, plus the
 * matched pairs, to the view. initContactList only stores the contacts, while initBalanceList
 * stores the balances and runs the join at once. The contacts must therefore be set first, and a
 * later contact change has no effect until balances are passed in again. The joined list is one
 * reused instance that is cleared on every run.
 */
package com.melvaren.app.presenter.impl.storedcard;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.bean.ContactCardBalance;
import com.melvaren.app.callback.storedcard.ContactBalanceView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.storagecard.IAccountStoredCardPresenter;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 往来单位的储值金额 presenter 实现
 */

public class AccountStoredCardPresenter extends BasePresenter implements IAccountStoredCardPresenter {

    private ContactBalanceView mView;

    /**
     * 储值卡余额
     */
    private List<StoredValueCardBalance> mCardBalanceList;

    /**
     * 往来单位
     */
    private List<Contacts> mContactsList;

    /**
     * 往来单位和余额
     */
    private List<ContactCardBalance> mContactCardBalanceList = new ArrayList<>();

    public AccountStoredCardPresenter(@NonNull ContactBalanceView view) {
        super(view);
        mView = view;
    }

    @Override
    public void initBalanceList(List<StoredValueCardBalance> balances) {
        mCardBalanceList = balances;
        initContactCardBalanceList();
    }

    @Override
    public void initContactList(List<Contacts> contacts) {
        mContactsList = contacts;
    }

    /**
     * The income and outcome totals count every balance, matched or not. A row is added only when
     * a non-empty ownerUUID equals a contact UUID ignoring case, and the first such contact wins.
     * Example: balances with owners "ab" (income 10, outcome 2) and "" (income 5), plus one
     * contact "AB", give totals 15 and 2 and a single row.
     */
    private void initContactCardBalanceList() {
        mContactCardBalanceList.clear();
        double inComeBalances = 0;
        double outBalances = 0;
        for (StoredValueCardBalance balance : mCardBalanceList) {
            ContactCardBalance contactCardBalance = new ContactCardBalance();
            inComeBalances += balance.incomeBalance;
            outBalances += balance.outcomeBalance;
            String uuid = balance.ownerUUID;
            for (Contacts contacts : mContactsList) {
                String contactUUID = contacts.getUuid();
                if (!TextUtils.isEmpty(uuid) && uuid.equalsIgnoreCase(contactUUID)) {
                    contactCardBalance.setCardBalance(balance);
                    contactCardBalance.setContacts(contacts);
                    mContactCardBalanceList.add(contactCardBalance);
                    break;
                }
            }
        }
        if (mView != null) {
            mView.showContactBalances(inComeBalances, outBalances, mContactCardBalanceList);
        }
    }

    @Override
    public void onDestroyView() {
        // Once the view is cleared, a later join still runs but its result is not shown.
        mView = null;
        super.onDestroyView();
    }

}
