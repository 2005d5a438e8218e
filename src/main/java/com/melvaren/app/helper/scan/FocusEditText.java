/*
 * An EditText that installs its own touch, click and focus listeners at construction and overrides
 * the public setters, so caller listeners are stored and invoked after the internal handling. It
 * cooperates with the FocusManager singleton: touching the field while unfocused flags a
 * deliberate focus request, so the bound view does not take focus back. Losing focus hands focus
 * back to the bound view and hides the keyboard.
 */
package com.melvaren.app.helper.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvaren.lib.common.strings.KeyboardUtils;

/**
 * 与 FocusManager 配合使用的输入框：失去焦点时让 FocusManager 绑定的控件重新获取焦点并收起键盘。
 * 外部设置的监听器会在内部监听器处理之后被调用。
 */
public class FocusEditText extends EditText {

    private View.OnTouchListener internalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("ehart", "onTouch");
            // 未获得焦点时被触摸，标记为主动请求焦点，使 FocusManager 不再抢回焦点。
            if (!v.hasFocus()) {
                // The flag stays set until restoreFocus clears it, which the focus listener below
                // triggers when this field loses focus.
                FocusManager.getInstance().markFocusRequested();
            }
            // Returns false when no user listener is set, so the touch is not consumed and normal
            // focus and click handling still runs.
            return userTouchListener != null && userTouchListener.onTouch(v, event);
        }
    };

    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("ehart", "onClick");
            // 已有焦点时点击则清除焦点。
            if (hasFocus()) {
                // Clearing focus here fires internalFocusListener with hasFocus false, which hands
                // focus back to the bound view.
                clearFocus();
            }

            if (userClickListener != null) {
                userClickListener.onClick(v);
            }
        }
    };

    private View.OnFocusChangeListener internalFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("ehart", "onFocusChange");
            // 失去焦点时，恢复 FocusManager 绑定控件的焦点并收起键盘。
            if (!hasFocus) {
                // restoreFocus also resets the requested flag, so the bound view resumes
                // reclaiming focus.
                FocusManager.getInstance().restoreFocus();
                KeyboardUtils.hideSoftInput(getContext(), v);
            }

            if (userFocusListener != null) {
                userFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    private View.OnClickListener userClickListener;
    private View.OnFocusChangeListener userFocusListener;
    private View.OnTouchListener userTouchListener;

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    private void initListeners() {
        // Calls the super setters, because this class's overrides would only store the listeners
        // as user listeners.
        super.setOnTouchListener(internalTouchListener);
        super.setOnClickListener(internalClickListener);
        super.setOnFocusChangeListener(internalFocusListener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only the user slot is replaced; the internal listener stays registered on the view.
        userClickListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        userFocusListener = l;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        userTouchListener = l;
    }
}
