package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.lib.modcore.model.CountingTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点键盘：商品的每个单位（规格）一项，输入实盘数量；损耗模式下输入损耗数量，
 * 实盘数量为盘点前数量减损耗。确定后把数量写入各明细的productCountAfter并回调。
 */
public class CountingKeyboard extends KeyboardLayout {

    /**
     * 确定回调，页面实现其中用到的一个。
     */
    public interface OnClickOkListener {
        default void onCountListEvent(List<CountingTransaction> list) {
        }

        default void onCountingConfirmed(List<CountingTransaction> transactions) {
        }
    }

    private List<CountingTransaction> transactions = new ArrayList<>();
    private boolean waste;
    private OnClickOkListener listener;

    public CountingKeyboard(Context context) {
        this(context, null);
    }

    public CountingKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickOkListener(OnClickOkListener listener) {
        this.listener = listener;
    }

    /**
     * 损耗模式：输入的是损耗数量。
     */
    public void setProductCountWaste(boolean waste) {
        this.waste = waste;
    }

    public void setProductName(String name) {
        setTitle(name);
    }

    public void setTransactions(List<CountingTransaction> list) {
        transactions = list;
        clearFields();
        for (CountingTransaction transaction : list) {
            String label = transaction.productUnit
                    + (transaction.productSkuValue == null || transaction.productSkuValue.isEmpty() ? "" : " " + transaction.productSkuValue)
                    + "（库存" + plain(transaction.productCountBefore) + "）" + (waste ? "损耗" : "实盘");
            addField(label, transaction.unitDigits, waste ? null : plain(transaction.productCountAfter));
        }
        infoView.setText(waste ? "输入损耗数量" : "输入实盘数量");
    }

    public void setData(List<CountingTransaction> list) {
        setTransactions(list);
    }

    @Override
    protected void onConfirm() {
        for (int i = 0; i < transactions.size(); i++) {
            AmountInput input = fields.get(i).input;
            CountingTransaction transaction = transactions.get(i);
            if (waste) {
                transaction.productCountAfter = transaction.productCountBefore - input.getValue();
            } else if (!input.isEmpty()) {
                transaction.productCountAfter = input.getValue();
            }
        }
        hide();
        if (listener != null) {
            listener.onCountListEvent(transactions);
            listener.onCountingConfirmed(transactions);
        }
    }
}
