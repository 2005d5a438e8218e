package com.melvaren.app.widget.textview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 圆形底的文本（头像字、圆形加号）：纯色背景画成圆，其他背景照常使用。
 */
public class CircleDrawableTextView extends AppCompatTextView {

    public CircleDrawableTextView(Context context) {
        this(context, null);
    }

    public CircleDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundDrawable(getBackground());
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (background instanceof ColorDrawable) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(((ColorDrawable) background).getColor());
            background = circle;
        }
        super.setBackgroundDrawable(background);
    }
}
