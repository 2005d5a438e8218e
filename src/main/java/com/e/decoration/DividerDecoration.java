/*
 * Computes the bounds and item offsets of a vertical divider beside each RecyclerView item: to the
 * right of the child in left-to-right layouts, and to its left in right-to-left ones. The
 * thickness comes from whichever of the paint, size or drawable providers inherited through
 * DecorationBase is set. The vertical extent is the parent's padded height, narrowed by this
 * class's SizeProvider insets, which the Builder sets to zero by default.
 */
package com.e.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical divider of RecyclerView, drawn beside each item.
 */
public class DividerDecoration extends DecorationBase {
    /**
     * Both values are read per adapter position. getTopMargin is added to the divider's top edge and
     * getBottomMargin is subtracted from its bottom edge.
     */
    public interface SizeProvider {
        int getTopMargin(int position, RecyclerView parent);
        int getBottomMargin(int position, RecyclerView parent);
    }

    /**
     * Must not be null, because getItemOffset calls it for every item.
     */
    private SizeProvider provider;

    protected DividerDecoration(Builder builder) {
        super(builder);
        this.provider = builder.provider;
    }

    /**
     * Checks the providers in a fixed order: first the paint's stroke width, truncated so that 4.7
     * gives 4, then the size provider's width, then the drawable's intrinsic width. If none is set
     * it throws RuntimeException.
     */
    private int sizeOf(int position, RecyclerView parent) {
        if (null != this.paintProvider) {
            return (int)(paintProvider.getPaint(position, parent).getStrokeWidth());
        } else if (null != this.sizeProvider) {
            return sizeProvider.getWidth(position, parent);
        } else if (null != this.drawableProvider) {
            Drawable drawable = drawableProvider.getDrawable(position, parent);
            return drawable.getIntrinsicWidth();
        } else {
            throw new RuntimeException("failed to get size");
        }
    }

    @Override
    protected Rect getItemOffset(int position, RecyclerView parent, View child) {
        final Rect rect = new Rect(0, 0, 0, 0);

        int translationX = (int) ViewCompat.getTranslationX(child);
        int translationY = (int) ViewCompat.getTranslationY(child);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Both edges follow the child's vertical translation. With paddingTop 8, top inset 4 and
        // no translation the top is 12; with height 200, paddingBottom 8 and bottom inset 4 the
        // bottom is 188.
        rect.top = parent.getPaddingTop() + this.provider.getTopMargin(position, parent) +
                translationY;
        rect.bottom = translationY + (parent.getHeight() - parent.getPaddingBottom() -
                this.provider.getBottomMargin(position, parent));

        final int size = sizeOf(position, parent);
        final boolean rtl = isRtl(parent);

        // A drawable fills the full thickness just past the child's margin: child right 100,
        // rightMargin 2 and size 6 give a span from 102 to 108.
        if (type == DecorationType.DRAWABLE) {
            if (rtl) {
                rect.right = child.getLeft() - params.leftMargin + translationX;
                rect.left = rect.right - size;
            } else {
                rect.left = child.getRight() + params.rightMargin + translationX;
                rect.right = rect.left + size;
            }
        } else {
            // a line is drawn along its center
            final int half = size / 2;
            if (rtl) {
                rect.left = child.getLeft() - params.leftMargin - half + translationX;
            } else {
                rect.left = child.getRight() + params.rightMargin + half + translationX;
            }
            // The rect has zero width at the line's center x. In the same example half is 3, so
            // left and right are both 105, the middle of 102 to 108.
            rect.right = rect.left;
        }

        // setItemOffsets reserves no gap for hidden items, so here the bounds shift back toward
        // the child by one thickness.
        if (this.hidden) {
            if (rtl) {
                rect.left += size;
                rect.right += size;
            } else {
                rect.left -= size;
                rect.right -= size;
            }
        }

        return rect;
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if (hidden) {
            outRect.set(0, 0, 0, 0);
        } else {
            // The reserved gap is exactly one thickness, the same width that the drawable bounds
            // from getItemOffset occupy.
            if (isRtl(parent)) {
                outRect.set(sizeOf(position, parent), 0, 0, 0);
            } else {
                outRect.set(0, 0, sizeOf(position, parent), 0);
            }
        }
    }

    public static class Builder extends BuilderBase<Builder> {
        private SizeProvider provider;

        public Builder(final Context context) {
            super(context);
            // With this default provider the divider spans the full padded height of the parent.
            this.provider = new SizeProvider() {
                @Override
                public int getTopMargin(int position, RecyclerView parent) {
                    return 0;
                }

                @Override
                public int getBottomMargin(int position, RecyclerView parent) {
                    return 0;
                }
            };
        }

        /**
         * Every position gets the same top inset (topMargin) and bottom inset (bottomMargin).
         */
        public Builder setFixedSize(final int topMargin, final int bottomMargin) {
            return setProvider(new SizeProvider() {
                @Override
                public int getTopMargin(int position, RecyclerView parent) {
                    return topMargin;
                }

                @Override
                public int getBottomMargin(int position, RecyclerView parent) {
                    return bottomMargin;
                }
            });
        }

        /**
         * The two insets of the divider, as {@link #setFixedSize}.
         */
        public Builder margin(int start, int end) {
            return setFixedSize(start, end);
        }

        /**
         * Replaces any earlier provider, including one from setFixedSize or margin; passing null
         * here makes getItemOffset throw later.
         */
        public Builder setProvider(SizeProvider provider) {
            this.provider = provider;
            return this;
        }

        public DividerDecoration build() {
            validate();
            return new DividerDecoration(this);
        }
    }
}
