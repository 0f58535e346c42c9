/*
 * Static helpers that format Date values and read, compare or shift them by calendar fields. Each
 * calendar helper builds its own Calendar from Calendar.getInstance, so fields are read in the
 * device's default time zone. year, month and dayOfMonth feed the isSame checks and
 * firstDayOfMonth. formatDate and formatWithOffset create a new SimpleDateFormat with Locale.JAPAN
 * on each call.
 */
package app.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtilsKt {

@NonNull
public static String formatDate(
        @NonNull final Date date,
        @NonNull final String targetFormat) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads; a pattern with an illegal letter throws IllegalArgumentException here.
        @NonNull SimpleDateFormat targetDateFormat = new SimpleDateFormat(targetFormat, Locale.JAPAN);
        return targetDateFormat.format(date);
}

public static int dayOfMonth(@NonNull final Date date) {
        @NonNull Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
}

public static int year(@NonNull final Date date) {
        @NonNull Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
}

public static int month(@NonNull final Date date) {
        @NonNull Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from zero, so adding 1 yields 1 for January through 12 for
        // December.
        return calendar.get(Calendar.MONTH) + 1;
}

public static boolean isSameDayOfMonth(
        @NonNull final Date date1, @NonNull final Date date) {
        return dayOfMonth(date1) == dayOfMonth(date);
}

public static boolean isSameYear(
        @NonNull final Date date1, @NonNull final Date date) {
        return year(date1) == year(date);
}

public static boolean isSameMonth(
        @NonNull final Date date1, @NonNull final Date date) {
        return month(date1) == month(date);
}

public static boolean isSameDay(
        @NonNull final Date date1, @NonNull final Date date) {
        // Year, month and day must all match; comparing the day alone would count the 5th of any
        // two months as the same day.
        return isSameYear(date1, date) && isSameMonth(date1, date) && isSameDayOfMonth(date1, date);
}

public static boolean isFuture(@NonNull final Date date) {
        // A date equal to the current time to the millisecond is neither future nor past.
        return date.compareTo(new Date()) > 0;
}

public static boolean isPast(@NonNull final Date date) {
        return date.compareTo(new Date()) < 0;
}

public static Date previousYear(@NonNull final Date date) {
        @NonNull Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps the day, so February 29 becomes February 28 of the year before.
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
}

public static Date firstDayOfMonth(@NonNull final Date date) {
        @NonNull Calendar calendar = Calendar.getInstance();
        // month(date) - 1 converts back to a zero-based month; the time is set to midnight on the
        // 1st, in the default zone.
        calendar.set(year(date), month(date) - 1, 1, 0, 0, 0);
        // The six-field set leaves the milliseconds from getInstance's current time, so they are
        // cleared here.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
}

public static Date nextMonth(@NonNull final Date date) {
        @NonNull Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps to the month's length, so January 31 plus one month gives the last
        // day of February.
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
}

public static Date previousMonth(@NonNull final Date date) {
        @NonNull Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
}

@NonNull
public static String formatWithOffset(@NonNull final Date date) {
        @NonNull SimpleDateFormat format = new SimpleDateFormat(DateFormatPattern.parameter.getPattern(), Locale.JAPAN);
        // The suffix is fixed text added after formatting in the default time zone; it is not
        // derived from the date or the zone.
        return format.format(date) + "+09:00";
}
}
