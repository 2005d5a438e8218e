/*
 * Drives payment by stored-value card: it finds a member by phone number among contacts read from
 * the app's content provider, applies that member's card discount to the manifest held by
 * ManifestOperateService, and saves the manifest with a PrintTask when the card balance covers the
 * amount due. The discount in force before the first card discount is stashed with the manifest id
 * it belonged to, and it is put back by recoverDiscount or on view destruction only if that id is
 * still current. Local broadcasts refresh the contact and price display and, after a save, drop
 * the stash. initService must run first, since most methods use the service.
 */
package com.melvaren.app.presenter.impl.pay;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.pay.PayStoredCardView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.pay.IPayStoredCardPresenter;
import com.melvaren.app.ui.pay.PrintTask;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：储值卡支付
 */

public class PayStoredCardPresenter extends BasePresenter implements IPayStoredCardPresenter {

    private PayStoredCardView mView;
    private ManifestOperateService mService;

    /**
     * Cached member list, loaded lazily and reloaded whenever mInvalidContacts is set.
     */
    private List<Contacts> mAllContactsList;
    /**
     * Set by invalidContacts; the reload happens on the next search or price update, which then
     * clears it.
     */
    private boolean mInvalidContacts;
    private PrintTask mSaveManifestTask;

    /**
     * -1 means nothing is stashed; any other value is the discount to put back.
     */
    private double mDiscountStash = -1;
    /**
     * Manifest id the stash belongs to; recoverDiscount restores only while the service still
     * reports this id.
     */
    private String mManifestId = "";

    public PayStoredCardPresenter(@NonNull PayStoredCardView view) {
        super(view);
        mView = view;
    }

    @Override
    public void initService(ManifestOperateService service) {
        mService = service;
        mManifestId = mService.getManifestId();
        showContactView();
        showPriceView();
    }

    @Override
    public void changeDiscount() {
        Contacts contacts = mService.getContacts();
        // An empty uuid means no member is selected, which is how setContacts represents a cleared
        // contact.
        if (contacts == null || TextUtils.isEmpty(contacts.getUuid())) {
            return;
        }

        double curDiscount = mService.getDiscount();
        double cardDiscount = contacts.cardDiscount;
        // Skipping an equal discount avoids stashing when nothing would change.
        if (curDiscount == cardDiscount) {
            return;
        }
        // Only the first change is stashed, so the pre-card discount survives repeated switches:
        // current 0.9 and card 0.8 stashes 0.9, and a later card at 0.7 leaves the stash at 0.9.
        if (mDiscountStash == -1) {
            mDiscountStash = curDiscount;
            mManifestId = mService.getManifestId();
        }
        mService.setDiscount(cardDiscount);
    }

    @Override
    public void payStoredCard(double need, double total) {
        Contacts contacts = mService.getContacts();
        if (contacts == null || TextUtils.isEmpty(contacts.getUuid())) {
            mView.showNoContacts();
            return;
        }

        // With need 120 and balance 100 the view is told the balance is short and nothing is
        // changed.
        if (total < need) {
            // 储值卡余额不足
            mView.showBalanceNotEnough();
            return;
        }

        // 设置合适的折扣, 并保存当前货单
        double discount = contacts.cardDiscount;
        mService.setDiscount(discount);

        mService.setPayMethod(mService.getStoredValueCardName());
        // A fresh manifest id is assigned before saving; since it differs from mManifestId, a
        // later recoverDiscount drops the stash without restoring.
        String manifestId = mService.newManifestId();
        mService.setManifestId(manifestId);
        // A new save starts only if no earlier task is still running, so a repeated tap during
        // saving does not start a second save.
        if (mSaveManifestTask == null || mSaveManifestTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSaveManifestTask = new PrintTask(mContext, mService);
            mSaveManifestTask.execute();
        }
    }

    @Override
    public void searchContacts(String phone, String condition) {
        // Only 11-character numbers are searched; anything else clears the selected member.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            setContacts(null);
            return;
        }

        if (mAllContactsList == null || mInvalidContacts) {
            mAllContactsList = loadAllContactsList();
            mInvalidContacts = false;
        }

