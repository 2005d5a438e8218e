package com.melvaren.app.bean;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘编辑的一行单据明细：明细本身和一个数量文本（选商品时为可用库存，退货时为退货数量）。
 */
public class TransactionBean {

    private final Manifest.ManifestTransaction manifestTransaction;
    private String count;

    public TransactionBean(Manifest.ManifestTransaction manifestTransaction, String count) {
        this.manifestTransaction = manifestTransaction;
        this.count = count;
    }

    public Manifest.ManifestTransaction getManifestTransaction() {
        return manifestTransaction;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * 退货用：每条明细一行，退货数量为"0"。
     */
    public static TransactionBean[] toTransactionBean(Manifest.ManifestTransaction[] transactions) {
        TransactionBean[] beans = new TransactionBean[transactions.length];
        for (int i = 0; i < transactions.length; i++) {
            beans[i] = new TransactionBean(transactions[i], "0");
        }
        return beans;
    }

    public static List<Manifest.ManifestTransaction> toTransactionList(List<TransactionBean> beans) {
        List<Manifest.ManifestTransaction> list = new ArrayList<>();
        for (TransactionBean bean : beans) {
            list.add(bean.getManifestTransaction());
        }
        return list;
    }
}
