package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮：中间一行是当前条目，上下拖动滚动，松手停在最近的条目；点上下的条目滚到该条目。
 * 停下时回调当前条目。
 */
public class WheelView extends View {

    public interface OnWheelStopListener {
        void onWheelStopped(int position, String item);
    }

    public static final int VISIBLE_ITEMS = 5;

    private final int itemHeight;
    private String[] items = new String[0];
    private int current;
    private float offset;
    private float downY;
    private float lastY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private OnWheelStopListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
    }

    public void setOnWheelStopListener(OnWheelStopListener listener) {
        this.listener = listener;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 换条目，回到第一项。
     */
    public void setItems(String[] newItems) {
        items = newItems == null ? new String[0] : newItems;
        current = 0;
        offset = 0;
        invalidate();
    }

    public int getItemCount() {
        return items.length;
    }

    public String getItem(int position) {
        return items[position];
    }

    public int getCurrent() {
        return current;
    }

    /**
     * 转到position（超出范围取首尾），不回调。
     */
    public void setCurrent(int position) {
        if (items.length == 0) {
            return;
        }
        current = Math.max(0, Math.min(items.length - 1, position));
        offset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down moves to earlier items.
                while (offset > itemHeight / 2f && current > 0) {
                    current--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && current < items.length - 1) {
                    current++;
                    offset += itemHeight;
                }
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
                    // A tap picks the row under the finger.
                    int rows = (int) Math.floor((event.getY() - getHeight() / 2f + itemHeight / 2f) / itemHeight);
                    current = Math.max(0, Math.min(items.length - 1, current + rows));
                }
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onWheelStopped(current, items[current]);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = current + i;
            if (index < 0 || index >= items.length) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(items[index], getWidth() / 2f, centerY + i * itemHeight + offset + baseline, textPaint);
        }
    }
}
