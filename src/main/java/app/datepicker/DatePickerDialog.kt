/*
 * Builds a new AlertDialog on each show but reuses one DatePickerView, created on the first show.
 * The first show seeds the picker's defaults; later shows detach it from the previous dialog and
 * restore its selection. The caller reads the chosen date from datePicker inside completion.
 * datePicker is lateinit, so it must not be read before the first show.
 */
package app.datepicker

import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.context.localizable
import app.context.rootContext
import jp.pellazo.jp_bank.YuchoPayapp.R

/**
 * 年・月・日のホイールを持つ日付選択ダイアログ
 * One DatePickerView is kept across shows, so the date chosen with OK is offered again the next
 * time (saved values take precedence over the arguments of show).
 */
class DatePickerDialog {
    lateinit var datePicker: DatePickerView
        private set

    /**
     * @param completion OK が押された時の処理。選択値は datePicker から読む
     */
    fun show(year: Int?, month: Int?, day: Int?, completion: () -> Unit) {
        if (!::datePicker.isInitialized) {
            datePicker = DatePickerView(rootContext)
            // setupPickers runs after construction and starts the wheels at these values.
            datePicker.defaultYaerVal = year
            datePicker.defaultMonthVal = month
            datePicker.defaultDateVal = day
        } else {
            // The view still belongs to the previous dialog's content.
            (datePicker.parent as? ViewGroup)?.removeView(datePicker)
            datePicker.restoreSelection(year, month, day)
        }

        AlertDialog.Builder(rootContext, R.style.AlertDialogStyle)
            .setView(datePicker)
            .setPositiveButton(localizable(R.string.msg001)) { _, _ ->
                datePicker.saveSelection()
                // saveSelection runs before completion, so completion and the next show both see
                // the confirmed date. Cancel saves nothing, so a date that was scrolled to and
                // then cancelled is not kept.
                completion()
            }
            .setNegativeButton(localizable(R.string.msg002), null)
            .show()
    }
}
