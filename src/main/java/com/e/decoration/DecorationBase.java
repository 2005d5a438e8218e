package com.e.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the RecyclerView dividers: draws, for every visible child, a drawable or a line into the
 * rect the subclass gives, and reserves the space the subclass sets.
 */
public abstract class DecorationBase extends RecyclerView.ItemDecoration {

    protected enum DecorationType {
        DRAWABLE, PAINT
    }

    public interface PaintProvider {
        Paint getPaint(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable getDrawable(int position, RecyclerView parent);
    }

    public interface WidthProvider {
        int getWidth(int position, RecyclerView parent);
    }

    protected final DecorationType type;
    protected PaintProvider paintProvider;
    protected DrawableProvider drawableProvider;
    protected WidthProvider sizeProvider;
    /** Drawn over the item's own edge, with no space reserved. */
    protected boolean hidden;

    protected DecorationBase(BuilderBase<?> builder) {
        this.paintProvider = builder.paintProvider;
        this.drawableProvider = builder.drawableProvider;
        this.sizeProvider = builder.sizeProvider;
        this.hidden = builder.hidden;
        this.type = paintProvider != null ? DecorationType.PAINT : DecorationType.DRAWABLE;
    }

    /**
     * The rect to draw the divider of the child at position into: a band for a drawable, a line
     * from (left, top) to (right, bottom) for a paint.
     */
    protected abstract Rect getItemOffset(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    protected boolean isRtl(RecyclerView parent) {
        return ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect bounds = getItemOffset(position, parent, child);
            if (type == DecorationType.DRAWABLE) {
                Drawable drawable = drawableProvider.getDrawable(position, parent);
                drawable.setBounds(bounds);
                drawable.draw(c);
            } else {
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paintProvider.getPaint(position, parent));
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(outRect, position, parent);
    }
}
