package com.melvaren.app.presenter.storagecard;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.CardDiscount;
import java.util.List;

public interface ICardDiscountPresenter extends IPresenter {
    void queryCardDiscount();
    void addCardDiscount(List<CardDiscount> cardDiscountList);
    void deleteCardDiscount(List<CardDiscount> cardDiscountList);
    void updateCardDiscount(List<CardDiscount> cardDiscountList);
    void calculateDiscount(double payin);
    void checkMinRechargeDiscountIsLegal(double payin);
}
