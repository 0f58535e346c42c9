/*
 * Shows three NumberPickers from a shared layout for picking a year, month and day, and turns the
 * choice into a "year/MM/dd" string that both validity checks parse. Picker ranges and labels are
 * set up on the main thread after construction, using any saved defaults. saveSelection copies the
 * current values into the default fields, and both later setup and restoreSelection prefer those
 * fields over other values.
 */
package app.datepicker

import android.content.Context
import android.widget.NumberPicker
import androidx.constraintlayout.widget.ConstraintLayout
import app.context.rootContext
import app.context.localizable as string
import app.util.DateFormatPattern
import app.util.isFuture
import app.util.isValidDate
import app.util.parseDate
import app.util.year
import jp.pellazo.jp_bank.YuchoPayapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Date

class DatePickerView(context: Context) : ConstraintLayout(context) {
    var yearPicker: NumberPicker
    var monthPicker: NumberPicker
    var datePicker: NumberPicker

    /**
     * Saved picker values. When null, the fallback is 0, which NumberPicker raises to minValue
     * because wrapping is off.
     */
    var defaultYaerVal: Int? = null
    var defaultMonthVal: Int? = null
    var defaultDateVal: Int? = null

    init {
        val view = inflate(rootContext, R.layout.common_date_picker, this)
        yearPicker = view.findViewById(R.id.YearPicker)
        monthPicker = view.findViewById(R.id.MonthPicker)
        datePicker = view.findViewById(R.id.DatePicker)

        // Dispatchers.Main posts this block, so setup runs after the constructor returns. Defaults
        // assigned before then are still applied.
        GlobalScope.launch(Dispatchers.Main) {
            setupPickers()
        }
    }

    fun getDateStringFromPicker(): String {
        val year = yearPicker.value
        // Month and day are zero-padded but the year is not, e.g. month 3 and day 7 in year Y give
        // "Y/03/07".
        val month = String.format("%02d", monthPicker.value)
        val day = String.format("%02d", datePicker.value)
        return "$year/$month/$day"
    }

    fun setupPickers() {
        yearPicker.apply {
            val year = Date().year()
            val years = ArrayList<String>()
            for (i in 1900..year) {
                years.add("$i${string(R.string.msg239)}")
            }
            minValue = 1900
            // displayedValues is indexed by value - minValue. With one label per year from 1900 to
            // the current year Y, the range ends exactly at Y.
            maxValue = years.size - 1 + minValue
            displayedValues = years.toTypedArray()
            // Wrapping is turned off before value is assigned, so an out-of-range default is
            // clamped rather than wrapped.
            wrapSelectorWheel = false
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            value = defaultYaerVal ?: 0
        }

        monthPicker.apply {
            val months = ArrayList<String>()
            for (index in 1..12) {
                months.add("$index${string(R.string.msg240)}")
            }
            minValue = 1
            maxValue = 12
            displayedValues = months.toTypedArray()
            wrapSelectorWheel = false
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            value = defaultMonthVal ?: 0
        }

        datePicker.apply {
            val dates = ArrayList<String>()
            for (index in 1..31) {
                dates.add("$index${string(R.string.msg241)}")
            }
            minValue = 1
            maxValue = 31
            displayedValues = dates.toTypedArray()
            wrapSelectorWheel = false
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            value = defaultDateVal ?: 0
        }
    }

    fun isDateValid(): Boolean {
        // Returns the isFuture result for the parsed selection rather than a format check.
        return getDateStringFromPicker().parseDate(DateFormatPattern.yearMonthDayNoZero.pattern).isFuture()
    }

    fun isDateFormatValid(): Boolean {
        return getDateStringFromPicker().isValidDate()
    }

    fun saveSelection() {
        defaultYaerVal = yearPicker.value
        defaultMonthVal = monthPicker.value
        defaultDateVal = datePicker.value
    }

    fun restoreSelection(year: Int?, month: Int?, day: Int?) {
        // A saved selection takes priority over the arguments.
        yearPicker.value = defaultYaerVal ?: year ?: 0
        monthPicker.value = defaultMonthVal ?: month ?: 0
        datePicker.value = defaultDateVal ?: day ?: 0
    }
}
