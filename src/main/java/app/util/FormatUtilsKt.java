/*
 * Formats values for display: yen amounts as Japanese currency text, durations inserted into
 * string resource msg217, and dp sizes converted to pixels with the screen density.
 */
package app.util;

import android.content.Context;

import androidx.annotation.NonNull;

import app.context.RootContextKt;

import java.text.NumberFormat;
import java.util.Locale;

import jp.pellazo.jp_bank.YuchoPayapp.R;

/**
 * フォーマット関連の機能
 */
public final class FormatUtilsKt {
    @NonNull
    public static String formatYen(int yen) {
        // Currency formatting for Locale.JAPAN shows no fraction digits, so the int is printed
        // whole with the yen sign and grouping.
        return NumberFormat.getCurrencyInstance(Locale.JAPAN).format(Integer.valueOf(yen));
    }

    @NonNull
    public static String formatDuration(int duration) {
        // Splits the value by 60. For 125 the inserted text is "02:05"; for 45 it is just "45",
        // with no leading field, because 45 / 60 is 0.
        return (duration / 60 > 0) ? RootContextKt.getFormattedString(R.string.msg217, String.format(
                Locale.JAPAN,
                "%02d:%02d",
                duration / 60,
                duration % 60
        )) : RootContextKt.getFormattedString(R.string.msg217, String.format(Locale.JAPAN, "%02d", duration % 60));
    }

    public static int dpToPx(int dp, @NonNull Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for positive values: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int) ((dp * density) + 0.5);
    }
}
