package com.melvaren.app.widget.permission;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 首页数据文本（毛利等），布局中使用。
 */
public class MMRTextView extends AppCompatTextView {

    public MMRTextView(Context context) {
        this(context, null);
    }

    public MMRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
