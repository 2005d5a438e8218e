package com.melvaren.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * 单据筛选的时段对话框：开始、结束两个时间（24小时制），确定后回调当天的毫秒数。
 */
public class TimeRangeDialog extends Dialog implements View.OnClickListener {

    public interface OnChooseListener {
        /**
         * @param startTime 开始时间，当天的毫秒数
         * @param endTime   结束时间，当天的毫秒数
         */
        void onTimeRangeSelected(long startTime, long endTime);
    }

    private final TimePicker beginPicker;
    private final TimePicker endPicker;
    private final OnChooseListener listener;

    @SuppressWarnings("deprecation")
    public TimeRangeDialog(Context context, OnChooseListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        beginPicker = addPicker(layout, "开始时间");
        endPicker = addPicker(layout, "结束时间");
        endPicker.setCurrentHour(23);
        endPicker.setCurrentMinute(59);
        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(this);
        layout.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setTitle("选择时段");
    }

    @SuppressWarnings("deprecation")
    private static TimePicker addPicker(LinearLayout layout, String title) {
        TextView titleView = new TextView(layout.getContext());
        titleView.setText(title);
        layout.addView(titleView);
        TimePicker picker = new TimePicker(layout.getContext());
        picker.setIs24HourView(true);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(0);
        layout.addView(picker);
        return picker;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        long start = (beginPicker.getCurrentHour() * 60L + beginPicker.getCurrentMinute()) * 60000L;
        long end = (endPicker.getCurrentHour() * 60L + endPicker.getCurrentMinute()) * 60000L;
        dismiss();
        if (listener != null) {
            listener.onTimeRangeSelected(start, end);
        }
    }
}
