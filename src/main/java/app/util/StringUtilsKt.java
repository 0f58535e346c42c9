/*
 * Extension helpers for strings: date parsing and reformatting with fixed Japanese-locale
 * patterns, date validation, plain-text transforms, mapping gender codes to and from string
 * resources, underlining and URL encoding. The date helpers build a new SimpleDateFormat on each
 * call and pass any failure through rethrowUnchecked, so a ParseException reaches callers without
 * being declared.
 */
package app.util;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import app.context.RootContextKt;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.pellazo.jp_bank.YuchoPayapp.R;

import kotlin.b0.m;
import kotlin.g0.d.l;

/**
 * 文字・文字列向けの拡張関数
 */
public final class StringUtilsKt {
    public static final Date parseDateTime(String str) {
        try {
            l.f(str, "<this>");
            // A new SimpleDateFormat is built on each call; instances are not thread-safe, so
            // sharing one across threads would need locking.
            Date parse = new SimpleDateFormat(DateFormatPattern.dateTimeFormat.getPattern(), Locale.JAPAN).parse(str);
            l.e(parse, "SimpleDateFormat(DateFormat.dateTimeFormat.rawValue, Locale.JAPAN).parse(this)");
            return parse;
        } catch (Throwable th) {
            // rethrowUnchecked always throws, so this throw never completes; it only lets the
            // compiler see that the method ends here.
            throw rethrowUnchecked(th);
        }
    }

    public static final Date parseSimpleDateTime(String str) {
        try {
            l.f(str, "<this>");
            Date parse = new SimpleDateFormat(DateFormatPattern.simpleDateTimeFormat.getPattern(), Locale.JAPAN).parse(str);
            l.e(parse, "SimpleDateFormat(DateFormat.simpleDateTimeFormat.rawValue, Locale.JAPAN).parse(this)");
            return parse;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * @param targetFormat 変換先format
     */
    public static final String reformatDateTime(String str, String targetFormat) {
        try {
            l.f(str, "<this>");
            l.f(targetFormat, "targetFormat");
            // The input must match dateTimeFormat; the parsed Date is then printed with
            // targetFormat, so a caller can, for example, pass a date-only pattern to drop the
            // time.
            Date parseDate = new SimpleDateFormat(DateFormatPattern.dateTimeFormat.getPattern(), Locale.JAPAN).parse(str);
            String format = new SimpleDateFormat(targetFormat, Locale.JAPAN).format(parseDate);
            l.e(format, "targetDateFormat.format(orgDate)");
            return format;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static final String reformatSimpleDateTime(String str, String targetFormat) {
        try {
            l.f(str, "<this>");
            l.f(targetFormat, "targetFormat");
            // Same steps as reformatDateTime, except the input is read with simpleDateTimeFormat.
            Date parseDate = new SimpleDateFormat(DateFormatPattern.simpleDateTimeFormat.getPattern(), Locale.JAPAN).parse(str);
            String format = new SimpleDateFormat(targetFormat, Locale.JAPAN).format(parseDate);
            l.e(format, "targetDateFormat.format(orgDate)");
            return format;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * 与えられたformatでDateに変換します。
     */
    public static final Date parseDate(String str, String format) {
        try {
            l.f(str, "<this>");
            l.f(format, "format");
            // DateFormat.parse(String) need not use the whole text, so trailing characters after a
            // matching prefix do not cause an error.
            Date parse = new SimpleDateFormat(format, Locale.JAPAN).parse(str);
            l.e(parse, "SimpleDateFormat(format, Locale.JAPAN).parse(this)");
            return parse;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static final boolean isValidDate(String str) {
        l.f(str, "<this>");
        String pattern = DateFormatPattern.yearMonthDayNoZero.getPattern();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.JAPAN);
            // Strict parsing rejects out-of-range fields, such as a 30th day in February, that
            // lenient parsing would roll over into the next month.
            simpleDateFormat.setLenient(false);
            simpleDateFormat.parse(str);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static final String removeYenAndCommas(String str) {
        l.f(str, "<this>");
        return kotlin.m0.l.v(kotlin.m0.l.v(str, "￥", "", false, 4, null), ",", "", false, 4, null);
    }

    public static final String separateCharsWithSpace(String str) {
        l.f(str, "<this>");
        return m.X(kotlin.m0.l.L0(str, 4), " ", null, null, 0, null, null, 62, null);
    }

    public static final String genderCodeToLabelResId(String str) {
        // The label is picked by the checks against "male" and then "female"; any other value
        // falls back to msg139.
        return RootContextKt.getString2(l.b(str, "male") ? R.string.msg085 : l.b(str, "female") ? R.string.msg084 : R.string.msg139);
    }

    /**
     * Reverses genderCodeToLabelResId for the two known labels; the msg139 fallback label and any
     * other text map to an empty string.
     */
    public static final String genderLabelToCode(String str) {
        if (l.b(str, RootContextKt.getString2(R.string.msg085))) {
            return "male";
        }
        return l.b(str, RootContextKt.getString2(R.string.msg084)) ? "female" : "";
    }

    public static final SpannableString underline(String str) {
        l.f(str, "<this>");
        SpannableString spannableString = new SpannableString(str);
        // The span covers index 0 to the full length with flags 0; an empty string gets a
        // zero-length span.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        return spannableString;
    }

    public static final String replaceNewlines(String str) {
        l.f(str, "<this>");
        return kotlin.m0.l.v(str, "\n", " ", false, 4, null);
    }

    public static final String urlEncodeKeepSymbols(String str) {
        try {
            l.f(str, "<this>");
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20", and each
            // non-ASCII character becomes its UTF-8 bytes in %XX form.
            String encode = URLEncoder.encode(str, "UTF-8");
            l.e(encode, "encode(this, \"UTF-8\")");
            return kotlin.m0.l.v(kotlin.m0.l.v(kotlin.m0.l.v(encode, "%2D", "-", false, 4, null), "%2E", ".", false, 4, null), "%3A", ":", false, 4, null);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // チェック例外を宣言せずにそのまま再送出する
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
