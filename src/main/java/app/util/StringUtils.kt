/*
 * String extensions for dates, money text, gender labels and display tweaks. The date helpers each
 * build a Japanese-locale SimpleDateFormat from a DateFormatPattern, parse with it, and, for the
 * reformat helpers, format again with the caller's pattern. The gender helpers map between stored
 * codes and localized labels in both directions.
 */
@file:JvmName("StringUtilsKt")

package app.util

import android.text.SpannableString
import android.text.style.UnderlineSpan
import app.context.localizable
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * 文字・文字列向けの拡張関数
 */

/**
 * A new SimpleDateFormat is made per call, since instances are not thread-safe. Parsing is
 * lenient, so out-of-range fields roll over, and a ParseException propagates unchecked.
 */
fun String.parseDateTime(): Date =
    SimpleDateFormat(DateFormatPattern.dateTimeFormat.pattern, Locale.JAPAN).parse(this)!!

/**
 * Same as parseDateTime but with simpleDateTimeFormat; a string that does not match throws
 * ParseException.
 */
fun String.parseSimpleDateTime(): Date =
    SimpleDateFormat(DateFormatPattern.simpleDateTimeFormat.pattern, Locale.JAPAN).parse(this)!!

/**
 * @param targetFormat 変換先format
 */
fun String.reformatDateTime(targetFormat: String): String {
    // Input must match dateTimeFormat, not simpleDateTimeFormat. Any valid
    // SimpleDateFormat pattern works as targetFormat, and an invalid one throws
    // IllegalArgumentException.
    val orgDate = SimpleDateFormat(DateFormatPattern.dateTimeFormat.pattern, Locale.JAPAN).parse(this)!!
    val targetDateFormat = SimpleDateFormat(targetFormat, Locale.JAPAN)
    return targetDateFormat.format(orgDate)
}

/**
 * Counterpart of reformatDateTime for input in simpleDateTimeFormat.
 */
fun String.reformatSimpleDateTime(targetFormat: String): String {
    val orgDate = SimpleDateFormat(DateFormatPattern.simpleDateTimeFormat.pattern, Locale.JAPAN).parse(this)!!
    val targetDateFormat = SimpleDateFormat(targetFormat, Locale.JAPAN)
    return targetDateFormat.format(orgDate)
}

/**
 * 与えられたformatでDateに変換します。
 */
fun String.parseDate(format: String): Date = SimpleDateFormat(format, Locale.JAPAN).parse(this)!!

/**
 * Lenient mode is off, so impossible dates such as month 13 fail instead of rolling over.
 * parse(String) may stop before the end, so trailing text after a valid date still returns
 * true.
 */
fun String.isValidDate(): Boolean {
    val pattern = DateFormatPattern.yearMonthDayNoZero.pattern
    return try {
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.JAPAN)
        simpleDateFormat.isLenient = false
        simpleDateFormat.parse(this)
        true
    } catch (e: ParseException) {
        false
    }
}

/**
 * Only the full-width ￥ is listed, not the half-width ¥.
 */
fun String.removeYenAndCommas(): String = this.replace("￥", "").replace(",", "")

/**
 * Example: "1234567890" becomes "1234 5678 90". The last group may be shorter, and an empty string
 * stays empty.
 */
fun String.separateCharsWithSpace(): String = this.chunked(4).joinToString(" ")

/**
 * Any value other than "male" or "female", null included, maps to msg139.
 */
fun genderCodeToLabelResId(str: String?): String =
    localizable(if (str == "male") R.string.msg085 else if (str == "female") R.string.msg084 else R.string.msg139)

/**
 * Reverses genderCodeToLabelResId for the two gendered labels only; the msg139 label and any other
 * text give an empty string.
 */
fun genderLabelToCode(str: String?): String {
    if (str == localizable(R.string.msg085)) {
        return "male"
    }
    return if (str == localizable(R.string.msg084)) "female" else ""
}

fun String.underline(): SpannableString {
    val spannableString = SpannableString(this)
    // The span runs from 0 to the full length, so every character is underlined.
    spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
    return spannableString
}

/**
 * Only \n is replaced, so in "\r\n" the \r stays before the new space.
 */
fun String.replaceNewlines(): String = this.replace("\n", " ")

/**
 * URLEncoder already leaves '-' and '.' as they are and encodes ':' as %3A. Spaces become '+',
 * not %20. UTF-8 is always available in Java, so encode does not fail for the charset.
 */
fun String.urlEncodeKeepSymbols(): String =
    URLEncoder.encode(this, "UTF-8").replace("%2D", "-").replace("%2E", ".").replace("%3A", ":")
