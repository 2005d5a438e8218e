/*
 * Drives an assembling-manifest screen by forwarding view actions to a ManifestOperateService and
 * reporting its results back to the AssemblingView. The service must be injected through
 * initManifestService first; until then every action method does nothing.
 * listAllAssemblingTransList groups the service's transactions by product UUID into a shared map
 * and gives the view both the flat list and the groups. Local broadcasts regroup the list when the
 * manifest changes or close the view when adding finishes, but only while the service holds an
 * assembling manifest; every other case goes to the base presenter.
 */
package com.melvaren.app.presenter.impl.assemblingmanifest;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.melvaren.app.callback.assemblingmanifest.AssemblingView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.assemblingmannifest.IAssemblingPresenter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组装单
 */

public class AssemblingPresenter extends BasePresenter implements IAssemblingPresenter {

    /**
     * Null until initManifestService runs, so each public method checks it first and silently
     * returns when it is missing.
     */
    private ManifestOperateService mOperateService;
    /**
     * Maps a product UUID to that product's transactions; the same map object is cleared and
     * refilled on each regroup and handed to the view every time.
     */
    private ArrayMap<String, List<ManifestTransaction>> mAssemblingMap;
    private AssemblingView mView;

    public AssemblingPresenter(@NonNull AssemblingView view) {
        super(view);
        mView = view;
        mAssemblingMap = new ArrayMap<>();
    }

    @Override
    public void chooseProduct(Product product) {
        if(mOperateService != null){
            // The built transactions go to the view together with the product; this presenter
            // keeps no reference to them.
            List<ManifestTransaction> transactions = mOperateService.createTransactions(product , (HashMap) null);
            if(mView != null){
                mView.onProductTransactionsLoaded(product, transactions);
            }
        }
    }

    @Override
    public void deleteTransList(List<ManifestTransaction> transactionList) {
        if(mOperateService != null){
            mOperateService.deleteTransList(transactionList);
        }
    }

    @Override
    public void generateManifestTime() {
        if(mOperateService != null){
            long manifestTime = mOperateService.generateManifestTime();
            if(mView != null){
                mView.onManifestTimeChanged(manifestTime);
            }
        }
    }

    @Override
    public void initManifestService(@NonNull ManifestOperateService service) {
        mOperateService = service;
    }

    @Override
    public void listAllAssemblingTransList() {
        // Grouping only happens for assembling manifests; for any other manifest type the view
        // gets no update at all.
        if(mOperateService != null && Manifest.TYPE_ASSEMBLING == mOperateService.getManifestType()){
            List<ManifestTransaction> transactionList = mOperateService.getTransList();
            mAssemblingMap.clear();
            // Grouping keeps list order within each product: transactions A(p1), B(p2), C(p1) give
            // p1 to [A, C] and p2 to [B]; the put is needed for a new list and harmless for an
            // existing one.
            for(ManifestTransaction transaction : transactionList){
                String productUUID = transaction.getProductUUID();
                List<ManifestTransaction> productList = mAssemblingMap.get(productUUID);
                if(productList == null){
                    productList = new ArrayList<>();
                }
                productList.add(transaction);
                mAssemblingMap.put(productUUID, productList);
            }
            if(mView != null){
                mView.showGroupedTransactions(transactionList, mAssemblingMap);
            }
        }
    }

    @Override
    public void onLocalReceive(Intent intent) {
        if(mOperateService != null && Manifest.TYPE_ASSEMBLING == mOperateService.getManifestType()){
            String action = intent.getAction();
            // Action names are matched case-insensitively and must agree with the names returned
            // by registerLocalReceivers.
            if("action.manifestChanged".equalsIgnoreCase(action)){
                listAllAssemblingTransList();
            }
            else if("action.addManifestFinished".equalsIgnoreCase(action)){
                if(mView != null){
                    mView.finish();
                }
            }
            else{
                super.onLocalReceive(intent);
            }
        }
        else{
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.manifestChanged" , "action.addManifestFinished"};
    }

    @Override
    public void saveAssemblingTransactionList() {
        if(mOperateService != null){
            // The boolean returned by saveManifest(true) is forwarded unchanged to the view.
            boolean result = mOperateService.saveManifest(true);
            if(mView != null){
                mView.onBoolSaved(result);
            }
        }
    }

    @Override
    public void setAssemblingRemark(String remark) {
        if(mOperateService != null){
            // Null and empty remarks are both stored as an empty string, so the service never
            // receives null from here.
            if(!TextUtils.isEmpty(remark)){
                mOperateService.setRemark(remark);
            }
            else{
                mOperateService.setRemark("");
            }
        }
    }

    @Override
    public void startAssemblingManifest() {
        if(mOperateService != null){
            mOperateService.startManifest(Manifest.TYPE_ASSEMBLING);
        }
    }

    @Override
    public void updateTransList(List<ManifestTransaction> transactionList) {
        if(mOperateService != null){
            mOperateService.updateTransList(transactionList);
        }
    }
}
