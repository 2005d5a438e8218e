/*
 * A plain View that binds itself to the FocusManager singleton during construction, becoming the
 * view that reclaims focus; the two-argument constructor delegates with style 0.
 */
package com.melvaren.app.helper.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 创建时绑定到 FocusManager、用于保持焦点的控件。
 */
public class PermanentFocusView extends View {

    public PermanentFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermanentFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FocusManager.getInstance().bindView(this);
    }
}
