package com.melvaren.app.presenter.storagecard;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.CardDiscount;
import java.util.List;

/**
 * 储值卡折扣规则的编辑
 */
public interface IStoredCardDiscountPresenter extends IPresenter {

    void initCardDiscountList(List<CardDiscount> cardDiscounts);

    void changeUniteDiscount(String input);

    void changeUniteAmountLower(String input);

    void changeLadderCardDiscount(int position, CardDiscount cardDiscount);

    void addMoreCardDiscount();

    void scrollChangeCardDiscount(int position);

    void chooseCardDiscountComplete(int position);

    void checkCardDiscountIsLegal();

    void saveCardDiscount();
}
