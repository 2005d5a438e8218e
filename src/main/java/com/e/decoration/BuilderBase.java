package com.e.decoration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

/**
 * Builder of the dividers: the divider is drawn with a drawable.
 */
public abstract class BuilderBase<T extends BuilderBase<T>> {

    protected final Context context;
    DecorationBase.PaintProvider paintProvider;
    DecorationBase.DrawableProvider drawableProvider;
    DecorationBase.WidthProvider sizeProvider;
    boolean hidden;

    protected BuilderBase(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public T drawable(@DrawableRes int resId) {
        final Drawable drawable = ContextCompat.getDrawable(context, resId);
        this.drawableProvider = new DecorationBase.DrawableProvider() {
            @Override
            public Drawable getDrawable(int position, RecyclerView parent) {
                return drawable;
            }
        };
        return (T) this;
    }

    protected void validate() {
        if (paintProvider == null && drawableProvider == null) {
            throw new IllegalStateException("a divider drawable or paint must be set");
        }
    }
}
