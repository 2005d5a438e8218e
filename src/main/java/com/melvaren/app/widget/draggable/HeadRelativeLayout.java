package com.melvaren.app.widget.draggable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 个人页的头部：开启阻尼效果后，往下拉时头部按拉动距离的一半跟着下移（最多headOffset dp），松手弹回。
 */
public class HeadRelativeLayout extends RelativeLayout {

    private boolean dampingEffect;
    private int headOffset;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public HeadRelativeLayout(Context context) {
        this(context, null);
    }

    public HeadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDampingEffect(boolean dampingEffect) {
        this.dampingEffect = dampingEffect;
    }

    /**
     * @param headOffset 最大下拉距离（dp）
     */
    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dampingEffect) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dampingEffect) {
            return super.onTouchEvent(ev);
        }
        float max = headOffset * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(0, Math.min(max, (ev.getY() - downY) / 2));
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setTranslationY(offset);
                }
                return true;
            default:
                dragging = false;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setTranslationY(0);
                }
                return true;
        }
    }
}
