/*
 * Date and time helpers: converting to epoch seconds, finding the bounds of a TV day, and turning
 * second or millisecond counts into display strings or a day, hour, minute and second breakdown.
 * The TV day bounds use the device's default calendar and time zone, while the shared RFC 822
 * formatter is pinned to EET.
 */
package com.valtavo.matkatv.util;

import android.content.Context;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.model.TimeDifference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /**
     * The hour at which a TV day begins; 0 makes TV days match calendar days.
     */
    private static final int TV_DAY_START_HOUR = 0;

    public static final SimpleDateFormat RFC822_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    public static final TimeZone FINNISH_TZ = TimeZone.getTimeZone("EET");

    static {
        RFC822_DATE_FORMAT.setTimeZone(FINNISH_TZ);
    }

    /**
     * Convert Date/Time to UTC Seconds.
     * @param date Date
     * @return UTC Seconds
     */
    public static long getUtcSeconds(Date date) {
        // Integer division truncates, so 1999 ms gives 1.
        return (date.getTime() / 1000);
    }

    /**
     * Get TV day start time for the given date.
     * @param date Date
     * @return Start of the TV day.
     */
    public static Date getTvDayStartTime(Date date) {
        Calendar dateNowCal = Calendar.getInstance();
        dateNowCal.setTime(date);

        Calendar result;
        // Returns local midnight plus TV_DAY_START_HOUR of the date's own day, or of the previous
        // day when the hour is before that start; e.g. with start 0, 14:30 gives 00:00 of the same
        // day. stripTimeFromCalendar changes dateNowCal in place.
        if (dateNowCal.get(Calendar.HOUR_OF_DAY) >= TV_DAY_START_HOUR) {
            result = stripTimeFromCalendar(dateNowCal);
            result.add(Calendar.HOUR_OF_DAY, TV_DAY_START_HOUR);
            return result.getTime();
        } else {
            result = stripTimeFromCalendar(dateNowCal);
            result.add(Calendar.HOUR_OF_DAY, TV_DAY_START_HOUR);
            result.add(Calendar.DAY_OF_YEAR, -1);
            return result.getTime();
        }
    }

    /**
     * Get TV day end time for the given date (one day after the TV day start).
     * @param date Date
     * @return End of the TV day.
     */
    public static Date getTvDayEndTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTvDayStartTime(date));
        // Adding a calendar day rather than 24 hours keeps the end at the same clock time across
        // daylight-saving changes.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /**
     * Zeroes the time fields of the given calendar itself and returns that same instance.
     */
    private static Calendar stripTimeFromCalendar(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Seconds are dropped: 3720 picks the hours-minutes string with 1 and 2, 3600 the hours-only
     * string with 1. Anything under a minute, including 0, shows as 1 minute.
     */
    public static String formatDuration(Context context, long seconds) {
        long hours = TimeUnit.SECONDS.toHours(seconds);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;

        if (hours > 0) {
            if (minutes > 0) {
                return context.getString(R.string.vod_duration_hours_minutes, hours, minutes);
            } else {
                return context.getString(R.string.vod_duration_hours, hours);
            }
        } else {
            return context.getString(R.string.vod_duration_minutes, minutes == 0 ? 1 : minutes);
        }
    }

    /**
     *
     * @param millis Milliseconds left to the target time
     * @return TimeDifference object that contains the count down information
     */
    public static TimeDifference getTimeDifference(long millis) {
        TimeDifference difference = new TimeDifference();
        // Each step keeps only the remainder below the unit just taken; e.g. 90061000 ms gives 1
        // day, 1 hour, 1 minute and 1 second.
        difference.setDays(TimeUnit.MILLISECONDS.toDays(millis));
        millis = millis % (24 * 60 * 60 * 1000);
        difference.setHours(TimeUnit.MILLISECONDS.toHours(millis));
        millis = millis % (60 * 60 * 1000);
        difference.setMinutes(TimeUnit.MILLISECONDS.toMinutes(millis));
        millis = millis % (60 * 1000);
        difference.setSeconds(TimeUnit.MILLISECONDS.toSeconds(millis));
        return difference;
    }

    /**
     * Hours appear only when nonzero and are not wrapped into days; e.g. 3725000 gives "1:02:05"
     * and 65000 gives "01:05".
     */
    public static String formatPlayerTime(int millis) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long hours = TimeUnit.MILLISECONDS.toHours(millis);

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }

        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
