/*
 * Static helpers that convert between date strings, Date objects and epoch milliseconds, shift
 * dates by calendar fields, and build boundary strings for days, weeks, months, half-years and
 * years, all in the default time zone and locale. String inputs to most methods go through
 * parseDate, which tries the patterns list in order and falls back to the current time, so
 * unparseable text quietly means "now" rather than null. Results are printed with a new
 * SimpleDateFormat built on each call, so no formatter instance is shared. The relative-time
 * methods read Android string resources through a Context, and getStartTime and getEndTime share
 * period codes 1 to 8 so a caller can get both ends of one range.
 */
package com.alvivia.edu345.os.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alvivia.edu345.os.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); isCloseEnough treats two times less
     * than this apart as close.
     */
    private static final long INTERVAL_IN_MILLISECONDS = 5 * 60 * 1000;
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * The ":00" is literal text, so formatting prints whole hours: a 10:47 time prints its hour as
     * 10:00.
     */
    public static final String YYYY_MM_DD_HH = "yyyy-MM-dd HH:00";
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String YYYY_MM_DD_HH_MM_SS_MS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String TIME = "HH:mm:ss";
    public static final String EN_TIME = "HH:mm";
    public static final String CHINA_DATE = "yyyy年MM月dd日";
    public static final String CHINA_TIME = "HH时mm分";
    /**
     * Digits, spaces and colons are not pattern letters, so these three patterns print the date
     * followed by a fixed time of day; getCurDayToEight parses the 08:00:00 one back into millis.
     */
    private static final String YYYY_MM_DD_START = "yyyy-MM-dd 00:00:00";
    private static final String YYYY_MM_DD_END = "yyyy-MM-dd 23:59:59";
    private static final String YYYY_MM_DD_8T = "yyyy-MM-dd 08:00:00";
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    /**
     * Indexed 0 to 6 starting from Sunday, which matches Calendar.DAY_OF_WEEK minus one;
     * getLunarWeek looks names up by these indices.
     */
    public static final String[] weekDate = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * parseDate tries these in insertion order and the first that parses wins, so longer patterns
     * must stay ahead of their shorter prefixes: DateFormat.parse(String) need not consume the
     * whole text, so with yyyy-MM-dd first a full date-time string would parse as midnight.
     */
    private static final List<String> patterns = new ArrayList<>();

    static {
        patterns.add("yyyy-MM-dd HH:mm:ss");
        patterns.add("yyyy-MM-dd HH:mm:ss.sss");
        patterns.add("yyyy-MM-dd HH:mm");
        patterns.add("yyyy-MM-dd");
        patterns.add("yyyy-MM-dd HH:00");
        patterns.add("yyyyMMddHHmmss");
        patterns.add("yyyy年MM月dd日 HH时mm分");
        patterns.add("yyyy年MM月dd日");
    }

    /**
     * The locale only picks the calendar type; the instant returned is the current time either
     * way.
     */
    public static long getTime() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        return c.getTimeInMillis();
    }

    /**
     * Formats epoch millis as yyyy-MM-dd HH:mm in the default time zone; seconds are dropped.
     */
    public static String parseLongToDate(long time) {
        return formatDate(new Date(time), YYYY_MM_DD_HH_MM);
    }

    /**
     * Null or unparseable text yields the current time through parseDate, not an exception.
     */
    public static long getTime(String date) {
        Date d = DateUtils.parseDate(date);
        return d.getTime();
    }

    /**
     * Negative day counts go back; Calendar.add carries across month and year ends, and the time
     * of day is dropped from the result.
     */
    public static String addDay(String date, int day) {
        Date d = DateUtils.parseDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DAY_OF_YEAR, day);
        return formatDate(calendar.getTime(), YYYY_MM_DD);
    }

    /**
     * Day of the month, 1 to 31, of the parsed date.
     */
    public static int getMonthOfDay(String date) {
        Date d = DateUtils.parseDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Output keeps minute precision, so any seconds in the input are lost.
     */
    public static String addMinute(String date, int minute) {
        Date d = DateUtils.parseDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.MINUTE, minute);
        return formatDate(calendar.getTime(), YYYY_MM_DD_HH_MM);
    }

    /**
     * field is a java.util.Calendar field constant such as Calendar.HOUR_OF_DAY; the result always
     * carries seconds.
     */
    public static String add(String date, int field, int value) {
        Date d = DateUtils.parseDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(field, value);
        return formatDate(calendar.getTime(), YYYY_MM_DD_HH_MM_SS);
    }

    public static Date parseDate(String date) {
        Date date1;
        // Each attempt builds its own formatter; any failure, including the NullPointerException a
        // null string raises inside parse, just moves on to the next pattern.
        for (String pattern : patterns) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                date1 = dateFormat.parse(date);
            } catch (ParseException e) {
                continue;
            } catch (Exception e) {
                continue;
            }
            return date1;
        }
        // No pattern matched: the current time is returned instead of null, so callers never get a
        // null Date but cannot tell bad text from "now".
        date1 = new Date();
        return date1;
    }

    /**
     * Reparses text from any pattern in the list and prints it in the given one, e.g. a yyyy-MM-dd
     * HH:mm:ss string with EN_TIME gives just its HH:mm part; empty or null input gives null
     * rather than the current time.
     */
    public static String formatDate(String date, String pattern) {
        String s;
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(date)) {
            s = null;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            Date d = DateUtils.parseDate(date);
            s = dateFormat.format(d);
        }
        return s;
    }

    /**
     * Formats in the default time zone; an invalid pattern makes the SimpleDateFormat constructor
     * throw IllegalArgumentException.
     */
    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    /**
     * Builds "mm:ss" from end minus start minus interval_time, all in milliseconds: start 0, end
     * 125000 and interval_time 5000 give 120 s, printed "02:00". Minutes are not wrapped into
     * hours, so 3725 s prints "62:05".
     */
    public static String setDate(long start, long end, long interval_time) {
        StringBuffer sb = new StringBuffer();
        // Integer division drops leftover milliseconds before the split into minutes and seconds.
        long seconds = (end - start - interval_time) / 1000;
        long secs = seconds % 60;
        long minutes = seconds / 60;
        if (minutes < 10)
            sb.append("0").append(minutes);
        else
            sb.append(minutes);
        sb.append(":");
        if (secs < 10)
            sb.append("0").append(secs);
        else
            sb.append(secs);
        return sb.toString();
    }

    /**
     * dateFormat and formatToSortDate split this string on " ", "-" and ":" to get the current
     * fields.
     */
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * getWeeks uses this with yyyy-MM-dd for today's date.
     */
    public static String getCurDate(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Cuts an ISO-style timestamp down to "yyyy-MM-dd HH:mm:ss" text by string edits, not parsing:
     * "…T10:20:30.123+08:00" loses the "T", then everything from "+", then everything from ".".
     * Empty or null input gives "", whereas formatDate(String, String) gives null.
     */
    public static String formatDateStr(String date) {
        String s;
        if (TextUtils.isEmpty(date)) {
            s = "";
        } else {
            // replace swaps every "T" in the text, not only the date-time separator.
            s = date.replace("T", " ");
            int index = s.indexOf("+");
            if (index > -1) {
                s = s.substring(0, index);
            }
            // Runs after the "+" cut, so a fraction is removed whether or not an offset followed
            // it.
            index = s.indexOf(".");
            if (index > -1) {
                s = s.substring(0, index);
            }
        }
        return s;
    }

    /**
     * 把原来的日期转换成　几分钟／小时／天／月／年接前
     */
    public static String dateFormat(Context context, String datetime) {
        // Relative text for datetime from the string resources before_year, before_month,
        // before_day, yesterday, before_hour and before_mill, with the numbers passed as format
        // arguments; empty or null input returns null.
        String s;
        if (TextUtils.isEmpty(datetime)) {
            s = null;
        } else {
            // Round-trips the current time through text so both moments split into the same year,
            // month, day, hour and minute fields.
            String cdate = formatDate(getCurrentTime(), YYYY_MM_DD_HH_MM_SS);
            String[] c_dt = cdate.split(" ");
            String[] cur_date = c_dt[0].split("-");
            String[] cur_time = c_dt[1].split(":");
            int year = Integer.parseInt(cur_date[0]);
            int month = Integer.parseInt(cur_date[1]);
            int day = Integer.parseInt(cur_date[2]);
            int hour = Integer.parseInt(cur_time[0]);
            // mil and omil hold the minute field (index 1 of HH:mm:ss); seconds take no part in
            // the comparison.
            int mil = Integer.parseInt(cur_time[1]);

            // Unparseable datetime becomes the current time inside formatDate and so falls into
            // the smallest-unit branch.
            String odate = DateUtils.formatDate(datetime, YYYY_MM_DD_HH_MM_SS);
            String[] o_dt = odate.split(" ");
            String[] o_date = o_dt[0].split("-");
            String[] o_time = o_dt[1].split(":");
            int oyear = Integer.parseInt(o_date[0]);
            int omonth = Integer.parseInt(o_date[1]);
            int oday = Integer.parseInt(o_date[2]);
            int ohour = Integer.parseInt(o_time[0]);
            int omil = Integer.parseInt(o_time[1]);
            Resources res = context.getResources();
            // Checks run from the coarsest field down and the first true one wins; each looks at
            // one field only, so an earlier calendar year always picks before_year whatever the
            // gap in hours.
            if (year > oyear) {
                s = res.getString(R.string.before_year, oyear, omonth, oday);
            } else if (month > omonth) {
                s = res.getString(R.string.before_month, omonth, oday, ohour);
            } else if ((day - oday) > 1) {
                s = res.getString(R.string.before_day, oday, ohour, omil);
            } else if ((day - oday) == 1) {
                s = res.getString(R.string.yesterday, ohour, omil);
            } else if (hour > ohour) {
                if ((hour - ohour) > 1) {
                    // The condition is the same as mil < omil.
                    if ((mil != omil) && (mil <= omil)) {
                        s = res.getString(R.string.before_hour, (hour - ohour) - 1);
                    } else {
                        s = res.getString(R.string.before_hour, hour - ohour);
                    }
                } else {
                    // One-hour gap: m counts minutes across the hour boundary, so 10:05 against
                    // 09:50 gives 5 + 60 - 50 = 15 minutes, while 10:50 against 09:50 gives 60,
                    // which m / 60 == 1 reports as one hour.
                    int m = (mil + 60 - omil);
                    if (m / 60 == 1) {
                        s = res.getString(R.string.before_hour, 1);
                    } else {
                        s = res.getString(R.string.before_mill, m == 0 ? 1 : m);
                    }
                }
            } else {
                // Same hour: the minute difference, with 0 shown as 1 so the text never says zero
                // minutes.
                s = res.getString(R.string.before_mill, mil - omil == 0 ? 1 : (mil - omil));
            }
        }
        return s;
    }

    /**
     * Keeps the text before the first space with no parsing, so a "yyyy-MM-dd HH:mm" value keeps
     * only its yyyy-MM-dd part; text starting with a space comes back unchanged and empty or null
     * gives null.
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            date = null;
        } else {
            if (date.indexOf(" ") > 0) {
                date = date.split(" ")[0];
            }
        }
        return date;
    }

    /**
     * 把原来的日期转换成　几分钟／小时／天／月／年接前
     *
     * 做去年以前的返回时间轴
     */
    public static String formatToSortDate(Context context, String datetime) {
        // Same field comparison as dateFormat(Context, String), except anything older than
        // yesterday returns a date string instead of a relative resource text.
        String s;
        if (TextUtils.isEmpty(datetime)) {
            s = null;
        } else {
            String cdate = formatDate(getCurrentTime(), YYYY_MM_DD_HH_MM_SS);
            String[] c_dt = cdate.split(" ");
            String[] cur_date = c_dt[0].split("-");
            String[] cur_time = c_dt[1].split(":");
            int year = Integer.parseInt(cur_date[0]);
            int month = Integer.parseInt(cur_date[1]);
            int day = Integer.parseInt(cur_date[2]);
            int hour = Integer.parseInt(cur_time[0]);
            int mil = Integer.parseInt(cur_time[1]);

            String odate = DateUtils.formatDate(datetime, YYYY_MM_DD_HH_MM_SS);
            String[] o_dt = odate.split(" ");
            String[] o_date = o_dt[0].split("-");
            String[] o_time = o_dt[1].split(":");
            int oyear = Integer.parseInt(o_date[0]);
            int omonth = Integer.parseInt(o_date[1]);
            int oday = Integer.parseInt(o_date[2]);
            int ohour = Integer.parseInt(o_time[0]);
            int omil = Integer.parseInt(o_time[1]);
            Resources res = context.getResources();
            if (year > oyear) {
                // This is the caller's own text cut at its first space, not a reformatted value,
                // so it keeps whatever pattern datetime used.
                s = DateUtils.formatDate(datetime);
            } else if (month > omonth) {
                s = DateUtils.formatDate(datetime);
            } else if ((day - oday) > 1) {
                s = DateUtils.formatDate(datetime);
            } else if ((day - oday) == 1) {
                s = res.getString(R.string.yesterday, ohour, omil);
            } else if (hour > ohour) {
                if ((hour - ohour) > 1) {
                    if ((mil != omil) && (mil <= omil)) {
                        s = res.getString(R.string.before_hour, (hour - ohour) - 1);
                    } else {
                        s = res.getString(R.string.before_hour, hour - ohour);
                    }
                } else {
                    int m = (mil + 60 - omil);
                    if (m / 60 == 1) {
                        s = res.getString(R.string.before_hour, 1);
                    } else {
                        s = res.getString(R.string.before_mill, m == 0 ? 1 : m);
                    }
                }
            } else {
                s = res.getString(R.string.before_mill, mil - omil == 0 ? 1 : (mil - omil));
            }
        }
        return s;
    }

    /**
     * Single-pattern parse: only text that starts in yyyy-MM-dd HH:mm form gives a Date; empty
     * input or a ParseException gives null, unlike parseDate, which falls back to now.
     */
    public static Date dateFormat(String date) {
        Date date1 = null;
        if (!StringHelper.isEmpty(date)) {
            SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_HH_MM, Locale.getDefault());
            try {
                date1 = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date1;
    }

    /**
     * Returns time unchanged when isShowTime is true or date has the same DAY_OF_YEAR as today
     * (the year is not compared for this); otherwise the label becomes "M月d日" for this year or
     * "y年M月" for another year. Empty date or time gives "".
     */
    public static String getShortDate(String date, String time, boolean isShowTime) {
        if (StringHelper.isEmpty(date) || StringHelper.isEmpty(time)) {
            time = "";
        } else {
            if (!isShowTime) {
                Calendar calendar = Calendar.getInstance();
                Calendar nCalendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);
                nCalendar.setTime(parseDate(date));
                int nDay = nCalendar.get(Calendar.DAY_OF_YEAR);
                int nYear = nCalendar.get(Calendar.YEAR);
                if (day != nDay) {
                    if (year == nYear) {
                        time = DateUtils.formatDate(date, "M月d日");
                    } else {
                        time = DateUtils.formatDate(date, "y年M月");
                    }
                }
            }
        }
        return time;
    }

    /**
     * Prints today's date with the literal time 08:00:00, then parseDate reads it back with its
     * first pattern, giving today at eight in local time as epoch millis.
     */
    public static long getCurDayToEight() {
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_8T, Locale.getDefault());
        String dateStr = format.format(new Date());
        Date d = parseDate(dateStr);
        return d.getTime();
    }

    /**
     * 获取当天开始时间
     */
    public static String getCurrentDayStartTime() {
        // The time part is literal text in the pattern, so the string ends in 00:00:00 whatever
        // the clock reads.
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * 获取当天结束时间
     */
    public static String getCurrentDayEndTime() {
        // Same approach with a literal 23:59:59; no milliseconds are expressed.
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(new Date());
    }

    public static String getCurrentDay() {
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD, Locale.getDefault());
        return format.format(new Date());
    }

    public static String getCurrentDateTime() {
        // Only the current clock time as HH:mm:ss, without the date.
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * 获取前一天开始时间
     */
    public static String getPrevDayStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves back one day across month and year starts.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取前一天结束时间
     */
    public static String getPrevDayEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取后一天开始时间
     */
    public static String getNextDayStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Same as the previous-day methods but one day forward.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取后一天结束时间
     */
    public static String getNextDayEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取当前一周的开始时间
     */
    public static String getCurWeekStartDate() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday up to 7 for Saturday, so adding 1 - date lands on this
        // week's Sunday: on a Wednesday (4) that is 3 days back. Weeks here run Sunday to Saturday
        // whatever the locale's first day is.
        int date = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_YEAR, 1 - date);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取当前一周的结束时间
     */
    public static String getCurWeekEndDate() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DAY_OF_WEEK);
        // 7 - date moves forward to Saturday: a Wednesday (4) goes 3 days ahead and a Saturday
        // stays put.
        calendar.add(Calendar.DAY_OF_YEAR, 7 - date);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    public static String getPrevWeekStartDate() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DAY_OF_WEEK);
        // This week's Sunday minus 7 days; on a Wednesday (4) that is 10 days back.
        calendar.add(Calendar.DAY_OF_YEAR, 1 - date - 7);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取上周结束时间
     */
    public static String getPrevWeekEndDate() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DAY_OF_WEEK);
        // Going back date days from any weekday lands on the Saturday just before this week's
        // Sunday; on a Wednesday (4) that is 4 days back.
        calendar.add(Calendar.DAY_OF_YEAR, -date);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取当月开始时间
     */
    public static String getCurMonthStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Only the day moves to 1; the time is replaced by the literal 00:00:00 when printed.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取当月结束时间
     */
    public static String getCurMonthEndDate() {
        Calendar calendar = Calendar.getInstance();
        // Moving to day 1 before adding a month keeps the add from clamping, as it would from the
        // 31st into a shorter month; the first of next month minus one day is then this month's
        // last day, whether 28 or 31.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取特定月最后一天
     */
    public static String getSpeciallyMonthEnd(String date) {
        // Unparseable text falls back to the current month through parseDate.
        Date d = parseDate(date);
        return getSpeciallyMonthEnd(d);
    }

    /**
     * Last day of date's month as yyyy-MM-dd, by the same first-of-next-month minus one day steps
     * as getCurMonthEndDate.
     */
    public static String getSpeciallyMonthEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取特定月最后一天的结束时间
     */
    public static String getSpeciallyMonthEndTime(String date) {
        Date d = parseDate(date);
        return getSpeciallyMonthEndTime(d);
    }

    /**
     * Same steps as getSpeciallyMonthEnd(Date), printed with the literal 23:59:59.
     */
    public static String getSpeciallyMonthEndTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取特定月第一天
     */
    public static String getSpeciallyMonthStart(String data) {
        Date d = parseDate(data);
        return getSpeciallyMonthStart(d);
    }

    /**
     * Only the day is set, so year and month come from date.
     */
    public static String getSpeciallyMonthStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取特定月第一天的开始时间
     */
    public static String getSpeciallyMonthStartTime(String data) {
        Date d = parseDate(data);
        return getSpeciallyMonthStartTime(d);
    }

    public static String getSpeciallyMonthStartTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取上个月开始时间
     */
    public static String getPrevMonthStartDate() {
        Calendar calendar = Calendar.getInstance();
        // First of this month, then one month back; January goes to December of the previous year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取上个月结束时间
     */
    public static String getPrevMonthEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The first of this month minus one day is the last day of the previous month, whatever
        // its length.
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取下个月开始时间
     */
    public static String getNextMonthStartDate() {
        Calendar calendar = Calendar.getInstance();
        // December rolls over into January of the next year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取当前年开始时间
     */
    public static String getCurYearStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months count from 0, so 0 with day 1 is the first of January this year.
        calendar.set(Calendar.MONTH, 0);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取当前年结束时间
     */
    public static String getCurYearEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        // The first of next year minus one day is the last day of this year.
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取前一年开始时间
     */
    public static String getPrevYearStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        // The first of January one year back.
        calendar.add(Calendar.YEAR, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_START, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * 获取前一年结束时间
     */
    public static String getPrevYearEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, 0);
        // The first of January minus one day is the last day of the previous year.
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat(YYYY_MM_DD_END, Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * Moves date back by a preset span picked by type and prints yyyy-MM-dd HH:mm: 0 and 1 keep
     * the time, 2 is 10 minutes, 3 is 30 minutes, 4 one hour, and 5, 6 and 7 one, three and seven
     * days; other values leave it unchanged. Type 3 on 10:20 gives 09:50.
     */
    public static String changeTime(String date, int type) {
        Date dt = DateUtils.parseDate(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        switch (type) {
            case 1:
            case 0:
                calendar.add(Calendar.MINUTE, 0);
                break;
            case 2:
                calendar.add(Calendar.MINUTE, -10);
                break;
            case 3:
                calendar.add(Calendar.MINUTE, -30);
                break;
            case 4:
                // Calendar.HOUR is the 12-hour field, but adding to it shifts the instant by whole
                // hours just like HOUR_OF_DAY.
                calendar.add(Calendar.HOUR, -1);
                break;
            case 5:
                calendar.add(Calendar.DATE, -1);
                break;
            case 6:
                calendar.add(Calendar.DATE, -3);
                break;
            case 7:
                calendar.add(Calendar.DATE, -7);
                break;
        }
        return formatDate(calendar.getTime(), YYYY_MM_DD_HH_MM);
    }

    /**
     * Codes: 1 today, 2 yesterday, 3 this week, 4 last week, 5 this month, 6 last month, 7 this
     * year, 8 last year; any other value gives null. getEndTime uses the same codes, so a new
     * period needs matching numbers in both methods.
     */
    public static String getStartTime(int date) {
        String startTime;
        switch (date) {
            case 1:
                startTime = getCurrentDayStartTime();
                break;
            case 2:
                startTime = getPrevDayStartDate();
                break;
            case 3:
                startTime = getCurWeekStartDate();
                break;
            case 4:
                startTime = getPrevWeekStartDate();
                break;
            case 5:
                startTime = getCurMonthStartDate();
                break;
            case 6:
                startTime = getPrevMonthStartDate();
                break;
            case 7:
                startTime = getCurYearStartDate();
                break;
            case 8:
                startTime = getPrevYearStartDate();
                break;
            default:
                startTime = null;
                break;
        }
        return startTime;
    }

    /**
     * The matching end for each getStartTime code; every non-null value ends in 23:59:59.
     */
    public static String getEndTime(int date) {
        String endTime;
        switch (date) {
            case 1:
                endTime = getCurrentDayEndTime();
                break;
            case 2:
                endTime = getPrevDayEndDate();
                break;
            case 3:
                endTime = getCurWeekEndDate();
                break;
            case 4:
                endTime = getPrevWeekEndDate();
                break;
            case 5:
                endTime = getCurMonthEndDate();
                break;
            case 6:
                endTime = getPrevMonthEndDate();
                break;
            case 7:
                endTime = getCurYearEndDate();
                break;
            case 8:
                endTime = getPrevYearEndDate();
                break;
            default:
                endTime = null;
                break;
        }
        return endTime;
    }

    /**
     * Seven yyyy-MM-dd strings for Sunday to Saturday of the week subtractPos weeks before
     * jumpDate's week (negative values go forward), plus today's date in slot 7. A Wednesday
     * jumpDate with subtractPos 1 starts 3 + 7 = 10 days back.
     */
    public static String[] getWeeks(String jumpDate, int subtractPos) {
        Date d = parseDate(jumpDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_YEAR, 1 - date);
        calendar.add(Calendar.DAY_OF_YEAR, -(subtractPos * 7));
        String[] weeks = new String[8];
        for (int i = 0; i < 7; i++) {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            String monthStr;
            // Manual zero padding gives the same text as the yyyy-MM-dd pattern for four-digit
            // years.
            if (month < 10) {
                monthStr = "0" + month;
            } else {
                monthStr = "" + month;
            }
            weeks[i] = year + "-" + monthStr + "-" + (day < 10 ? "0" + day : "" + day);
            // Stepping one day at a time carries over month and year ends inside the week.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        weeks[7] = getCurDate(DateUtils.YYYY_MM_DD);
        return weeks;
    }

    /**
     * Weeks in getSumDay's span, rounded up: 25569 days is 3652 weeks and 5 days, so 3653.
     */
    public static int getSumWeek(String jumpDate) {
        long day = getSumDay(jumpDate);
        return day % 7 == 0 ? (int) (day / 7) : ((int) (day / 7) + 1);
    }

    /**
     * Whole days from jumpDate's moment with its year moved 35 back to the current moment with its
     * year set to jumpDate's year plus 35, roughly seventy years. Only the year field is set, so
     * the two ends keep different months, days and times, and integer division drops any partial
     * day.
     */
    private static long getSumDay(String jumpDate) {
        Date date = parseDate(jumpDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar last_calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int c_year = 35;
        int l_year = year + c_year;
        int s_year = year - c_year;
        calendar.set(Calendar.YEAR, s_year);
        last_calendar.set(Calendar.YEAR, l_year);
        long lastTime = last_calendar.getTimeInMillis();
        long startTime = calendar.getTimeInMillis();
        long day = (lastTime - startTime) / 1000 / 60 / 60 / 24;
        return day;
    }

    /**
     * Returns {first day, last day, two-digit day of month or "", ""} for the month subtractPos
     * months before jumpDate's month, with dates as yyyy-MM-dd.
     */
    public static String[] getShowMonth(String jumpDate, int subtractPos) {
        Date d = parseDate(jumpDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        String curDayStr = "";
        // The day is filled only for a blank jumpDate, in which case parseDate fell back to now
        // and curDay is today's day.
        if (StringHelper.isEmpty(jumpDate)) {
            if (curDay < 10) {
                curDayStr = "0" + curDay;
            } else {
                curDayStr = "" + curDay;
            }
        }
        calendar.add(Calendar.MONTH, -subtractPos);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String startDate = DateUtils.formatDate(calendar.getTime(), DateUtils.YYYY_MM_DD);
        // The first of the following month minus one day is the month's last day, 28 to 31.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String endDate = DateUtils.formatDate(calendar.getTime(), DateUtils.YYYY_MM_DD);
        return new String[]{startDate, endDate, curDayStr, ""};
    }

    public static int getSumMonth() {
        // 12 × 70 = 840 months, the same seventy years that getSumDay spans.
        return 12 * 70;
    }

    /**
     * WEEK_OF_YEAR follows the default locale's first day of week and minimal days, so the same
     * date can get another number under a different locale.
     */
    public static int getYearWeek(String dateStr) {
        Date date = parseDate(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns Calendar.DAY_OF_WEEK, 1 for Sunday up to 7 for Saturday; unparseable text gives
     * today's weekday.
     */
    public static int isDate(String dateStr) {
        Date date = parseDate(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isWeekend(String dateStr) {
        int week = isDate(dateStr);
        if (week == Calendar.SUNDAY || week == Calendar.SATURDAY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * dts is a comma list of weekday indices, e.g. "3,1,0", turned into weekDate names joined by
     * commas in the order StringHelper.sort returns; empty input gives all seven names from
     * Sunday.
     */
    public static String getLunarWeek(String dts) {
        String s;
        if (StringHelper.isEmpty(dts)) {
            s = TextUtils.join(",", weekDate);
        } else {
            String[] days = (dts).split(",");
            StringBuilder builder = new StringBuilder();
            int[] weekDays = new int[days.length];
            for (int i = 0; i < days.length; i++) {
                int index = StringHelper.CastToInt(days[i]);
                // Any index above 6 maps to 0, Sunday's name.
                if (index > 6) {
                    index = 0;
                }
                weekDays[i] = index;
            }
            int[] vs = StringHelper.sort(weekDays);
            for (int i = 0; i < vs.length; i++) {
                builder.append(weekDate[vs[i]]).append(",");
            }
            // Drops the comma after the last name.
            int startIndex = builder.lastIndexOf(",");
            if (startIndex > -1) {
                builder.deleteCharAt(startIndex);
            }
            s = builder.toString();
        }
        return s;
    }

    /**
     * The gap is taken as an absolute value, so argument order does not matter: 4 min 59 s apart
     * is close, exactly 5 min is not. Unparseable text counts as now.
     */
    public static boolean isCloseEnough(String curTime, String prveTime) {
        long time1 = parseDate(curTime).getTime();
        long time2 = parseDate(prveTime).getTime();
        long delta = time1 - time2;
        if (delta < 0) {
            delta = -delta;
        }
        return delta < INTERVAL_IN_MILLISECONDS;
    }

    /**
     * 上半年，下半年
     */
    public static List<String> getMonths(String jumpdate, int location) {
        // Six yyyy-MM-01 strings for a half-year: location 1 is the half before jumpdate's, 2 the
        // half after, and any other value its own half. A March jumpdate with location 1 moves the
        // year back one and lists July to December of that year.
        Date date;
        if (StringHelper.isEmpty(jumpdate)) {
            date = new Date();
        } else {
            date = parseDate(jumpdate);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int m = calendar.get(Calendar.MONTH) + 1;
        if (location == 1) {
            if (m < 7) {
                calendar.add(Calendar.YEAR, -1);
                m = 7;
            } else {
                m = 1;
            }
        } else if (location == 2) {
            if (m < 7) {
                m = 7;
            } else {
                m = 1;
                calendar.add(Calendar.YEAR, 1);
            }
        }

        List<String> list = new ArrayList<>();
        // m is now 1 or 7 for locations 1 and 2, or still the real month otherwise, so m < 7 picks
        // the first half.
        if (m < 7) {
            for (int i = 1; i < 7; i++) {

                // A fixed "-0" prefix is enough because months 1 to 6 are single digits.
                String d = calendar.get(Calendar.YEAR) + "-0" + i + "-01";
                list.add(d);
            }
        } else {
            for (int i = 7; i < 13; i++) {
                String d = calendar.get(Calendar.YEAR) + "-" + (i < 10 ? ("0" + i) : i) + "-01";
                list.add(d);
            }
        }
        return list;
    }

    public static int getCurYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Compares "yyyy-MM…" strings as text: different year text gives false, otherwise true only
     * when both months are 1 to 6 or both 7 to 12, so months 3 and 8 give false. Non-numeric month
     * text throws NumberFormatException and a string without "-" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isSameHalfYear(String date1, String date2) {
        boolean z = true;
        String[] ds1 = date1.split("-");
        String[] ds2 = date2.split("-");
        if (ds1[0].equals(ds2[0])) {
            int m1 = Integer.valueOf(ds1[1]);
            int m2 = Integer.valueOf(ds2[1]);
            // The inner expression is true exactly when one month is 7 or more and the other 6 or
            // less, which makes z false.
            z = !((m1 >= 7 || m2 >= 7) && (m1 <= 6 || m2 <= 6));
        } else {
            z = false;
        }
        return z;
    }
}
