package com.melvaren.app.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 数字键盘的公共部分：标题栏（标题、关闭"×"）、一行说明、若干输入项和数字键
 * （1-9、小数点、0、删除、清空、确定）。按键输入到当前输入项，点输入项切换当前项。
 * 布局中默认隐藏，show()显示，hide()或关闭按钮隐藏。
 */
public abstract class KeyboardLayout extends LinearLayout {

    public static final String KEY_DELETE = "DEL";
    public static final String KEY_CLEAR = "CLR";
    public static final String KEY_OK = "OK";

    /**
     * 一个输入项：标签和输入文本。
     */
    protected class Field {
        public final AmountInput input;
        public final TextView view;
        String label;

        Field(String label, int maxDecimals) {
            this.label = label;
            this.input = new AmountInput(maxDecimals);
            this.view = new TextView(getContext());
            view.setPadding(padding, padding / 2, padding, padding / 2);
        }

        void refresh() {
            view.setText(label + "  " + input.getText());
            view.setBackgroundColor(fields.indexOf(this) == current ? 0xFFFFF3E0 : Color.TRANSPARENT);
        }
    }

    protected final int padding;
    protected final TextView titleView;
    protected final TextView infoView;
    private final LinearLayout fieldLayout;
    protected final List<Field> fields = new ArrayList<>();
    protected int current;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, padding);
        header.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setPadding(padding * 2, padding, padding * 2, padding);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        header.addView(closeView);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        infoView = new TextView(context);
        infoView.setPadding(padding, 0, padding, 0);
        addView(infoView);

        fieldLayout = new LinearLayout(context);
        fieldLayout.setOrientation(VERTICAL);
        addView(fieldLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String[][] rows = {{"1", "2", "3", KEY_DELETE}, {"4", "5", "6", KEY_CLEAR}, {"7", "8", "9", KEY_OK}, {".", "0"}};
        for (String[] row : rows) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (final String key : row) {
                TextView keyView = new TextView(context);
                keyView.setGravity(Gravity.CENTER);
                keyView.setPadding(0, padding * 2, 0, padding * 2);
                keyView.setText(KEY_DELETE.equals(key) ? "删除" : KEY_CLEAR.equals(key) ? "清空" : KEY_OK.equals(key) ? "确定" : key);
                keyView.setTag(key);
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressKey(key);
                    }
                });
                rowLayout.addView(keyView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (row.length < 4) {
                rowLayout.addView(new View(context), new LayoutParams(0, 0, 4 - row.length));
            }
            addView(rowLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
            onHidden();
        }
    }

    /**
     * 隐藏后（关闭、确定后）调用。
     */
    protected void onHidden() {
    }

    /**
     * 按下一个键：数字、"."、{@link #KEY_DELETE}、{@link #KEY_CLEAR}、{@link #KEY_OK}。
     */
    public void pressKey(String key) {
        if (KEY_OK.equals(key)) {
            onConfirm();
            return;
        }
        if (fields.isEmpty()) {
            return;
        }
        Field field = fields.get(current);
        if (KEY_DELETE.equals(key)) {
            field.input.delete();
        } else if (KEY_CLEAR.equals(key)) {
            field.input.clear();
        } else if (!field.input.append(key.charAt(0))) {
            return;
        }
        field.refresh();
        onInputChanged(current, field.input);
    }

    /**
     * 输入项的文本变了。
     */
    protected void onInputChanged(int index, AmountInput input) {
    }

    /**
     * 按了"确定"。
     */
    protected abstract void onConfirm();

    protected void clearFields() {
        fields.clear();
        fieldLayout.removeAllViews();
        current = 0;
    }

    /**
     * 加一个输入项，预置value（null为空）。
     */
    protected Field addField(String label, int maxDecimals, String value) {
        final Field field = new Field(label, maxDecimals);
        if (value != null) {
            field.input.preset(value);
        }
        fields.add(field);
        field.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectField(fields.indexOf(field));
            }
        });
        fieldLayout.addView(field.view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (Field each : fields) {
            each.refresh();
        }
        return field;
    }

    public void selectField(int index) {
        if (index >= 0 && index < fields.size()) {
            current = index;
            for (Field each : fields) {
                each.refresh();
            }
        }
    }

    /**
     * 数量、金额的显示文本：去掉末尾的0，如 2.50 为"2.5"，3.0 为"3"。
     */
    protected static String plain(double value) {
        BigDecimal decimal = BigDecimal.valueOf(value).stripTrailingZeros();
        return decimal.signum() == 0 ? "0" : decimal.toPlainString();
    }
}
