package com.melvaren.app.presenter.impl.storedcard;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.storedcard.CardDiscountListView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.storagecard.IStoredCardDiscountPresenter;
import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.ArrayList;
import java.util.List;

/**
 * 储值卡折扣规则的编辑: 统一折扣 (一条规则) 或阶梯折扣 (按最低充值金额分档的多条规则)
 */
public class StoredCardDiscountPresenter extends BasePresenter implements IStoredCardDiscountPresenter {

    /**
     * 最高充值金额, 也是最后一档的上限
     */
    private static final double MAX_RECHARGE = 1e7;

    private static final int MODE_UNITE = 0;
    private static final int MODE_LADDER = 1;

    private CardDiscountListView mView;

    /**
     * 载入时的规则, 保存时据此分出新增、修改和删除
     */
    private List<CardDiscount> mOriginal = new ArrayList<>();

    private CardDiscount mUnite = newDiscount(0);

    private List<CardDiscount> mLadder = new ArrayList<>();

    private int mMode = MODE_UNITE;

    public StoredCardDiscountPresenter(@NonNull CardDiscountListView view) {
        super(view);
        mView = view;
    }

    private static CardDiscount newDiscount(double amountLower) {
        CardDiscount discount = new CardDiscount();
        discount.discount = 1;
        discount.amountLower = amountLower;
        discount.amountUpper = MAX_RECHARGE;
        return discount;
    }

    private static CardDiscount copy(CardDiscount source) {
        CardDiscount discount = new CardDiscount();
        discount.UUID = source.UUID;
        discount.discount = source.discount;
        discount.amountLower = source.amountLower;
        discount.amountUpper = source.amountUpper;
        return discount;
    }

    /**
     * 没有或只有一条规则时为统一折扣, 多条时为阶梯折扣
     */
    @Override
    public void initCardDiscountList(List<CardDiscount> cardDiscounts) {
        mOriginal = cardDiscounts == null ? new ArrayList<CardDiscount>() : new ArrayList<>(cardDiscounts);
        mLadder = new ArrayList<>();
        for (CardDiscount discount : mOriginal) {
            mLadder.add(copy(discount));
        }
        if (mLadder.size() <= 1) {
            mUnite = mLadder.isEmpty() ? newDiscount(0) : copy(mLadder.get(0));
            mMode = MODE_UNITE;
            mView.addDiscount(mUnite);
        } else {
            mMode = MODE_LADDER;
            mView.setDiscounts(mLadder);
        }
    }

    /**
     * 输入的是折扣的百分数, 一位数表示整十, 如 "8" 为 80%、"85" 为 85%
     */
    @Override
    public void changeUniteDiscount(String input) {
        double value = parse(input);
        if (value > 0 && value < 10) {
            value *= 10;
        }
        mUnite.discount = value <= 0 ? 1 : value / 100;
    }

    @Override
    public void changeUniteAmountLower(String input) {
        mUnite.amountLower = Math.max(0, parse(input));
    }

    @Override
    public void changeLadderCardDiscount(int position, CardDiscount cardDiscount) {
        if (position >= 0 && position < mLadder.size()) {
            mLadder.set(position, cardDiscount);
        }
    }

    /**
     * 新加一档, 最低充值金额先取上一档的
     */
    @Override
    public void addMoreCardDiscount() {
        double amountLower = mLadder.isEmpty() ? 0 : mLadder.get(mLadder.size() - 1).amountLower;
        mLadder.add(newDiscount(amountLower));
        mView.showDiscountsAt(mLadder, mLadder.size() - 1);
    }

    /**
     * 滚动折扣规则选择器时不切换, 选择完成时才切换
     */
    @Override
    public void scrollChangeCardDiscount(int position) {
    }

    @Override
    public void chooseCardDiscountComplete(int position) {
        mMode = position == MODE_LADDER ? MODE_LADDER : MODE_UNITE;
        if (mMode == MODE_UNITE) {
            mView.addDiscount(mUnite);
        } else {
            if (mLadder.isEmpty()) {
                mLadder.add(copy(mUnite));
            }
            mView.setDiscounts(mLadder);
        }
    }

    /**
     * 阶梯折扣: 每档折扣在 0 到 1 之间, 最低充值金额逐档增大。合法时进入保存。
     */
    @Override
    public void checkCardDiscountIsLegal() {
        String message = checkLadder();
        if (message != null) {
            mView.showDiscountMessage(message);
        } else {
            mView.clearDiscountList();
        }
    }

    private String checkLadder() {
        if (mLadder.isEmpty()) {
            return "请添加折扣";
        }
        double lastLower = -1;
        for (CardDiscount discount : mLadder) {
            if (discount.discount <= 0 || discount.discount > 1) {
                return "请输入正确的折扣";
            }
            if (discount.amountLower <= lastLower) {
                return "最低充值金额需逐档增大";
            }
            lastLower = discount.amountLower;
        }
        return null;
    }

    /**
     * 按当前方式整理出规则, 与载入时的规则比较后交给界面保存
     */
    @Override
    public void saveCardDiscount() {
        List<CardDiscount> rules = new ArrayList<>();
        String message = "";
        if (mMode == MODE_UNITE) {
            if (mUnite.discount <= 0 || mUnite.discount > 1) {
                message = "请输入正确的折扣";
            }
            CardDiscount unite = copy(mUnite);
            unite.amountUpper = MAX_RECHARGE;
            rules.add(unite);
        } else {
            String error = checkLadder();
            if (error != null) {
                message = error;
            }
            for (int i = 0; i < mLadder.size(); i++) {
                CardDiscount rule = copy(mLadder.get(i));
                rule.amountUpper = i + 1 < mLadder.size() ? mLadder.get(i + 1).amountLower : MAX_RECHARGE;
                rules.add(rule);
            }
        }

        List<CardDiscount> added = new ArrayList<>();
        List<CardDiscount> updated = new ArrayList<>();
        List<CardDiscount> deleted = new ArrayList<>(mOriginal);
        for (CardDiscount rule : rules) {
            CardDiscount original = null;
            for (CardDiscount old : mOriginal) {
                if (!TextUtils.isEmpty(rule.UUID) && rule.UUID.equals(old.UUID)) {
                    original = old;
                }
            }
            if (original == null) {
                rule.UUID = "";
                added.add(rule);
            } else {
                deleted.remove(original);
                updated.add(rule);
            }
        }
        mView.showDiscountGroups(added, updated, deleted, message);
    }

    private static double parse(String input) {
        try {
            return TextUtils.isEmpty(input) ? 0 : Double.parseDouble(input.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
