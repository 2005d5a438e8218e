package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melvaren.app.listener.ViewActionListener;
import com.melvaren.app.widget.textview.MoneyTextView;

/**
 * 收款页常驻的数字键盘：绑定一个金额控件后，按键把输入的金额传给它的通道；
 * 通道为null时金额不可改。绑定时回调onViewPaired，输入变化回调onViewChanged，按"确定"回调onViewUnpaired。
 */
public class NumericKeyboardView extends KeyboardLayout {

    private View inputView;
    private MoneyTextView.TransmitChannel channel;
    private ViewActionListener listener;

    public NumericKeyboardView(Context context) {
        this(context, null);
    }

    public NumericKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addField("", 2, null).view.setVisibility(GONE);
        ((View) titleView.getParent()).setVisibility(GONE);
        infoView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void setOnKeyboardListener(ViewActionListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定输入的金额控件，输入从空开始。
     */
    public void bindInputView(View view, MoneyTextView.TransmitChannel channel) {
        this.inputView = view;
        this.channel = channel;
        fields.get(0).input.clear();
        if (listener != null) {
            listener.onViewPaired(this, view);
        }
    }

    @Override
    public void pressKey(String key) {
        if (channel == null && !KEY_OK.equals(key)) {
            return;
        }
        super.pressKey(key);
    }

    @Override
    protected void onInputChanged(int index, AmountInput input) {
        channel.transmit(input.getText());
        if (listener != null) {
            listener.onViewChanged(this, inputView);
        }
    }

    @Override
    protected void onConfirm() {
        if (listener != null) {
            listener.onViewUnpaired(this, inputView);
        }
    }
}
