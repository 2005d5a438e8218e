package com.melvaren.app.widget.draggable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 首页的抽屉：最后一个子控件是前景，下拉（或setOpened(true)）后移下第一个子控件的高度，露出后面的门店列表。
 * 松手时按拖过一半与否打开或关闭；移动开始、结束回调OnMoveListener，拖动松手回调OnDraggedListener。
 */
public class DraggableRelativeLayout extends RelativeLayout {

    public interface OnDraggedListener {
        void onDragged(boolean isMoved);
    }

    public interface OnMoveListener {
        void onMove(boolean isMoving);
    }

    private boolean scrollable = true;
    private boolean opened;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private final int touchSlop;
    private OnDraggedListener onDraggedListener;
    private OnMoveListener onMoveListener;

    public DraggableRelativeLayout(Context context) {
        this(context, null);
    }

    public DraggableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 回到关闭状态。
     */
    public void init() {
        opened = false;
        View front = front();
        if (front != null) {
            front.setTranslationY(0);
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnDraggedListener(OnDraggedListener listener) {
        this.onDraggedListener = listener;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.onMoveListener = listener;
    }

    private View front() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** 打开时前景下移的距离：第一个子控件（后面的门店列表）的高度。 */
    private int openDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getHeight();
    }

    /**
     * 打开或关闭，前景移到位后回调onMove(false)。
     */
    public void setOpened(boolean open) {
        this.opened = open;
        final View front = front();
        if (front == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(front.getTranslationY(), open ? openDistance() : 0);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                front.setTranslationY((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onMoveListener != null) {
                    onMoveListener.onMove(false);
                }
            }
        });
        if (onMoveListener != null) {
            onMoveListener.onMove(true);
        }
        animator.start();
    }

    private boolean contentCanPull(View view) {
        if (view instanceof Pullable) {
            return ((Pullable) view).canPull();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!contentCanPull(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable || front() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                startTranslation = front().getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Down drags need the content at its top; up drags close an open drawer.
                if (Math.abs(dy) > touchSlop && ((dy > 0 && contentCanPull(front())) || (dy < 0 && opened))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View front = front();
        if (!scrollable || front == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                startTranslation = front.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = Math.max(0, Math.min(openDistance(), startTranslation + ev.getY() - downY));
                front.setTranslationY(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean open = front.getTranslationY() > openDistance() / 2f;
                setOpened(open);
                if (onDraggedListener != null) {
                    onDraggedListener.onDragged(open);
                }
                return true;
            default:
                return true;
        }
    }
}
