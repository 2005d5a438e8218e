package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的ListView：适配器说明哪些行是分组标题，滚过后该标题画在列表顶部。
 */
public class PinnedSectionListView extends ListView {

    /**
     * 适配器实现：该行是否为吸顶的分组标题。
     */
    public interface ItemPinnedChecker {
        boolean isItemPinned(int position);
    }

    /**
     * 适配器实现：该视图类型的行是否为吸顶的分组标题。
     */
    public interface PinnedSectionListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        if (adapter instanceof HeaderViewListAdapter) {
            position -= getHeaderViewsCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            if (position < 0 || position >= adapter.getCount()) {
                return false;
            }
        }
        if (adapter instanceof ItemPinnedChecker) {
            return ((ItemPinnedChecker) adapter).isItemPinned(position);
        }
        return adapter instanceof PinnedSectionListAdapter && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /**
     * 第一个可见行及其之前最近的分组标题位置，没有为-1。
     */
    public int findPinnedPosition() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int position = Math.min(getFirstVisiblePosition(), adapter.getCount() - 1); position >= 0; position--) {
            if (isPinned(adapter, position)) {
                return position;
            }
        }
        return -1;
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        pinnedView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = findPinnedPosition();
        // The section row itself is at the top: nothing to pin over it.
        if (position < 0 || getChildCount() == 0 || (position == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0)) {
            return;
        }
        if (position != pinnedPosition || pinnedView == null) {
            pinnedView = getAdapter().getView(position, position == pinnedPosition ? pinnedView : null, this);
            pinnedPosition = position;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        // The next section row pushes the pinned one up.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= pinnedView.getMeasuredHeight()) {
                break;
            }
            if (isPinned(getAdapter(), getFirstVisiblePosition() + i)) {
                offset = child.getTop() - pinnedView.getMeasuredHeight();
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
