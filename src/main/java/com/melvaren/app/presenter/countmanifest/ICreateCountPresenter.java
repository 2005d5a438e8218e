package com.melvaren.app.presenter.countmanifest;

import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.CountingTransaction;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import java.util.HashMap;
import java.util.List;

public interface ICreateCountPresenter extends IPresenter {
    void chooseCountProduct(Product product, HashMap<String,List<SKUValue>> hashMap, InventoryDetail inventoryDetail);
    void chooseCountProduct(List<PinYinInventoryDetail> inventoryDetailList);
    void generateManifestIdAndTime();
    void initManifestService(ManifestOperateService manifestOperateService);
    void listAllCountTransaction();
    void removeCountTransaction(CountingTransaction countingTransaction);
    void saveCountManifest();
    void saveWasteCountManifest();
    void setCountManifestRemark(String remark);
    void setCountManifestTime(long timeStamp);
    void startCountingService();
    void updateCountManifest(List<CountingTransaction> transactionList);
}
