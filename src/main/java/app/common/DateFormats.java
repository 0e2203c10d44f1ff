/*
 * Hands out one shared set of SimpleDateFormat patterns through a lazily created singleton. Each
 * getter builds its formatter on first use with the default locale and returns that same object on
 * every later call, so a caller that changes a returned formatter, for example its time zone,
 * changes it for every other caller.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    /**
     * Created on the first getInstance call; there is no locking, so two threads calling it at the
     * same moment can each build an instance.
     */
    private static DateFormats instance;
    private SimpleDateFormat dashDateFormat;
    private SimpleDateFormat dashDateTimeFormat;
    private SimpleDateFormat dotDateFormat;
    private SimpleDateFormat dotDateTimeAmPmFormat;
    private SimpleDateFormat dotDateTimeFormat;
    private SimpleDateFormat dotDateWeekdayFormat;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat minuteFormat;
    private SimpleDateFormat underscoreDateTimeFormat;

    private SimpleDateFormat amPmTimeFormat;

    /**
     * Only reached through this method, because no constructor is declared and the default one is
     * never called from here.
     */
    public static DateFormats getInstance() {
        if (instance == null) {
            instance = new DateFormats();
        }
        return instance;
    }

    public SimpleDateFormat getHourFormat() {
        if (hourFormat == null)
            hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        return hourFormat;
    }

    public SimpleDateFormat getAmPmTimeFormat() {
        if (amPmTimeFormat == null)
            amPmTimeFormat = new SimpleDateFormat("aa hh:mm", Locale.getDefault());
        return amPmTimeFormat;
    }

    public SimpleDateFormat getMinuteFormat() {
        if (minuteFormat == null)
            minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
        return minuteFormat;
    }

    public SimpleDateFormat getDashDateFormat() {
        if (dashDateFormat == null)
            dashDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dashDateFormat;
    }

    public SimpleDateFormat getDotDateFormat() {
        if (dotDateFormat == null)
            dotDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return dotDateFormat;
    }

    public SimpleDateFormat getDotDateWeekdayFormat() {
        if (dotDateWeekdayFormat == null)
            dotDateWeekdayFormat = new SimpleDateFormat("yyyy.MM.dd (E)", Locale.getDefault());
        return dotDateWeekdayFormat;
    }

    public SimpleDateFormat getDotDateTimeFormat() {
        if (dotDateTimeFormat == null)
            dotDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return dotDateTimeFormat;
    }

    /**
     * Separates every field with underscores, so the output has no spaces, dots or colons and can
     * sit inside a file name.
     */
    public SimpleDateFormat getUnderscoreDateTimeFormat() {
        if (underscoreDateTimeFormat == null)
            underscoreDateTimeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return underscoreDateTimeFormat;
    }

    public SimpleDateFormat getDotDateAmPmTimeFormat() {
        if (dotDateTimeAmPmFormat == null)
            dotDateTimeAmPmFormat = new SimpleDateFormat("yyyy.MM.dd aa hh:mm", Locale.getDefault());
        return dotDateTimeAmPmFormat;
    }


    public SimpleDateFormat getDashDateTimeFormat() {
        if (dashDateTimeFormat == null) {
            dashDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        }
        return dashDateTimeFormat;
    }
}
