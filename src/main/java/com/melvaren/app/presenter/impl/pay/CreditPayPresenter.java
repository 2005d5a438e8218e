/*
 * Drives credit payment of the manifest held by a ManifestOperateService, which init must supply
 * before other calls, since several methods use it without a null check. Contact search matches an
 * 11-character phone and a relationship against a contacts list loaded once and cached, and writes
 * the match, or an empty Contacts, into the service as counterparty. payCredit picks the credit
 * purchase or credit sale name by manifest type, sets it as pay method and starts a PrintTask. The
 * save result, amount changes and counterparty changes come back as local broadcasts relayed to
 * the view.
 */
package com.melvaren.app.presenter.impl.pay;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.pay.CreditPayView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.pay.ICreditPayPresenter;
import com.melvaren.app.ui.pay.PrintTask;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.contract.ContactUris;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreditPayPresenter extends BasePresenter implements ICreditPayPresenter {

    private CreditPayView mView;

    private ManifestOperateService mService;
    private PrintTask mSaveManifestTask;

    /**
     * Filled on the first search with a valid phone and never refreshed, so contacts added later
     * are not found by this presenter.
     */
    private List<Contacts> mAllContactsList;

    public CreditPayPresenter(@NonNull CreditPayView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init(ManifestOperateService service) {
        mService = service;

        initView();
    }

    private void initView() {
        if (mView == null || mService == null) {
            return;
        }

        int manifestType = mService.getManifestType();
        double totalAmount = mService.getUnpaidAmount();
        Contacts counterParty = mService.getCounterParty();
        mView.showContact(manifestType, totalAmount, counterParty);
    }

    @Override
    public String[] registerLocalReceivers() {
        // The base class's action list is discarded; only these three actions are returned.
        super.registerLocalReceivers();
        String[] actions = new String[3];
        actions[0] = "action.addManifestFinished";
        actions[1] = "action.manifestChanged";
        actions[2] = "action.counterPartyChanged";
        return actions;
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        if ("action.addManifestFinished".equals(action)) {
            // 保存订单结束
            Manifest manifest = intent.getParcelableExtra("extra.manifest");
            if (mView != null) {
                mView.onPayResult(manifest);
            }
        } else if ("action.manifestChanged".equals(action)) {
            // 单据服务发生改变
            if (mView != null && mService != null) {
                double totalAmount = mService.getUnpaidAmount();
                mView.showAmount(totalAmount);
            }
        } else if ("action.counterPartyChanged".equals(action)) {
            // 往来单位发生改变
            if (mView != null) {
                Contacts counterParty = mService.getCounterParty();
                mView.onContactSelected(counterParty);
            }
        } else {
            // Any other action falls through to BasePresenter's handling.
            super.onLocalReceive(intent);
        }
    }

    @Override
    public void payCredit() {
        final Contacts counterParty = mService.getCounterParty();
        // Saving needs a counterparty with a non-empty uuid; otherwise the view is told no member
        // is selected.
        if (counterParty != null && !TextUtils.isEmpty(counterParty.getUuid())) {
            // 保存订单
            if (mSaveManifestTask != null && mSaveManifestTask.getStatus() == AsyncTask.Status.RUNNING) {
                mView.onPayStart();
                return;
            }

            String payMethod;
            // Type 0 uses the credit purchase name; every other type uses the credit sale name.
            if (mService.getManifestType() == 0) {
                payMethod = mService.getCreditPurchaseName();
            } else {
                payMethod = mService.getCreditSaleName();
            }
            mService.setPayMethod(payMethod);
            mSaveManifestTask = new PrintTask(mContext, mService);
            mSaveManifestTask.execute();
        } else {
            if (mView != null) {
                mView.onNoMemberSelected();
            }
        }
    }

    @Override
    public void searchContacts(String contactsPhone, String relationship) {
        // A phone that is empty or not exactly 11 characters (say 10 digits) skips the lookup and
        // clears the counterparty.
        if (!TextUtils.isEmpty(contactsPhone) && contactsPhone.length() == 11) {
            if (mAllContactsList == null) {
                mAllContactsList = loadAllContactsList();
            }

            if (mAllContactsList != null) {
                for (Contacts contact : mAllContactsList) {
                    // The relationship is matched as a substring of Arrays.toString, so an array
                    // of "a" and "b" becomes "[a, b]", which contains "a" and also "a, b".
                    if (contact.getPhone().equals(contactsPhone) &&
                            Arrays.toString(contact.getRelationships()).contains(relationship)) {
                        // The first matching contact wins; later duplicates are never considered.
                        setContacts(contact);
                        return;
                    }
                }
            }
        }

        setContacts(null);
    }

    private List<Contacts> loadAllContactsList() {

        List<Contacts> contactsList;
        String packageName = mContext.getPackageName();
        Uri contactsUri = ContactUris.buildContactsUri(packageName);
        // The provider is queried synchronously on the calling thread.
        Cursor cursor = mContext.getContentResolver().query(contactsUri, null, null, null, null);
        if (cursor != null) {
            contactsList = CursorParser.getContacts(cursor);
            cursor.close();
        } else {
            // A null cursor yields an empty list, which is then cached, so later searches never
            // retry the query.
            contactsList = new ArrayList<>();
        }

        return contactsList;
    }

    private void setContacts(Contacts c) {
        if (c == null) {
            // The service always receives a Contacts object, an empty one when nothing matched.
            c = new Contacts();
        }
        mService.setCounterParty(c);
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

}
