package com.melvaren.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可展开、收起的竖向布局（商品的规格扩展区）。
 */
public class VerticalToggleViewGroup extends LinearLayout {

    public VerticalToggleViewGroup(Context context) {
        this(context, null);
    }

    public VerticalToggleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 展开。
     *
     * @param animate 用户点击引起的展开，逐渐显示
     */
    public void expand(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        } else {
            setAlpha(1f);
        }
    }

    /**
     * 收起。
     */
    public void collapse(boolean animate) {
        setVisibility(GONE);
    }
}
