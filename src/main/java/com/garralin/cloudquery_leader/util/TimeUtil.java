/*
 * Converts between millisecond timestamps and date strings with SimpleDateFormat, and computes the
 * start of the current day, week and month in the device time zone. Methods that build their own
 * formatter create a new one per call; the overloads that take an sdf use the caller's instance.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间戳（毫秒）与日期字符串互转
 */
public class TimeUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    //时间戳转 yyyy-MM-dd HH:mm:ss
    public static String stampToDate(long time) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared; output uses the device time zone.
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).format(new Date(time));
    }

    public static String stampToDate(String time) {
        // Null or unparsable text becomes 0, which formats as the epoch in the local zone, for
        // example 1970-01-01 08:00:00 at UTC+8.
        return stampToDate(StringUtil.getLong(time, 0L));
    }

    public static String stampToDate(long time, SimpleDateFormat sdf) {
        return sdf.format(new Date(time));
    }

    public static String stampToDate(String time, SimpleDateFormat sdf) {
        return stampToDate(StringUtil.getLong(time, 0L), sdf);
    }

    /**
     * Same as stampToDate(long, SimpleDateFormat) with the arguments in the other order.
     */
    public static String stampToDate(SimpleDateFormat sdf, long time) {
        return sdf.format(new Date(time));
    }

    //时间戳转 yyyy-MM-dd
    public static String stampToDateYear(String time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(StringUtil.getLong(time, 0L)));
    }

    //时间戳转照片 Exif 的时间格式
    public static String stampToNewDate(long time) {
        // Uses colons in the date part, as the Exif date-time layout does.
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String getDateToString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    //当天只显示时分，其余显示年月日
    public static String getDateToString2(long time) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Year and day of year must both match; day of year alone would treat the same date in
        // another year as today.
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return getDateToString(time, "HH:mm");
        }
        return getDateToString(time, "yyyy-MM-dd");
    }

    //yyyy-MM-dd HH:mm:ss 转时间戳
    public static long dateToStamp(String date) throws ParseException {
        // parse throws ParseException when the text does not match the pattern.
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(date).getTime();
    }

    public static long dateToStamp(SimpleDateFormat sdf, String date) throws ParseException {
        return sdf.parse(date).getTime();
    }

    /**
     * 按 sdf 解析成时间戳字符串，空值或解析不了时原样返回
     */
    public static String dateToStamp(String date, SimpleDateFormat sdf) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        try {
            // The result is the millisecond value as decimal text; on failure the input comes back
            // unchanged, so both outcomes are strings.
            return String.valueOf(sdf.parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    public static String dateToStampStr(String date, String pattern) throws ParseException {
        return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime());
    }

    //time 所在那天的零点，timeZone 为空时用本机时区
    public static long getStartTimeOfDay(long time, String timeZone) {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
        Calendar cal = TextUtils.isEmpty(timeZone) ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        cal.setTimeInMillis(time);
        // HOUR_OF_DAY rather than HOUR, so afternoon times also go back to midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    //今天零点
    public static Date getDayBegin() {
        // An empty zone selects the device time zone.
        return new Date(getStartTimeOfDay(System.currentTimeMillis(), ""));
    }

    //本周一零点
    public static Date getBeginDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDayBegin());
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, with Monday = 2; Sunday steps back 6
        // days and other days by MONDAY - dayOfWeek, so Thursday (5) moves -3 days to Monday. The
        // week therefore starts on Monday whatever the locale.
        int offset = dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek;
        cal.add(Calendar.DATE, offset);
        return cal.getTime();
    }

    //本月一号零点
    public static Date getBeginDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDayBegin());
        // Starting from today's midnight keeps the time at 00:00 when only the day of month
        // changes.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }
}
