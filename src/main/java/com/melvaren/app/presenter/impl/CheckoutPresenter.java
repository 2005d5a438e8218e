/*
 * Drives the checkout screen for one manifest held by a ManifestOperateService. init stores the
 * service and fills the view. Each discount or erase-change edit is passed to the service, and the
 * recomputed totals are then pushed to the view. The pending and pre-insert calls hand the
 * manifest on to the service. Most methods use mManifestOpService directly, so init must be called
 * before them. Local broadcasts for manifest start, manifest finish and card recharge refresh the
 * view, show the result note, or close the screen.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.app.callback.ManifestEditView;
import com.melvaren.app.presenter.ICheckoutPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

/**
 * 描述:收银Presenter实现
 */
public class CheckoutPresenter extends BasePresenter implements ICheckoutPresenter {

    /**
     * 该页面的操作对象.
     */
    private ManifestOperateService mManifestOpService;

    /**
     * Cleared in onDestroyView; each view call checks it first.
     */
    private ManifestEditView mView;

    public CheckoutPresenter(@NonNull ManifestEditView baseView) {
        super(baseView);
        mView = baseView;
    }

    @Override
    public void changeManifestDiscount(double discount) {
        // A plain discount change first clears any erase-change amount, so none carries over to
        // the new discount.
        mManifestOpService.clearEraseChange();
        mManifestOpService.setDiscount(discount);
        updateAmountToView();
    }

    @Override
    public void changeManifestDiscount(double discount, double amount) {
        // This overload sets the discount and then replaces the erase-change amount with the given
        // one instead of clearing it.
        mManifestOpService.setDiscount(discount);
        mManifestOpService.setEraseChange(amount);
        updateAmountToView();
    }

    @Override
    public void chooseSupplierOrCustomer(@Nullable Contacts contacts) {
        // A null contact leaves the service's contact unchanged and only toggles the loading
        // indicator: manifest type 0 hides it, and any other type shows it.
        if (contacts == null) {

            if (mView != null) {
                if (mManifestOpService.getManifestType() == 0) {
                    mView.hideLoading();
                } else {
                    mView.showLoading();
                }
            }

        } else if (mManifestOpService != null) {
            // The view is not refreshed after the contact changes.
            mManifestOpService.setContacts(contacts);
        }
    }

    @Override
    public void eraseChange(int amount) {
        // Takes an int amount, unlike setEraseChange, which takes a double; both refresh the
        // totals afterwards.
        mManifestOpService.eraseChange(amount);
        updateAmountToView();
    }

    @Override
    public void init(@NonNull ManifestOperateService manifestService) {
        mManifestOpService = manifestService;
        // initView does nothing while no view is attached.
        initView();
    }

    private void initView() {
        if (mView != null && mManifestOpService != null) {
            int type = mManifestOpService.getManifestType();
            String manifestCode = mManifestOpService.getManifestId();

            // The service date is in seconds and is scaled to milliseconds, e.g. 1000 becomes
            // 1000000; multiplying by 1000L keeps the product a long even if the date is an int.
            long dateInMills = mManifestOpService.getManifestDate() * 1000L;
            String remark = mManifestOpService.getRemark();
            double totalDiscount = mManifestOpService.getTotalDiscount();
            Contacts contacts = mManifestOpService.getContacts();
            String logistics = mManifestOpService.getPlateNumber();

            // A missing contact is shown as an empty name.
            String name = contacts != null ? contacts.getName() : "";
            boolean enableLogistics = mManifestOpService.isLogisticsEnabled();

            mView.showManifestDetail(type,  manifestCode, dateInMills, remark, logistics, name, totalDiscount, enableLogistics);
            updateAmountToView();
        }
    }

    private void updateAmountToView() {
        if (mView != null) {

            // All four totals are read fresh from the service on each call, so the view reflects
            // the latest edit.
            double totalPrice = mManifestOpService.getTotalPrice();
            double totalDiscount = mManifestOpService.getTotalDiscount();
            double paid = mManifestOpService.getPayablePrice();
            double change = mManifestOpService.getChange();

            mView.showAmounts(totalPrice, totalDiscount, paid, change);

        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        // The start action reloads the whole detail, not only the amounts.
        if ("action.addManifestStart".equals(action)) {
            if (mView != null) {
                initView();
            }
        } else if ("action.addManifestFinished".equals(action)) {
            Manifest manifest = intent.getParcelableExtra("extra.manifest");
            String resultDesc = intent.getStringExtra("extra.resultDesc");
            // A null or empty description is replaced with a generic failure message, even when a
            // manifest is present.
            if (TextUtils.isEmpty(resultDesc)) {
                resultDesc = "货单操作失败";
            }
            if (mView != null) {
                mView.showManifestNote(manifest, resultDesc);
            }
        } else if ("action.cardManifestRecharge".equalsIgnoreCase(action)) {
            // This action is matched ignoring case, unlike the other two, and closes the screen.
            if (mView != null) {
                mView.finish();
            }
        } else {
            // Actions not handled above go to the base class.
            super.onLocalReceive(intent);
        }
    }

    @Override
    public void pendingManifest() {
        pendingManifest(false);
    }

    @Override
    public void pendingManifest(boolean fromReceipt) {
        if (mManifestOpService != null) {
            // The service produces the pending manifest, and the view shows it together with
            // whether the request came from the receipt.
            Manifest manifest = mManifestOpService.pendingManifest();
            if (mView != null) {
                mView.showManifestStatus(manifest, fromReceipt);
            }
        }
    }

    @Override
    public void preInsertManifest(final boolean remote) {
        if (mManifestOpService != null) {
            // Runs on a plain new thread, and the presenter gets no result back from it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (remote) {
                        mManifestOpService.preInsertRemoteManifest();
                    } else {
                        mManifestOpService.preInsertLocalManifest();
                    }
                }
            }).start();
        }
    }

    @Override
    public void setEraseChange(double change) {
        mManifestOpService.setEraseChange(change);
        updateAmountToView();
    }

    @Override
    public void startShipment() {
        // Sets shipment status 1 without refreshing the view.
        mManifestOpService.setShipmentStatus(1);
    }

    @Override
    public void unEraseChange() {
        mManifestOpService.clearEraseChange();
        updateAmountToView();
    }

    @Override
    public String[] registerLocalReceivers() {
        // These are exactly the three actions onLocalReceive handles itself.
        return new String[]{"action.addManifestStart", "action.addManifestFinished",
            "action.cardManifestRecharge"};
    }
}
