package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 滚到顶时可被外层下拉的ListView。
 */
public class CanPullListView extends ListView implements Pullable {

    public CanPullListView(Context context) {
        this(context, null);
    }

    public CanPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPull() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }
}
