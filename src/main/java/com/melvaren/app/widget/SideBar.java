package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：竖排A-Z和#，按下或滑到某个字母时回调它的序号（同一字母只回调一次）。
 */
public class SideBar extends View {

    /**
     * 字母触摸回调，参数是字母在{@link #getSlideBarItemList()}中的序号。页面实现其中用到的一个。
     */
    public interface OnSideBarTouchListener {
        default void onTouchLetterChanged(int position) {
        }

        default void scrollToSection(int section) {
        }
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final List<Object> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSideBarTouchListener listener;
    private int touchedIndex = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String letter : LETTERS) {
            items.add(letter);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public List<Object> getSlideBarItemList() {
        return items;
    }

    public void setOnTouchChangedListener(OnSideBarTouchListener listener) {
        this.listener = listener;
    }

    /**
     * 纵坐标对应的字母序号，超出上下边界的取第一个、最后一个。
     */
    public int indexAt(float y) {
        if (getHeight() <= 0) {
            return -1;
        }
        int index = (int) (y / getHeight() * items.size());
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = indexAt(event.getY());
                if (index >= 0 && index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchLetterChanged(index);
                        listener.scrollToSection(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float cellHeight = getHeight() / (float) items.size();
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#FF8800") : Color.GRAY);
            canvas.drawText(String.valueOf(items.get(i)), getWidth() / 2f, cellHeight * i + cellHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }
}
