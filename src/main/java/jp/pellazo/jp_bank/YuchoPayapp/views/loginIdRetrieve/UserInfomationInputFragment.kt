/*
 * Collects a kana last and first name, a birth year, month and day, and a phone number. It checks
 * each field as it is typed and again when it loses focus, and on confirm passes the values to the
 * shared LoginRetrieveViewModel to request a phone authentication code, then moves to the
 * verification-code screen. onViewCreated looks up the six ValidationTextFieldView fields and
 * clears earlier auth data. setupViews then wires the toolbar, confirm button, Enter-key handling,
 * kana length limits, hints, validation streams and the birthday pickers. The birthday fields take
 * no typing; a NumberPicker dialog fills them with a number plus a unit suffix, which
 * submitUserInput strips again to build a year-month-day string.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation

import app.base.ConditionCheck
import app.context.getColor
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.context.rootContext
import app.util.bindValidation
import app.util.click
import app.util.closeSoftKeyboard
import app.util.textChanges
import app.util.textOnFocusLost
import app.util.year

import com.jakewharton.rxbinding3.widget.afterTextChangeEvents

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

import java.util.Date

/**
 * check() from ConditionCheck closes the whole login-ID retrieval container instead of stepping
 * back one screen.
 */
class UserInfomationInputFragment : Fragment(), ConditionCheck {

