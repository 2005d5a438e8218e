package com.melvaren.app.ui.analysis.fragment;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.analysis.AnalysisBean;

/**
 * 分析页的直方图: 每天一根柱, 高度为金额, 柱上标金额, 柱下标日期(MM-dd)
 */
public class AnalysisHistogramFragment extends Fragment {

    private static final String ARG_BEAN = "extra.analysisBean";

    public static AnalysisHistogramFragment newInstance(AnalysisBean bean) {
        AnalysisHistogramFragment fragment = new AnalysisHistogramFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalysisBean bean = getArguments() == null ? null : (AnalysisBean) getArguments().getSerializable(ARG_BEAN);
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(new HistogramView(getContext(), bean), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return scrollView;
    }

    static class HistogramView extends View {

        private final AnalysisBean.Item[] items;
        private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        HistogramView(Context context, AnalysisBean bean) {
            super(context);
            items = bean == null || bean.getItems() == null ? new AnalysisBean.Item[0] : bean.getItems();
            density = context.getResources().getDisplayMetrics().density;
            barPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            textPaint.setColor(ContextCompat.getColor(context, R.color.font_main));
            textPaint.setTextSize(10 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        private float slotWidth() {
            return 48 * density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = Math.max((int) (items.length * slotWidth()), getResources().getDisplayMetrics().widthPixels);
            setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (items.length == 0) {
                return;
            }
            double max = 0;
            for (AnalysisBean.Item item : items) {
                max = Math.max(max, item.getAmount());
            }
            float textHeight = textPaint.getTextSize() * 1.5f;
            float chartTop = textHeight;
            float chartBottom = getHeight() - textHeight;
            float chartHeight = Math.max(0, chartBottom - chartTop);
            float slot = slotWidth();
            float barWidth = slot / 2;
            for (int i = 0; i < items.length; i++) {
                AnalysisBean.Item item = items[i];
                float centerX = slot * i + slot / 2;
                float barHeight = max <= 0 ? 0 : (float) (Math.max(0, item.getAmount()) / max * chartHeight);
                canvas.drawRect(centerX - barWidth / 2, chartBottom - barHeight, centerX + barWidth / 2, chartBottom, barPaint);
                canvas.drawText(MoneyUtils.formatMoney(item.getAmount()), centerX, chartBottom - barHeight - textHeight / 4, textPaint);
                String date = item.getDate();
                // yyyy-MM-dd 只显示月日
                canvas.drawText(date != null && date.length() > 5 ? date.substring(5) : String.valueOf(date),
                        centerX, getHeight() - textHeight / 4, textPaint);
            }
        }
    }
}
