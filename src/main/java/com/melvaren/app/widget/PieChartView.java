package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图：按比例从12点方向顺时针画扇形，颜色按序号轮流取；点某个扇形回调它的序号。
 */
public class PieChartView extends View {

    public interface OnClickItemListener {
        void selectItem(int position);
    }

    private static final int[] COLORS = {0xFFFF8800, 0xFF4A90E2, 0xFF7ED321, 0xFFE86C6C,
            0xFF9B6DD6, 0xFF50C8C6, 0xFFF5C623, 0xFF8E8E93};

    private final List<Double> percents = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnClickItemListener onClickItemListener;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param data 各项比例（0-1）
     */
    public void setData(double[] data) {
        percents.clear();
        if (data != null) {
            for (double value : data) {
                percents.add(value);
            }
        }
        invalidate();
    }

    public List<Integer> getColorList() {
        List<Integer> colors = new ArrayList<>();
        for (int color : COLORS) {
            colors.add(color);
        }
        return colors;
    }

    public List<Double> getDataPercentList() {
        return new ArrayList<>(percents);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.onClickItemListener = listener;
    }

    /**
     * 点(x, y)所在扇形的序号，在圆外或没有数据为-1。
     */
    public int itemAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (Math.hypot(dx, dy) > Math.min(getWidth(), getHeight()) / 2f) {
            return -1;
        }
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (degrees < 0) {
            degrees += 360;
        }
        double total = 0;
        for (Double percent : percents) {
            total += percent;
        }
        double start = 0;
        for (int i = 0; i < percents.size(); i++) {
            double sweep = total > 0 ? percents.get(i) / total * 360 : 0;
            if (degrees >= start && degrees < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onClickItemListener != null) {
            int position = itemAt(event.getX(), event.getY());
            if (position >= 0) {
                onClickItemListener.selectItem(position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        double total = 0;
        for (Double percent : percents) {
            total += percent;
        }
        if (total <= 0) {
            return;
        }
        float start = -90f;
        for (int i = 0; i < percents.size(); i++) {
            float sweep = (float) (percents.get(i) / total * 360);
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
