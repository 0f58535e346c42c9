/*
 * Calendar and formatting helpers on Date. The field reads and comparisons use the device's
 * default time zone, month and year arithmetic goes through Calendar.add, and the formatters use
 * Locale.JAPAN. JvmName fixes the name of the Java class that holds these functions.
 */
@file:JvmName("DateUtilsKt")

package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.formatDate(targetFormat: String): String {
    // Locale.JAPAN fixes the language of text fields such as E; the time zone stays the device
    // default.
    val targetDateFormat = SimpleDateFormat(targetFormat, Locale.JAPAN)
    return targetDateFormat.format(this)
}

fun Date.dayOfMonth(): Int {
    // Calendar.getInstance uses the device's default time zone, so the same instant can give a
    // different day in another zone.
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.DAY_OF_MONTH)
}

fun Date.year(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    return calendar.get(Calendar.YEAR)
}

fun Date.month(): Int {
    val calendar = Calendar.getInstance()
    calendar.time = this
    // Calendar.MONTH is zero-based, so 1 is added to return 1 to 12.
    return calendar.get(Calendar.MONTH) + 1
}

fun Date.isSameDayOfMonth(date: Date): Boolean = dayOfMonth() == date.dayOfMonth()

fun Date.isSameYear(date: Date): Boolean = year() == date.year()

/**
 * Compares the month number only, so March of two different years counts as the same.
 */
fun Date.isSameMonth(date: Date): Boolean = month() == date.month()

fun Date.isSameDay(date: Date): Boolean {
    // All three fields must match; day of month alone would treat the 5th of any two months as
    // equal.
    return isSameYear(date) && isSameMonth(date) && isSameDayOfMonth(date)
}

fun Date.isFuture(): Boolean {
    // Compared with the current instant at call time; an equal time counts as neither future
    // nor past.
    return this > Date()
}

fun Date.isPast(): Boolean = this < Date()

fun Date.previousYear(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    // Calendar.add clamps the day, so 29 February minus one year becomes 28 February.
    calendar.add(Calendar.YEAR, -1)
    return calendar.time
}

fun Date.firstDayOfMonth(): Date {
    // getInstance starts from the current time, and the set call below replaces every field down
    // to the seconds.
    val calendar = Calendar.getInstance()
    // month() - 1 converts back to Calendar's zero-based month; milliseconds are cleared
    // separately because set(...) leaves those taken from getInstance.
    calendar.set(year(), month() - 1, 1, 0, 0, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.time
}

fun Date.nextMonth(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    // Calendar.add clamps the day, so day 31 plus one month lands on the last day of a 30-day
    // month.
    calendar.add(Calendar.MONTH, 1)
    return calendar.time
}

fun Date.previousMonth(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    // Example: 31 March minus one month gives 28 or 29 February, as the day is clamped.
    calendar.add(Calendar.MONTH, -1)
    return calendar.time
}

fun Date.formatWithOffset(): String {
    val format = SimpleDateFormat(DateFormatPattern.parameter.pattern, Locale.JAPAN)
    // The offset is fixed text, so the result always ends in +09:00 whatever the device time
    // zone.
    return format.format(this) + "+09:00"
}
