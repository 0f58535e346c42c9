/*
 * Names date pattern strings in SimpleDateFormat letter syntax, so callers pick a constant instead
 * of writing the pattern inline. getPattern returns the raw string to pass to a formatter.
 */
package app.util;

import androidx.annotation.NonNull;

public enum DateFormatPattern {

    /**
     * Z prints the zone offset without a colon, for example +0900; parameter below has no zone, so
     * formatWithOffset can append "+09:00" with a colon.
     */
    dateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
    simpleDateTimeFormat("yyyy-MM-dd"),
    yearMonthDayNoZero("yyyy/M/d"),
    yearMonthDay("yyyy/MM/dd"),
    yearMonthDayInJa("yyyy年MM月dd日"),
    timeHourNoZero("H:mm"),
    time("HH:mm"),
    dateWithTimeNoZero("yyyy/M/d H:mm"),
    yearMonth("yyyy/MM"),
    yearMonthInJa("yyyy年M月"),
    dateTimeWithWeekDay("yyyy/MM/dd(E) HH:mm"),
    dateWithTimeInJa("yyyy年M月d日 H:mm"),
    dateWithTimeInJaWithoutMillis("yyyy年MM月dd日 HH:mm"),
    dateWithTime("yyyy/MM/dd HH:mm"),
    parameter("yyyy-MM-dd'T'HH:mm:ss.SSS"),
    /**
     * Twelve digits with no separators: two each for year, month, day, hour, minute and second.
     */
    receptionNumber("yyMMddHHmmss");

    @NonNull
    private final String pattern;

    @NonNull
    public String getPattern() {
        return pattern;
    }

    DateFormatPattern(@NonNull String pattern) {
        this.pattern = pattern;
    }
}
