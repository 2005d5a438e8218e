package com.melvaren.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索栏：输入框、清除按钮"×"和"取消"按钮。输入变化即回调搜索词。
 */
public class SearchView extends LinearLayout {

    /**
     * 搜索回调。各页面实现其中用到的方法。
     */
    public interface OnSearchListener {
        /** 输入变化（或按搜索键）时的搜索词。 */
        default void onSearch(String keyword) {
        }

        default void onSearchTextChanged(String keyword) {
        }

        /** 按了软键盘的搜索键。 */
        default void onSearchClick() {
        }

        /** 点了"取消"。 */
        default void onCancel() {
        }

        default void onClose() {
        }

        default void onSearchCancel() {
        }

        /** 点了清除。 */
        default void onClear() {
        }
    }

    private final EditText editText;
    private final TextView clearButton;
    private final TextView cancelButton;
    private OnSearchListener listener;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = s.toString();
            clearButton.setVisibility(keyword.isEmpty() ? GONE : VISIBLE);
            if (listener != null) {
                listener.onSearch(keyword);
                listener.onSearchTextChanged(keyword);
            }
        }
    };

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        editText = new EditText(context);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        clearButton = new TextView(context);
        clearButton.setText("×");
        clearButton.setPadding(padding, padding, padding, padding);
        clearButton.setVisibility(GONE);
        addView(clearButton);

        cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.setPadding(padding, padding, padding, padding);
        addView(cancelButton);

        editText.addTextChangedListener(watcher);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (listener != null) {
                    listener.onSearchClick();
                    listener.onSearch(getText());
                }
                hideSoftInput();
                return true;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                if (listener != null) {
                    listener.onClear();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                hideSoftInput();
                if (listener != null) {
                    listener.onCancel();
                    listener.onClose();
                    listener.onSearchCancel();
                }
            }
        });
    }

    public void setOnSearchViewClickListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setCancelBtnVisible(boolean visible) {
        cancelButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    /**
     * 进入即搜索：输入框取得焦点并弹出软键盘。
     */
    public void prepareSearch() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 页面销毁时调用：不再回调，收起软键盘。
     */
    public void release() {
        editText.removeTextChangedListener(watcher);
        listener = null;
        hideSoftInput();
    }
}
