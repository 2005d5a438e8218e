package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melvaren.app.bean.TransactionBean;
import com.melvaren.app.widget.keyboard.KeyboardLayout;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;

/**
 * 部分退货的数量键盘：输入一条明细的退货数量（不超过原数量），确定后回调该行。
 */
public class ReturnManifestKeyboard extends KeyboardLayout {

    public interface KeyboardListener {
        void onItemChanged(int index, TransactionBean bean);
    }

    private TransactionBean bean;
    private int index;
    private KeyboardListener listener;

    public ReturnManifestKeyboard(Context context) {
        this(context, null);
    }

    public ReturnManifestKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setTransaction(TransactionBean bean, int index, int manifestType) {
        this.bean = bean;
        this.index = index;
        Manifest.ManifestTransaction transaction = bean.getManifestTransaction();
        setTitle(transaction.getProductName());
        infoView.setText("可退" + plain(transaction.getProductCount()) + transaction.getProductUnit());
        clearFields();
        addField("退货数量", transaction.getUnitDigits(), bean.getCount());
    }

    @Override
    protected void onConfirm() {
        if (bean == null) {
            return;
        }
        double count = fields.get(0).input.getValue();
        if (count > bean.getManifestTransaction().getProductCount()) {
            ToastUtils.show(getContext(), "退货数量不能大于可退数量");
            return;
        }
        bean.setCount(plain(count));
        hide();
        if (listener != null) {
            listener.onItemChanged(index, bean);
        }
    }
}
