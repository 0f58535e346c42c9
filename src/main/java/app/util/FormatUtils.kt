/*
 * Formatting helpers that turn numbers into display text. Yen amounts go through a Japanese-locale
 * currency format. Second counts become a timer string wrapped in a string resource. Densities
 * turn dp into pixels. The Int extension formatYen only delegates to the top-level function, so
 * both give the same text.
 */
@file:JvmName("FormatUtilsKt")

package app.util

import android.content.Context
import app.context.toFormattedString
import java.text.NumberFormat
import java.util.Locale
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * フォーマット関連の機能
 */

fun formatYen(yen: Int): String = NumberFormat.getCurrencyInstance(Locale.JAPAN).format(yen)

fun formatDuration(duration: Int): String {
    // 60 or more becomes mm:ss, so 125 gives "02:05"; below 60 only seconds, so 45 gives "45".
    // Both go through msg217.
    return if (duration / 60 > 0) toFormattedString(R.string.msg217, String.format(
            Locale.JAPAN,
            "%02d:%02d",
            duration / 60,
            duration % 60
    )) else toFormattedString(R.string.msg217, String.format(Locale.JAPAN, "%02d", duration % 60))
}

fun dpToPx(dp: Int, context: Context): Int {
    val density = context.resources.displayMetrics.density
    // Adding 0.5 before the int cast rounds non-negative results to nearest, so 10 dp at
    // density 2.75 gives 28.
    return ((dp * density) + 0.5).toInt()
}

/**
 * The extension form the screens call: the same text as formatYen(this).
 */
@JvmName("formatYenOf")
fun Int.formatYen(): String = formatYen(this)
