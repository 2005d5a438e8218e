/*
 * Converts between epoch seconds, Calendar, Date and formatted strings in the device's default
 * time zone, through Calendar.getInstance and SimpleDateFormat. Most int and long arguments are
 * seconds and are multiplied by 1000L before they reach Calendar or Date, which work in
 * milliseconds. The month helpers are the exception and return milliseconds. The day, week and
 * month helpers set Calendar fields to the first or last second of that span. Each parse or format
 * helper builds a new SimpleDateFormat per call.
 */
package com.melvaren.app.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 有关日期处理的Utils类
 */
public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * 获取指定时间那天的0时0分0秒的时间戳
     *
     * @param tsSeconds 指定时间的时间戳
     * @return 指定时间那天的0时0分0秒的时间戳
     */
    public static int getDayStartSeconds(int tsSeconds) {
        Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000L widens the value to long first; tsSeconds * 1000 in int would
        // overflow for any current timestamp.
        calendar.setTimeInMillis(tsSeconds * 1000L);
        setToDayStart(calendar);
        // Milliseconds are not cleared, but the input had none, so dividing by 1000 gives the
        // exact midnight.
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /**
     * 时间跨度的天数
     *
     * @param fromSeconds 跨度起点时间的秒数时间戳
     * @param toSeconds   跨度终点时间的秒数时间戳
     * @return 时间跨度的天数
     */
    public static int daysBetween(long fromSeconds, long toSeconds) {
        long between_days = (toSeconds - fromSeconds) / (24 * 60 * 60);
        // Rounds a positive span up to whole days: 90000 seconds is 1 day plus 3600, so it returns
        // 2, while exactly 86400 returns 1.
        return (toSeconds - fromSeconds) % (24 * 60 * 60) == 0 ? (int) between_days :
                (int) (between_days + 1);
    }

    /**
     * 从类似“12:23"格式的字符串转换成当天时间的时间戳数值
     *
     * @param timeValue 类似“12:23"格式的字符串
     * @return 当天时间的时间戳数值
     */
    public static int parseTimeToSeconds(String timeValue) {
        String[] split = timeValue.split(":");
        // Input without a colon gives 0. Text after the second field, such as the seconds in
        // "12:23:45", is ignored.
        if (split.length > 1) {

            int hour = 0;
            int minute = 0;
            try {
                hour = Integer.parseInt(split[0]);
                minute = Integer.parseInt(split[1]);
            } catch (NumberFormatException e) {
                // If the hour fails to parse, the minute is never read and 0 is returned. If only
                // the minute fails, the hour alone is counted.
                e.printStackTrace();
            }
            // Returns seconds since midnight, not an epoch timestamp: "12:23" gives (12*60+23)*60
            // = 44580.
            return (hour * 60 + minute) * 60;
        }
        return 0;
    }

    /**
     * 获取当前周的第一天的0时0分0秒时间戳
     *
     * @return 当前周的第一天的0时0分0秒时间戳
     */
    public static long getWeekStartSeconds() {
        Calendar calendar = Calendar.getInstance();
        int index = calendar.get(Calendar.DAY_OF_WEEK);
        int shift_secs = 0;
        // Weeks start on Monday. Calendar.MONDAY is 2, so Wednesday (4) shifts back 2 days and
        // Sunday (1) shifts back 6.
        if (index == Calendar.SUNDAY) {
            shift_secs = 6 * 24 * 3600;
        } else {
            shift_secs = (index - 2) * 24 * 3600;
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Today's midnight minus the shift, in whole seconds, gives Monday's midnight.
        return (calendar.getTimeInMillis() / 1000) - shift_secs;
    }

    /**
     * 通过两个时间戳得到两个时间的跨度
     *
     * @param fromSeconds 较小的时间戳（小时：分钟）
     * @param toSeconds   较大的时间时间戳
     * @return 时间跨度字符串
     */
    public static String formatDuration(int fromSeconds, int toSeconds) {

        // Leftover seconds are dropped: 5400 seconds is 90 minutes, which gives 1 hour and 30
        // minutes.
        int minutes = (toSeconds - fromSeconds) / 60;
        int hours = minutes / 60;
        minutes -= (hours * 60);
        return hours != 0 ? String.format(Locale.getDefault(), "%d小时%d分钟", hours, minutes)
                : String.format(Locale.getDefault(), "%d分钟", minutes);
    }

    /**
     * 根据时间戳获取指定格式的时间值
     *
     * @param tsSeconds 时间戳
     * @param pattern   日期格式
     * @return 指定格式的时间值
     */
    public static String formatTimestamp(int tsSeconds, String pattern) {
        return formatDateWithPattern(new Date((long) tsSeconds * 1000L), pattern);
    }

    /**
     * 将日期格式化成日期字符串(yyyy-MM-dd)
     *
     * @param timestamp 时间戳
     * @return 日期字符串
     */
    public static String formatDate(long timestamp) {
        // This overload takes seconds, unlike the Date overload.
        return formatDate(new Date(timestamp * 1000L));
    }

    /**
     * 将日期格式化成日期字符串(yyyy-MM-dd)
     *
     * @param date 日期
     * @return 日期字符串
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 根据指定格式将日期格式化成字符串
     *
     * @param date    指定日期
     * @param pattern 日期格式
     * @return 日期字符串
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 清除日期时分秒，设置为0
     *
     * @param calendar 指定日期时间
     */
    public static Calendar setToDayStart(Calendar calendar) {
        // Milliseconds keep their old value; getDayStartSeconds relies on its input having none.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * 根据日期额字符串和指定格式解析返回日期
     *
     * @param dateStr 日期字符串
     * @param pattern 日期格式
     * @return 日期
     */
    public static Date parseDate(String dateStr, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when dateStr does not match pattern.
        return date;
    }

    /**
     * 获取指定时间那天的23时59分59秒的时间戳
     *
     * @param tsSeconds 指定时间的时间戳
     * @return 指定时间那天的23时59分59秒的时间戳
     */
    public static int getDayEndSeconds(int tsSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tsSeconds * 1000L);

        setToDayEnd(calendar);
        // Gives 23:59:59 on the same day, with milliseconds still 0 as in getDayStartSeconds.
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /**
     * 把指定格式的日期转换成秒数
     *
     * @param timeStr 指定格式的日期
     * @param pattern 日期格式
     * @return 秒数
     */
    public static int parseToSeconds(String timeStr, String pattern) {
        Calendar pStart = Calendar.getInstance();
        // Uses the default locale, unlike the Locale.CHINA formatters, and returns 0 when parsing
        // fails.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        int secondsTs = 0;
        try {
            pStart.setTime(sdf.parse(timeStr));
            secondsTs = (int) (pStart.getTimeInMillis() / 1000);
        } catch (ParseException e) {
            Log.e(TAG, "时间转换失败");
        }
        return secondsTs;
    }

    /**
     * 获取本周开始时间（yyyy-MM-dd）
     *
     * @return 本周开始时间
     */
    public static String getWeekStartDate() {
        // getWeekStartSeconds returns seconds, which is what the long overload of formatDate
        // expects.
        return formatDate(getWeekStartSeconds());
    }

    /**
     * 根据日期返回指定格式的字符串
     *
     * @param date 日期
     * @return 日期字符串
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 设置某天最晚时间，即23时59分59秒
     *
     * @param calendar 日期
     * @return 某天最晚时间
     */
    public static Calendar setToDayEnd(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar;
    }

    /**
     * 根据日期得到本月结束时间的毫秒值
     *
     * @param calendar 日期
     * @return 本月结束时间的毫秒值
     */
    public static long getMonthEndMillis(Calendar calendar) {
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Changes the caller's calendar in place. lastDay comes from getActualMaximum, so February
        // in a leap year gives 29.
        calendar.set(Calendar.DAY_OF_MONTH, lastDay);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endData = calendar.getTime();
        return endData.getTime();
    }

    /**
     * 格式化xx:xx的时间
     *
     * @return xx:xx的时间
     */
    public static String formatHourMinute(int seconds) {
        // Inverse of parseTimeToSeconds: 44580 gives "12:23", and any remaining seconds are
        // dropped.
        int hour = seconds / 3600;
        int minute = (seconds - hour * 3600) / 60;
        return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
    }

    /**
     * 根据日期得到本月开始时间的毫秒值
     *
     * @param calendar 日期
     * @return 本月开始时间的毫秒值
     */
    public static long getMonthStartMillis(Calendar calendar) {
        int firstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        // Also changes the caller's calendar in place.
        calendar.set(Calendar.DAY_OF_MONTH, firstDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date startDate = calendar.getTime();
        return startDate.getTime();
    }

}
