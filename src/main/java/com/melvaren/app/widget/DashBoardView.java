package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvaren.app.R;

import java.util.Locale;

/**
 * 仪表盘：270度的浅灰底弧，经营指数（MainInfoPresenter 传来的 manageIndex）以深色字写在中间，
 * 按指数所在的数量级用强调色画进度弧。
 */
public class DashBoardView extends View {

    /** 仪表盘所在页面的接口。 */
    public interface Callback {
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private float targetValue;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DashBoardView(Context context) {
        this(context, null);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
    }

    public void setTargetValue(float value) {
        this.targetValue = value;
        invalidate();
    }

    /**
     * 进度：指数占它所在数量级上限（10、100、1000...）的比例。
     */
    float progress() {
        if (targetValue <= 0) {
            return 0f;
        }
        double scale = Math.pow(10, Math.ceil(Math.log10(targetValue + 1)));
        return (float) (targetValue / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        arcPaint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        arcPaint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress(), false, arcPaint);
        textPaint.setTextSize(size / 7f);
        canvas.drawText(String.format(Locale.CHINA, "%.2f", targetValue), getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
