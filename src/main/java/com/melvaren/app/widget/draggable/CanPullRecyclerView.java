package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滚到顶时可被外层下拉的RecyclerView。
 */
public class CanPullRecyclerView extends RecyclerView implements Pullable {

    public CanPullRecyclerView(Context context) {
        this(context, null);
    }

    public CanPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPull() {
        return !canScrollVertically(-1);
    }
}
