package com.melvaren.app.presenter.assemblingmannifest;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import java.util.List;

public interface IAssemblingPresenter extends IPresenter {
    void chooseProduct(Product product);
    void deleteTransList(List<ManifestTransaction> transactionList);
    void generateManifestTime();
    void initManifestService(ManifestOperateService service);
    void listAllAssemblingTransList();
    void saveAssemblingTransactionList();
    void setAssemblingRemark(String remark);
    void startAssemblingManifest();
    void updateTransList(List<ManifestTransaction> transactionList);
}
