package com.melvaren.app.widget.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 营业时段选择：底部弹出的开始、结束两个时间选择器（24小时制），确定后回调。
 */
public class TimeRangePicker implements View.OnClickListener {

    /**
     * 时段回调：后四个参数依次为开始时、开始分、结束时、结束分，前两个为开始时、开始分。
     */
    public interface Callback {
        void onTimeSet(int beginHour, int beginMin, int startHour, int startMin, int endHour, int endMin);
    }

    /**
     * 时段回调：前两个参数为开始、结束时间（当天的毫秒数），后四个依次为开始时、开始分、结束时、结束分。
     */
    public interface OnTimeSelectListener {
        void onTimeSelected(int beginMillis, int endMillis, int beginHour, int beginMin, int endHour, int endMin);
    }

    private final PopupWindow popupWindow;
    private final TimePicker beginPicker;
    private final TimePicker endPicker;
    private Callback callback;
    private OnTimeSelectListener onTimeSelectListener;

    public TimeRangePicker(Context context, Callback callback) {
        this(context);
        this.callback = callback;
    }

    public TimeRangePicker(Context context, OnTimeSelectListener listener) {
        this(context);
        this.onTimeSelectListener = listener;
    }

    private TimeRangePicker(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        beginPicker = addPicker(layout, "开始时间");
        endPicker = addPicker(layout, "结束时间");
        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(this);
        layout.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TimePicker addPicker(LinearLayout layout, String title) {
        TextView titleView = new TextView(layout.getContext());
        titleView.setText(title);
        layout.addView(titleView);
        TimePicker picker = new TimePicker(layout.getContext());
        picker.setIs24HourView(true);
        layout.addView(picker);
        return picker;
    }

    /**
     * 预置时段（毫秒时间戳，取其中的时、分）。
     */
    public void setTime(long beginMillis, long endMillis) {
        setPicker(beginPicker, beginMillis);
        setPicker(endPicker, endMillis);
    }

    @SuppressWarnings("deprecation")
    private static void setPicker(TimePicker picker, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        int beginHour = beginPicker.getCurrentHour();
        int beginMin = beginPicker.getCurrentMinute();
        int endHour = endPicker.getCurrentHour();
        int endMin = endPicker.getCurrentMinute();
        popupWindow.dismiss();
        if (callback != null) {
            callback.onTimeSet(beginHour, beginMin, beginHour, beginMin, endHour, endMin);
        }
        if (onTimeSelectListener != null) {
            onTimeSelectListener.onTimeSelected((beginHour * 60 + beginMin) * 60000, (endHour * 60 + endMin) * 60000,
                    beginHour, beginMin, endHour, endMin);
        }
    }
}
