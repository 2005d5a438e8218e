package com.melvaren.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 自定义日期区间对话框：开始日期、结束日期两个日期选择器，确定后回调区间。
 * 开始时间为开始日期0点，结束时间为结束日期23:59:59，单位毫秒。结束早于开始时两者对调。
 */
public class DateFilterDialog extends Dialog implements View.OnClickListener {

    /**
     * 区间回调。各页面实现其中用到的一个。
     */
    public interface DatePickerListener {
        /** 毫秒区间。 */
        default void onDateRangeSelected(long startDate, long endDate) {
        }

        /** 毫秒区间。 */
        default void onDateSet(long startTime, long endTime) {
        }

        /** 年、月(1-12)、日。 */
        default void onAmountRangeSelected(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        }
    }

    private final DatePicker startPicker;
    private final DatePicker endPicker;
    private final DatePickerListener listener;

    public DateFilterDialog(Context context, DatePickerListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView startTitle = new TextView(context);
        startTitle.setText("开始日期");
        layout.addView(startTitle);
        startPicker = new DatePicker(context);
        layout.addView(startPicker);
        TextView endTitle = new TextView(context);
        endTitle.setText("结束日期");
        layout.addView(endTitle);
        endPicker = new DatePicker(context);
        layout.addView(endPicker);
        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(this);
        layout.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setTitle("选择日期");
    }

    /**
     * 预置区间（毫秒）。
     */
    public void setDateRange(long startMillis, long endMillis) {
        setPicker(startPicker, startMillis);
        setPicker(endPicker, endMillis);
    }

    private static void setPicker(DatePicker picker, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 在页面上显示。
     */
    public void showIn(View rootView) {
        show();
    }

    @Override
    public void onClick(View v) {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
        if (end.before(start)) {
            Calendar swap = start;
            start = end;
            end = swap;
        }
        long startMillis = start.getTimeInMillis();
        long endMillis = end.getTimeInMillis() + 24L * 3600 * 1000 - 1000;
        dismiss();
        if (listener != null) {
            listener.onDateRangeSelected(startMillis, endMillis);
            listener.onDateSet(startMillis, endMillis);
            listener.onAmountRangeSelected(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                    end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH));
        }
    }
}
