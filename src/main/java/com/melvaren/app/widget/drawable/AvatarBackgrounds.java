package com.melvaren.app.widget.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * 联系人头像的6种圆形底色，按位置轮流使用。
 */
public class AvatarBackgrounds {

    private static final int[] COLORS = {0xFFF5A623, 0xFF4A90E2, 0xFF7ED321, 0xFFE86C6C, 0xFF9B6DD6, 0xFF50C8C6};

    public static Drawable[] getDrawables(Context context) {
        Drawable[] drawables = new Drawable[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(COLORS[i]);
            drawables[i] = circle;
        }
        return drawables;
    }
}
