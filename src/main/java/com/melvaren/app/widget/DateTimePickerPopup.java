/*
 * Shows a popup at the bottom of the screen with a date picker and a 24-hour time picker, and
 * reports the chosen moment to a listener. A show call loads a Calendar into both pickers, sets up
 * the popup and rebinds the buttons, then opens the window if it is not already showing. The
 * confirm button goes to onClick, which builds a Calendar from the pickers, passes it and its
 * fields to the listener and dismisses; the cancel button only dismisses.
 */
package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvaren.app.ui.res.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择控件弹窗。
 *
 */
public class DateTimePickerPopup implements View.OnClickListener {

    private final View contentView;//整个View
    private final TextView confirmView;//确定按钮
    private final TextView cancelView;//取消按钮
    private final TextView titleView;//标题
    private DatePicker datePicker;
    private TimePicker timePicker;
    private PopupWindow popupWindow;

    private OnDateTimeSelectListener listener;

    /**
     * Inflating with a null parent drops the layout root's own size params, so the popup's full
     * width and wrap-content height apply.
     */
    public DateTimePickerPopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.widget_date_time_picker, null);
        datePicker = (DatePicker) contentView.findViewById(R.id.date_picker_dp);
        timePicker = (TimePicker) contentView.findViewById(R.id.time_picker_tp);
        confirmView = (TextView) contentView.findViewById(R.id.date_picker_ok_tv);
        titleView = (TextView) contentView.findViewById(R.id.date_time_title_tv);
        cancelView = (TextView) contentView.findViewById(R.id.return_date_time_tv);


        timePicker.setIs24HourView(true);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private void bindListeners() {
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Months pass to DatePicker unchanged because Calendar.MONTH and DatePicker both use 0 for
     * January; with a null change listener, picker edits are only read when confirm is pressed.
     */
    private void initPicker(Calendar calendar) {
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        popupWindow.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(colorDrawable);

        // Runs on every show; setOnClickListener replaces the earlier listener, so each button
        // keeps exactly one handler.
        bindListeners();
    }


    /**
     * 设置时间是否可见。
     *
     * @param visibility 可见性。
     */
    public void setTimeVisible(int visibility) {
        // Only GONE hides the time picker; any other value, INVISIBLE included, makes it visible.
        if (visibility == View.GONE) {
            timePicker.setVisibility(View.GONE);
        } else {
            timePicker.setVisibility(View.VISIBLE);
        }
    }

    public void showAt(View parent, Calendar calendar) {
        // A null calendar falls back to the current time; the pickers reload even while the popup
        // is open, so a second call updates the open window in place.
        initPicker((calendar == null) ? Calendar.getInstance() : calendar);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Unlike showAt there is no null fallback here; the date is put into a new Calendar in the
     * default time zone before delegating.
     */
    public void showAtDate(View parent, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        showAt(parent, calendar);
    }

    public void setListener(OnDateTimeSelectListener listener) {
        this.listener = listener;
    }


    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        // Null or empty titles are ignored, and the title view keeps its current text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }


    /**
     * 设置时间
     *
     * @param calendar 时间
     */
    public void setDateTime(Calendar calendar) {
        // Loads the pickers like initPicker but leaves the popup and listeners alone.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * 设置取消按钮是否可见。
     *
     * @param visible true：可见，false：不可见
     */
    public void setCancelVisible(boolean visible) {
        if (visible) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int dayOfMonth = datePicker.getDayOfMonth();

        int hourOfDay = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        // getInstance starts at the current time and set() overwrites only year through minute, so
        // seconds and milliseconds are those of the click; that second is the listener's last
        // argument.
        Calendar calendar = Calendar.getInstance();

        calendar.set(year, month, dayOfMonth, hourOfDay, minute);
        if (listener != null) {
            // Fields pass raw: month stays 0-based (March is 2) and hour is 0–23 from the 24-hour
            // picker.
            listener.onDateTimeSet(calendar, year, month, dayOfMonth, hourOfDay, minute, calendar.get(Calendar.SECOND));
        }
        // Dismisses whether or not a listener is set.
        popupWindow.dismiss();

    }


    public interface OnDateTimeSelectListener {

        void onDateTimeSet(Calendar calendar, int year, int month, int dayOfMonth, int hourOfDay, int minute, int second);
    }
}
