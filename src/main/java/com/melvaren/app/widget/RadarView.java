package com.melvaren.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 经营指数五边形雷达图：中间是指数，五个顶点对应五项得分(0-1)，点某一边回调该边序号(0-4)。
 * startAnimation让得分从中心展开到位。
 */
public class RadarView extends View {

    public interface OnSideClickListener {
        void onSideClick(int clickSide);
    }

    private static final int SIDES = 5;

    private int index;
    private float[] values = new float[SIDES];
    private float animatedFraction = 1f;
    private OnSideClickListener onSideClickListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.LTGRAY);
        areaPaint.setColor(0x88FF8800);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#FF8800"));
    }

    public void setData(int index, float[] values) {
        this.index = index;
        this.values = values;
        invalidate();
    }

    public void setOnSideClickListener(OnSideClickListener listener) {
        this.onSideClickListener = listener;
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) * 0.4f;
    }

    /** 第i个顶点的角度，第0个在正上方，顺时针。 */
    private static double angle(int i) {
        return -Math.PI / 2 + 2 * Math.PI * i / SIDES;
    }

    /**
     * 点(x, y)所在的边：以中心为原点，落在哪两个相邻顶点之间就是哪条边，边i连接顶点i和i+1。
     */
    public int sideAt(float x, float y) {
        double a = Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f) - angle(0);
        while (a < 0) {
            a += 2 * Math.PI;
        }
        return (int) (a / (2 * Math.PI / SIDES)) % SIDES;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onSideClickListener != null) {
            onSideClickListener.onSideClick(sideAt(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        Path outline = new Path();
        Path area = new Path();
        for (int i = 0; i < SIDES; i++) {
            float ox = cx + (float) (r * Math.cos(angle(i)));
            float oy = cy + (float) (r * Math.sin(angle(i)));
            float v = (i < values.length ? values[i] : 0f) * animatedFraction;
            float ax = cx + (float) (r * v * Math.cos(angle(i)));
            float ay = cy + (float) (r * v * Math.sin(angle(i)));
            if (i == 0) {
                outline.moveTo(ox, oy);
                area.moveTo(ax, ay);
            } else {
                outline.lineTo(ox, oy);
                area.lineTo(ax, ay);
            }
            canvas.drawLine(cx, cy, ox, oy, linePaint);
        }
        outline.close();
        area.close();
        canvas.drawPath(outline, linePaint);
        canvas.drawPath(area, areaPaint);
        textPaint.setTextSize(r / 3f);
        canvas.drawText(String.valueOf(index), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
