package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 规格值的流式排列，间距8dp。
 */
public class TypeViewGroup extends FlowLayout {

    public TypeViewGroup(Context context) {
        this(context, null);
    }

    public TypeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        int spacing = (int) (8 * getResources().getDisplayMetrics().density);
        setSpacing(spacing, spacing);
    }
}
