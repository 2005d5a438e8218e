package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 储值卡折扣
 */
public class CardDiscountService {
    private String databasePath;

    public CardDiscountService(ServiceManager serviceManager) {
        this.databasePath = serviceManager.getDatabasePath();
    }

    private native String addCardDiscount(String databasePath, CardDiscount cardDiscount);

    private native int updateCardDiscount(String databasePath, CardDiscount cardDiscount);

    private native int deleteCardDiscount(String databasePath, String uuid);

    private native CardDiscount[] queryCardDiscount(String databasePath);

    /**
     * @return 新折扣的 UUID，失败为 ""
     */
    public String addCardDiscount(CardDiscount cardDiscount) {
        return addCardDiscount(databasePath, cardDiscount);
    }

    public int updateCardDiscount(CardDiscount cardDiscount) {
        return updateCardDiscount(databasePath, cardDiscount);
    }

    public int deleteCardDiscount(String uuid) {
        return deleteCardDiscount(databasePath, uuid);
    }

    public List<CardDiscount> findAllCardDiscounts() {
        return new ArrayList<>(Arrays.asList(queryCardDiscount(databasePath)));
    }
}
