package com.melvaren.app.presenter;

import com.melvaren.app.bean.TransactionBean;
import com.melvaren.lib.modcore.model.Manifest.ManifestTransaction;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import java.util.List;

/**
 * 进货、出货、调拨单的编辑
 */
public interface IPurchaseShipmentPresenter extends IPresenter {

    void init(ManifestOperateService manifestOperateService);

    void changeRemark(String remark);

    String getRemark();

    void changeManifestDate(long timeInMillis);

    long getSourceWarehouse();

    long getTargetWarehouse();

    void setSourceWarehouse(long warehouseId);

    void setTargetWarehouse(long warehouseId);

    void saveTransferManifest();

    void loadInventoryDetail(ManifestTransaction transaction);

    void removeManifestTransaction(ManifestTransaction transaction);

    void updateManifestTransactionPrice(ManifestTransaction transaction);

    boolean updateManifestTransaction(List<TransactionBean> beans);
}