        if (mAllContactsList == null) {
            setContacts(null);
            return;
        }

        // First member whose phone matches exactly and whose relationships, as array text, contain
        // condition; for example ["member", "supplier"] becomes "[member, supplier]", which
        // contains "member".
        for (Contacts contacts : mAllContactsList) {
            if (contacts.getPhone().equals(phone)
                    && Arrays.toString(contacts.getRelationships()).contains(condition)) {
                setContacts(contacts);
                return;
            }
        }

        // No match stores an empty Contacts rather than keeping the previous member.
        setContacts(null);
    }

    @Override
    public void invalidContacts() {
        mInvalidContacts = true;
    }

    @Override
    public void recoverDiscount() {
        if (mDiscountStash != -1) {
            // The stash is cleared whether or not it was applied, so a stale discount is never
            // restored later.
            if (mManifestId.equals(mService.getManifestId())) {
                mService.setDiscount(mDiscountStash);
            }
            mDiscountStash = -1;
            mManifestId = "";
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the discount before the view reference is dropped.
        recoverDiscount();
        mView = null;
        super.onDestroyView();
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{
                "action.addManifestFinished",
                "action.manifestChanged",
                "action.counterPartyChanged",
        };
    }

    @Override
    public void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);

        String action = intent.getAction();
        // Action names are compared ignoring case.
        if ("action.addManifestFinished".equalsIgnoreCase(action)) {
            if (mView != null) {
                Manifest manifest = intent.getParcelableExtra("extra.manifest");
                mView.onManifestSaved(manifest);
            }
            // 丢弃折扣备份
            mDiscountStash = -1;
        } else if ("action.manifestChanged".equalsIgnoreCase(action)) {
            if (mView != null) {
                showPriceView();
            }
        } else if ("action.counterPartyChanged".equalsIgnoreCase(action)) {
            if (mView != null) {
                showContactView();
            }
        } else {
            super.onLocalReceive(intent);
        }
    }

    /**
     * 从所有会员列表中找到 uuid 等于参数的会员
     */
    private Contacts findContactByUuid(String uuid) {
        // Loads the list only when none is cached; returns null when no member has the given uuid,
        // skipping null entries.
        if (mAllContactsList == null) {
            mAllContactsList = loadAllContactsList();
        }

        for (Contacts contacts : mAllContactsList) {
            if (contacts != null && contacts.getUuid().equals(uuid)) {
                return contacts;
            }
        }

        return null;
    }

    /**
     * 加载所有会员列表
     */
    private List<Contacts> loadAllContactsList() {
        String packageName = mContext.getPackageName();
        Uri uri = ProviderContract.ContactUris.getContentUri(packageName);
        // Queries every contact for this package with no projection or filter, and parses the rows
        // before closing the cursor; a null cursor yields an empty list.
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        List<Contacts> contactsList;
        if (cursor != null) {
            // 将所有的联系人返回给调用方，让其进行筛选
            contactsList = CursorParser.getContacts(cursor);
            cursor.close();
        } else {
            contactsList = new ArrayList<>();
        }

        return contactsList;
    }

    private void setContacts(Contacts contacts) {
        Contacts temp = contacts;
        // A null member is replaced by an empty Contacts, so the service is not given null from
        // here.
        if (temp == null) {
            temp = new Contacts();
        }
        mService.setContacts(temp);
    }

    private void showContactView() {
        Contacts contacts = mService.getContacts();
        if (mView != null) {
            mView.showContacts(contacts);
        }
    }

    private void showPriceView() {

        double total = mService.getTotalPrice();
        Contacts contacts = mService.getContacts();

        // When contacts are marked stale, the list is reloaded and the current member is looked up
        // again by uuid so the service holds the fresh record; this branch does not call showPrice
        // itself.
        if (mInvalidContacts) {
            // 联系人已失效, 重新加载联系人
            mAllContactsList = loadAllContactsList();
            mInvalidContacts = false;

            if (contacts != null) {
                contacts = findContactByUuid(contacts.getUuid());
                this.setContacts(contacts);
            }
        } else {
            if (mView != null) {
                mView.showPrice(total, contacts);
            }
        }

    }

}
