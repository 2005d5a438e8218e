package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.ProductSKU;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;

/**
 * 规格（SKU）管理
 */
public class SKUService {
    private String databasePath;

    public SKUService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native ProductSKU queryProductSKU(String databasePath, String skuUUID);

    private native SKUType[] querySkuType(String databasePath);

    private native SKUValue[] querySkuValue(String databasePath);

    private native int addSkuType(String databasePath, SKUType skuType);

    private native int addSkuValue(String databasePath, SKUValue skuValue);

    private native int bindSkuValue(String databasePath, String skuUUID, String skuValueUUID);

    /**
     * 查询规格组合的规格值，没有绑定值时 skuValues 为空数组
     */
    public ProductSKU getSkuDetail(String skuUUID) {
        return queryProductSKU(databasePath, skuUUID);
    }

    public ProductSKU getSkuByUuid(String skuUUID) {
        return queryProductSKU(databasePath, skuUUID);
    }

    public ProductSKU getSkuById(String skuUUID) {
        return queryProductSKU(databasePath, skuUUID);
    }

    public ProductSKU getProductSKU(String skuUUID) {
        return queryProductSKU(databasePath, skuUUID);
    }

    public SKUType[] querySkuTypes() {
        return querySkuType(databasePath);
    }

    public SKUValue[] querySkuValues() {
        return querySkuValue(databasePath);
    }

    public int insertSkuType(SKUType skuType) {
        return addSkuType(databasePath, skuType);
    }

    public int insertSkuValue(SKUValue skuValue) {
        return addSkuValue(databasePath, skuValue);
    }

    public int bindSkuValue(String skuUUID, String skuValueUUID) {
        return bindSkuValue(databasePath, skuUUID, skuValueUUID);
    }
}
