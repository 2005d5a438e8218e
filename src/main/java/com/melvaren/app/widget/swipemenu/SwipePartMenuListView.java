package com.melvaren.app.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 只有部分行能滑出菜单的列表：适配器实现ICanSwipeController时按它决定哪些行可滑。
 */
public class SwipePartMenuListView extends SwipeMenuListView {

    public SwipePartMenuListView(Context context) {
        super(context);
    }

    public SwipePartMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