    /**
     * Holds every Rx subscription made while the view exists. onDestroyView clears it rather than
     * disposing it, so the same composite can take new subscriptions if the view is created again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Resolved when the fragment is constructed, with rootContext as the owner. Any other screen
     * that asks the same owner for LoginRetrieveViewModel gets this instance, not one tied to this
     * fragment's lifecycle.
     */
    private val viewModel: LoginRetrieveViewModel =
        ViewModelProvider(rootContext).get(LoginRetrieveViewModel::class.java)
    /**
     * onViewCreated replaces this starting array with the six field views; it is only read to
     * style each field's label.
     */
    private var textFieldViews: Array<ValidationTextFieldView?> = arrayOfNulls(5)
    /**
     * Character budget shared by the two kana name fields together; setupInputFilters splits it
     * between them.
     */
    private val maxLengthNameKana = 28
    /**
     * Picker position shown when the year field is still empty.
     */
    private val defaultBirthYear = 1980
    /**
     * First year offered by the year picker and also its minValue, so the picker's value is the
     * year itself rather than an index.
     */
    private val minBirthYear = 1900

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.loginid_user_infomation_input_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.loginIdRetrieveUserInfoInput.rawValue)
        textFieldViews = arrayOf(
            view.findViewById(R.id.lastNameKanaField),
            view.findViewById(R.id.firstNameKanaField),
            view.findViewById(R.id.birthdayYearField),
            view.findViewById(R.id.birthdayMonthField),
            view.findViewById(R.id.birthdayDayField),
            view.findViewById(R.id.phoneField),
        )
        // Done before any wiring, so the shared view model starts this screen without auth data
        // left from an earlier pass.
        viewModel.clearAuthData()
        setupViews()
    }

    private fun setupViews() {
        view?.findViewById<Toolbar>(R.id.loginid_input_profile_navigation_toolbar)?.apply {
            setNavigationIcon(R.mipmap.item_close_green)
            // Closing leaves the whole retrieval flow; see closeFragment.
            setNavigationOnClickListener { closeFragment() }
        }

        view?.findViewById<LeafButton>(R.id.confirm_button)?.apply {
            // The button starts disabled and pale. Only the enabled stream from the text-change
            // validation in bindValidationStreams turns it on.
            isEnabled = false
            setConfirmButtonEnabled(false)
            setTextColor(getColor(R.color.white))
            // Each click submits the current field contents; the subscription lasts until
            // onDestroyView clears disposables.
            click().subscribe { submitUserInput() }.addTo(disposables)
        }

        // Null entries are skipped, so a field missing from the layout does not stop the other
        // labels from being styled.
        textFieldViews.forEach {
            it?.textLabel?.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7F)
                gravity = Gravity.CENTER_VERTICAL
                setAutoSizeRange(12, 1)
            }
        }

        // Each of these steps finds fields by their outer ValidationTextFieldView ids.
        // setupFocusChain renumbers only the inner text fields, so those lookups still work after
        // it runs.
        setupFocusChain()
        setupInputFilters()
        setFieldHints()
        bindValidationStreams()
        setupBirthdayFields()

        // The returned stream is subscribed without a handler and kept only so it can be cleared
        // with the rest in onDestroyView.
        view?.findViewById<ScrollView>(R.id.scroll_view)?.closeSoftKeyboard?.subscribe()
            ?.addTo(disposables)
    }

    // region Focus chain and hints
    private fun setFieldHints() {
        // The three birthday hints use the same strings that the pickers append as suffixes and
        // that submitUserInput strips.
        view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.hint =
            getString2(R.string.msg098)
        view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.hint =
            getString2(R.string.msg099)
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.hint =
            getString2(R.string.msg239)
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.hint =
            getString2(R.string.msg240)
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.hint =
            getString2(R.string.msg241)
        view?.findViewById<ValidationTextFieldView>(R.id.phoneField)?.textField?.hint =
            getString2(R.string.msg100)
    }

    /**
     * The two kana fields share one budget of maxLengthNameKana characters. Each field's text
     * length lowers the other field's LengthFilter, and an empty field gives the other the full
     * limit.
     */
    private fun setupInputFilters() {
        // Input filters using LengthFilter
        val inputFilterFirstNameKana = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthNameKana))
        val inputFilterLastNameKana = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthNameKana))

        view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)
            ?.textField
            ?.apply {
                inputType = InputType.TYPE_CLASS_TEXT
                // The array named inputFilterFirstNameKana sits on the last-name field, and
                // inputFilterLastNameKana sits on the first-name field. Each listener rewrites the
                // array of the opposite field.
                filters = inputFilterFirstNameKana
                // the other kana field is limited by what this one already holds
                afterTextChangeEvents()
                    .subscribe {
                        if (this.text.toString().isEmpty()) {
                            inputFilterLastNameKana[0] =
                                InputFilter.LengthFilter(maxLengthNameKana)
                        } else {
                            // For example, with 3 characters in the last name, the first-name
                            // limit becomes 28 - 3 + 1 = 26. A LengthFilter only limits new edits,
                            // so text already in the first-name field is not cut when its limit
                            // drops.
                            inputFilterLastNameKana[0] =
                                InputFilter.LengthFilter(maxLengthNameKana - this.text.toString().length + 1)
                        }
                        // Assigning the array again makes the other text field take up the limit
                        // just written into it.
                        view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.filters =
                            inputFilterLastNameKana
                    }.addTo(disposables)
            }

        view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)
            ?.textField
            ?.apply {
                inputType = InputType.TYPE_CLASS_TEXT
                filters = inputFilterLastNameKana
                afterTextChangeEvents()
                    .subscribe {
                        if (this.text.toString().isEmpty()) {
                            inputFilterFirstNameKana[0] =
                                InputFilter.LengthFilter(maxLengthNameKana)
                        } else {
                            // Mirror of the last-name listener: 5 characters in the first name
                            // leave 28 - 5 + 1 = 24 for the last name.
                            inputFilterFirstNameKana[0] =
                                InputFilter.LengthFilter(maxLengthNameKana - this.text.toString().length + 1)
                        }
                        view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.filters =
                            inputFilterFirstNameKana

                    }.addTo(disposables)
            }

        // Disable longClick
        view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.isLongClickable =
            false
        view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.isLongClickable =
            false
        view?.findViewById<ValidationTextFieldView>(R.id.phoneField)?.textField?.apply {
            // The phone field gets a phone keypad and, like the name fields, ignores long presses.
            inputType = InputType.TYPE_CLASS_PHONE
            isLongClickable = false
        }
    }

    /**
     * Gives the inner text fields fresh ids, links last name to first name for focus-down, and
     * makes Enter on the first-name and phone fields close the keyboard instead of moving on.
     */
    private fun setupFocusChain() {
        val lastNameKana = view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)
        val firstNameKana = view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)
        val birthyear = view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)
        val birthmonth = view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)
        val birthday = view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)
        val phoneNumber = view?.findViewById<ValidationTextFieldView>(R.id.phoneField)
        // If any of the six fields is missing from the layout, none of this focus handling is
        // installed.
        if (lastNameKana != null && firstNameKana != null &&
            birthyear != null &&
            birthmonth != null &&
            birthday != null &&
            phoneNumber != null
        ) {
            // Each inner text field needs an id of its own so that nextFocusDownId can point at
            // one specific field.
            lastNameKana.textField.id = View.generateViewId()
            firstNameKana.textField.id = View.generateViewId()
            birthyear.textField.id = View.generateViewId()
            birthmonth.textField.id = View.generateViewId()
            birthday.textField.id = View.generateViewId()
            phoneNumber.textField.id = View.generateViewId()
            // This is the only explicit focus link; the remaining fields keep the platform's
            // default focus order.
            lastNameKana.textField.nextFocusDownId = firstNameKana.textField.id

            firstNameKana.textField.apply {
                // Enter is consumed on both the down and the up event. The keyboard is hidden,
                // focus is cleared, and the key's default action never runs on this field.
                setOnKeyListener { v, keyCode, event ->
                    run {
                        if (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) {
                            when (keyCode) {
                                KeyEvent.KEYCODE_ENTER -> {
                                    rootContext.hideKeyboard()
                                    clearFocus()
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    }
                }
            }
            // Same Enter handling as the first-name field, applied to the phone field.
            phoneNumber.textField.apply {
                setOnKeyListener { v, keyCode, event ->
                    run {
                        if (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) {
                            when (keyCode) {
                                KeyEvent.KEYCODE_ENTER -> {
                                    rootContext.hideKeyboard()
                                    clearFocus()
                                    true
                                }
                                else -> {
                                    false
                                }
                            }
                        } else {
                            false
                        }
                    }
                }
            }
        }
    }
    // endregion

    // region Validation bindings
    private fun bindValidationStreams() {
        // Builds two UserInfoInputViewModel instances over the same six fields and binds each
        // one's per-field validation back onto its field. Nothing is bound unless all six views
        // are found.
        val lastNameKana = view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)
        val firstNameKana = view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)
        val birthyear = view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)
        val birthmonth = view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)
        val birthday = view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)
        val phoneNumber = view?.findViewById<ValidationTextFieldView>(R.id.phoneField)
        if (lastNameKana != null && firstNameKana != null &&
            birthyear != null &&
            birthmonth != null &&
            birthday != null &&
            phoneNumber != null
        ) {
            // Arguments go first name, then last name, then year, month, day and phone, for both
            // instances.
            val viewModelRxTextChanged = UserInfoInputViewModel(
                firstNameKana.textChanges(),
                lastNameKana.textChanges(),
                birthyear.textChanges(),
                birthmonth.textChanges(),
                birthday.textChanges(),
                phoneNumber.textChanges()
            )
            viewModelRxTextChanged.firstNameKanaValidation
                .bindValidation(firstNameKana)
                .addTo(disposables)
            viewModelRxTextChanged.lastNameKanaValidation
                .bindValidation(lastNameKana)
                .addTo(disposables)
            viewModelRxTextChanged.birthYearValidation
                .bindValidation(birthyear)
                .addTo(disposables)
            viewModelRxTextChanged.birthMonthValidation
                .bindValidation(birthmonth)
                .addTo(disposables)
            viewModelRxTextChanged.birthDayValidation
                .bindValidation(birthday)
                .addTo(disposables)
            viewModelRxTextChanged.phoneNumberValidation
                .bindValidation(phoneNumber)
                .addTo(disposables)
            // Only the text-change instance drives the confirm button, so the button reacts to
            // every keystroke, not just to focus changes.
            viewModelRxTextChanged.enabled.subscribe {
                setConfirmButtonEnabled(it)
            }.addTo(disposables)

            // The focus-lost instance binds to the same fields, so a field shows whichever
            // validation result reached it last.
            val viewModelRxFocusLost = UserInfoInputViewModel(
                firstNameKana.textOnFocusLost(),
                lastNameKana.textOnFocusLost(),
                birthyear.textOnFocusLost(),
                birthmonth.textOnFocusLost(),
                birthday.textOnFocusLost(),
                phoneNumber.textOnFocusLost()
            )
            viewModelRxFocusLost.firstNameKanaValidation
                .bindValidation(firstNameKana)
                .addTo(disposables)
            viewModelRxFocusLost.lastNameKanaValidation
                .bindValidation(lastNameKana)
                .addTo(disposables)
            viewModelRxFocusLost.birthYearValidation
                .bindValidation(birthyear)
                .addTo(disposables)
            viewModelRxFocusLost.birthMonthValidation
                .bindValidation(birthmonth)
                .addTo(disposables)
            viewModelRxFocusLost.birthDayValidation
                .bindValidation(birthday)
                .addTo(disposables)
            viewModelRxFocusLost.phoneNumberValidation
                .bindValidation(phoneNumber)
                .addTo(disposables)
        }
    }
    // endregion

    private fun setConfirmButtonEnabled(enabled: Boolean) {
        // Green with isEnabled true, or pale blue with isEnabled false; colour and state always
        // change together.
        val bgColor = if (enabled) R.color.kelleyGreen else R.color.paleSkyBlue
        view?.findViewById<LeafButton>(R.id.confirm_button)?.apply {
            setBackgroundColor(getColor(bgColor))
            isEnabled = enabled
        }
    }

    private fun submitUserInput() {
        // A field that cannot be found reads as an empty string, so the request always receives
        // four strings.
        val lastName = view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.getText()?.toString() ?: ""
        val firstName = view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.getText()?.toString() ?: ""
        // Picker text such as 1985 plus the year suffix becomes 1985. The three parts are joined
        // with hyphens, giving 1985-4-7 without zero padding. Empty fields produce empty parts,
        // for example 1985--.
        val birthday: String =
            (view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.getText()?.toString()?.replace(getString2(R.string.msg239), "") ?: "") + "-" +
                    (view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.getText()?.toString()?.replace(getString2(R.string.msg240), "") ?: "") + "-" +
                    (view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.getText()?.toString()?.replace(getString2(R.string.msg241), "") ?: "")
        val phone = view?.findViewById<ValidationTextFieldView>(R.id.phoneField)?.textField?.getText()?.toString() ?: ""

        // Navigation happens only when the view model runs this callback; nothing here handles a
        // failed request.
        viewModel.requestPhoneAuthCode(phone, firstName, lastName, birthday) {
            navigateToVerificationCodeInput()
        }
    }

    /**
     * Each birthday field shows no keyboard and ignores long presses. A touch-down opens a
     * NumberPicker dialog, and every later text change clears the birthday error styling.
     */
    private fun setupBirthdayFields() {
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)
            ?.textField
            ?.apply {
                isLongClickable = false
                // TYPE_NULL keeps the soft keyboard from opening, so the only way to set this text
                // is the picker.
                inputType = InputType.TYPE_NULL
                setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        requestFocus()
                        // The year list runs from minBirthYear to this year inclusive, each entry
                        // being the number plus the year suffix.
                        val currentYear = Date().year()
                        val years = mutableListOf<String>()
                        for (i in minBirthYear..currentYear) {
                            years.add(i.toString() + getString2(R.string.msg239))
                        }
                        view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.let {
                            // An empty field opens at 1980. Otherwise the suffix is stripped and
                            // the number used directly: 1985 plus suffix gives picker value 1985,
                            // because minValue is 1900.
                            showPickerDialog(
                                it,
                                getString2(R.string.msg239),
                                years.toTypedArray(),
                                minBirthYear,
                                if (text.toString() == "") defaultBirthYear else text.toString()
                                    .replace(getString2(R.string.msg239), "").toInt()
                            )
                        }
                        rootContext.hideKeyboard()
                    }
                    // Returning true consumes every touch event, so the field never places a
                    // cursor or starts a selection.
                    true
                }
            }?.afterTextChangeEvents()?.subscribe {
                clearBirthdayErrors()
            }?.addTo(disposables)

        view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)
            ?.textField
            ?.apply {
                isLongClickable = false
                inputType = InputType.TYPE_NULL
                setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        requestFocus()
                        val months = mutableListOf<String>()
                        for (i in 1..12) {
                            months.add(i.toString() + getString2(R.string.msg240))
                        }
                        view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.let {
                            // Month entries are indexed from 0, so text 4 plus the month suffix
                            // opens at value 3, which is entries[3], 4 plus suffix.
                            showPickerDialog(
                                it,
                                getString2(R.string.msg240),
                                months.toTypedArray(),
                                0,
                                if (text.toString() == "") 0 else (text.toString()
                                    .replace(getString2(R.string.msg240), "").toInt() - 1)
                            )
                        }
                        rootContext.hideKeyboard()
                    }
                    true
                }
            }?.afterTextChangeEvents()?.subscribe {
                clearBirthdayErrors()
            }?.addTo(disposables)

        view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)
            ?.textField
            ?.apply {
                isLongClickable = false
                inputType = InputType.TYPE_NULL
                setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        requestFocus()
                        val days = mutableListOf<String>()
                        for (i in 1..31) {
                            days.add(i.toString() + getString2(R.string.msg241))
                        }
                        view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.let {
                            // Days are always 1 to 31 whatever month is chosen; the field's own
                            // validation stream judges the combination.
                            showPickerDialog(
                                it,
                                getString2(R.string.msg241),
                                days.toTypedArray(),
                                0,
                                if (text.toString() == "") 0 else (text.toString()
                                    .replace(getString2(R.string.msg241), "").toInt() - 1)
                            )
                        }
                        rootContext.hideKeyboard()
                    }
                    true
                }
            }?.afterTextChangeEvents()?.subscribe {
                clearBirthdayErrors()
            }?.addTo(disposables)
    }

    /**
     * Restores the default style on each birthday field that now has text, then hides the single
     * error label that the three fields share.
     */
    private fun clearBirthdayErrors() {
        // clear default error
        if (view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.getText()
                .isNullOrEmpty().not()
        ) {
            // Empty fields keep any error style they already show.
            view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.applyDefaultStyle()
        }
        if (view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.getText()
                .isNullOrEmpty().not()
        ) {
            view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.applyDefaultStyle()
        }
        if (view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.getText()
                .isNullOrEmpty().not()
        ) {
            view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.applyDefaultStyle()
        }
        // hide the shared birthday error label
        view?.findViewById<AppCompatTextView>(R.id.birthdayErrorLabel)?.visibility =
            View.GONE
    }

    /**
     * Shows entries in a NumberPicker whose values start at firstValue, and writes the chosen
     * entry's text into field when OK is pressed.
     */
    private fun showPickerDialog(
        field: ValidationTextFieldView,
        title: String,
        entries: Array<String>,
        firstValue: Int,
        defaultValue: Int
    ) {
        val numberPicker =
            NumberPicker(context).apply {
                val values = entries

                displayedValues = values
                minValue = firstValue
                // For years 1900 to 2000 there are 101 entries, so maxValue is 101 - 1 + 1900 =
                // 2000; for months it is 12 - 1 + 0 = 11.
                maxValue = values.size - 1 + firstValue
                wrapSelectorWheel = false
                // Blocking descendant focus stops the picker's inner text box from taking focus
                // and raising a keyboard.
                descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                // defaultValue must already be in picker values, not an entry index, so the year
                // caller passes a year and the others pass a zero-based index.
                value = defaultValue
            }

        // The OK handler subtracts firstValue to turn the picker value back into an entry index;
        // Cancel leaves the field unchanged.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(numberPicker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                field.textField.setText(entries[numberPicker.value - firstValue])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.show()
        // The buttons are read only after show(), because AlertDialog builds them when it is
        // shown.
        val post = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        post.setTextColor(getColor(R.color.kelleyGreen))
        val nega = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        nega.setTextColor(getColor(R.color.blueyGrey))
    }

    private fun closeFragment() {
        // Looks for the first LoginIdNavigationFragment among the activity's fragments. If there
        // is none, nothing is popped or removed.
        rootContext.supportFragmentManager
            .fragments
            .mapNotNull { fragment -> fragment as? LoginIdNavigationFragment }
            .firstOrNull()
            ?.let {
                // This fragment's own back stack is popped first, then the navigation container
                // slides out toward the bottom.
                fragmentManager?.popBackStackImmediate()
                rootContext.removeContainerOnMe(it, 0, R.anim.slide_out_bottom)
            }
    }

    private fun navigateToVerificationCodeInput() {
        rootContext.hideKeyboard()
        view?.let {
            val action = UserInfoToVerificationCodeDirections.actionUserInfomationInputFragmentToVerificationCodeInputFragment()
            // The nav controller is found from this fragment's view, so this runs only while the
            // view exists.
            Navigation.findNavController(it).navigate(action)
        }
    }

    /**
     * Closes the retrieval flow and always returns false.
     */
    override fun check(): Boolean {
        closeFragment()
        return false
    }

    override fun onDestroyView() {
        // Subscriptions are cleared before the view goes away, so no listener is left acting on
        // destroyed views.
        disposables.clear()
        super.onDestroyView()
        // Runs after the base class has torn down the view.
        rootContext.removeContainer(this)
    }
}
