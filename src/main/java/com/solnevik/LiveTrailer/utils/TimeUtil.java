package com.solnevik.LiveTrailer.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the room times, which are seconds (RoomInfo's live_date_* and the forecast group's day).
 */
public class TimeUtil {

    /**
     * 按 pattern 格式化秒数时间
     */
    public static String getTime(int time, String pattern) {
        return format(time, pattern);
    }

    /**
     * 日期标题：今天、明天，其余按 pattern 格式化
     */
    public static String isRecentDay(long time, String pattern) {
        String day = recentDay(time);
        if (day != null) {
            return day;
        }
        return format(time, pattern);
    }

    public static String isRecentDay(int time, String pattern) {
        return isRecentDay((long) time, pattern);
    }

    /**
     * Like isRecentDay, but keeps the part of the pattern after its first space, e.g. with
     * "M月d日 H:mm开播": "今天 20:00开播", "明天 9:30开播", else "5月3日 20:00开播".
     */
    public static String isRecentDayForAuthor(int time, String pattern) {
        String day = recentDay(time);
        if (day == null) {
            return format(time, pattern);
        }
        int space = pattern.indexOf(' ');
        if (space < 0) {
            return day;
        }
        return day + format(time, pattern.substring(space));
    }

    /**
     * "今天" or "明天" when the time falls on today's or tomorrow's date, otherwise null.
     */
    private static String recentDay(long time) {
        String day = format(time, "yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        if (day.equals(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime()))) {
            return "今天";
        }
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        if (day.equals(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime()))) {
            return "明天";
        }
        return null;
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000L));
    }
}
