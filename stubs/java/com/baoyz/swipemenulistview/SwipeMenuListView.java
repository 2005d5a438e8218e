// Stand-in for baoyz SwipeMenuListView (not on a public registry): a ListView whose rows open a
// menu of buttons (swiped left, or smoothOpenMenu) and report the button clicked.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return false to close the menu after the click
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenuAdapter menuAdapter;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        menuAdapter = adapter == null ? null : new SwipeMenuAdapter(getContext(), adapter, this);
        super.setAdapter(menuAdapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    int getOpenPosition() {
        return openPosition;
    }

    /**
     * Opens the menu of the row at the adapter position (closing any other), if the row may swipe.
     */
    public void smoothOpenMenu(int position) {
        if (menuAdapter != null && position >= 0 && position < menuAdapter.getCount() && menuAdapter.canSwipe(position)) {
            openPosition = position;
            invalidateViews();
        }
    }

    public void smoothCloseMenu() {
        if (openPosition != INVALID_POSITION) {
            openPosition = INVALID_POSITION;
            invalidateViews();
        }
    }

    public void closeMenu() {
        smoothCloseMenu();
    }

    public boolean isMenuOpen() {
        return openPosition != INVALID_POSITION;
    }

    void onMenuItemClick(int position, SwipeMenu menu, int index) {
        boolean keepOpen = onMenuItemClickListener != null && onMenuItemClickListener.onMenuItemClick(position, menu, index);
        if (!keepOpen) {
            smoothCloseMenu();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (dx < 0 && downPosition != INVALID_POSITION) {
                        smoothOpenMenu(downPosition - getHeaderViewsCount());
                    } else if (dx > 0) {
                        smoothCloseMenu();
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
