/*
 * Loads the user's profile into seven validated text fields, watches for edits against the loaded
 * values, and saves the changes. setupBindings runs from onViewCreated. It fetches the current
 * info through UserInfoForm.getUserInfo, keeps the loaded values in the private string fields,
 * then rebuilds the form from the fields' text streams. Each field's change listener sets isDirty,
 * and the form's enabled stream sets validationResult; both feed updateSaveButton. Saving goes
 * through a PIN screen only when the phone text differs from the loaded phone, then submitProfile
 * sends the values and navigateBack leaves according to fromPage. Most subscriptions share one
 * CompositeDisposable.
 */
package app.profile.change

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.hideKeyboard
import app.context.rootContext as rootActivity
import app.context.localizable as string
import app.datepicker.DatePickerDialog
import app.home2.HomeFragment
import app.home.HomeFragment.ScreenIndex
import app.pin.PinFragment
import app.util.DateFormatPattern
import app.util.bindValidation
import app.util.dayOfMonth
import app.util.genderCodeToLabelResId
import app.util.genderLabelToCode
import app.util.hideKeyboardOnTouch
import app.util.month
import app.util.parseDate
import app.util.textChanges
import app.util.year
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as addFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * As a ConditionCheck, check either navigates away or asks for confirmation, and it returns false
 * on every path.
 */
class ChangeProfileFragment : Fragment(),
    Titled, ConditionCheck {

    // enum for page using this fragment
    enum class FromPage(private val pageName: String) {
        /**
         * The value comes from the "fromPage" argument. It chooses the exit route in navigateBack
         * and decides whether the birthday field can be edited.
         */
        ConfigurationFragment("ConfigurationFragment"),
        OpenAccountFragment("OpenAccountFragment")
    }

    /**
     * Mirrors the latest value from viewModel.enabled, so it is true only while the form reports
     * every field valid.
     */
    private var validationResult: Boolean = false
    /**
     * Only ever set to true, by a field whose text differs from its loaded value, so it stays true
     * even if the edit is undone.
     */
    private var isDirty: Boolean = false

    // share single disposables instance to manage every observers
    private val disposables = CompositeDisposable()

    /**
     * Resolved once, when the fragment instance is constructed.
     */
    override val title: String = string(R.string.msg072)

    /**
     * getUserInfo is called on this default instance. setupBindings replaces it with a form built
     * from the fields' text streams, but only when all seven fields are found.
     */
    private var viewModel = UserInfoForm()

    // list of input views
    private var inputViews = arrayOfNulls<ValidationTextFieldView>(5)

    // var to keep (old) values
    private var lastName: String = ""
    private var lastNameKana: String = ""
    private var firstName: String = ""
    private var firstNameKana: String = ""
    private var gender: String = ""
    private var phone: String = ""
    /**
     * Holds the slash-separated form of the loaded birthday; for example, a loaded "1990-04-01" is
     * kept as "1990/04/01".
     */
    private var birthdayText: String = ""
    /**
     * Stays at this default when the fragment has no arguments.
     */
    private var fromPage: FromPage = FromPage.ConfigurationFragment

    /**
     * Parsed from birthdayText and used only to preselect the date in the picker; when it is null,
     * all three values passed to the picker are null.
     */
    private var birthday: Date? = null
    /**
     * A single picker instance is reused each time the birthday field is touched.
     */
    private val datePicker = DatePickerDialog()

    /**
     * setupBindings looks views up through the fragment's view, which exists only after
     * onCreateView has returned, so it runs here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // log "change profile screen view"
        AnalyticsTracker.logScreenView(PageName.changeProfile.rawValue)
        setupBindings()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.change_profile_fragment, container, false)
    }

    /**
     * With no arguments, fromPage keeps its default; otherwise the "fromPage" entry is cast
     * directly to FromPage.
     */
    private fun readFromPageArgument() {
        arguments?.run {
            fromPage = get("fromPage") as FromPage
        }
    }

    /**
     * Writing the picked date into the field fires that field's change listener, which marks the
     * form dirty if the text differs from the loaded birthdayText. The birthday Date itself is not
     * updated, so the picker always reopens at the loaded date.
     */
    private fun showBirthdayPicker() {
        // call dialog
        datePicker.show(
            birthday?.year(),
            birthday?.month(),
            birthday?.dayOfMonth()
        ) {
            // when DatePicker dialog pressed ok
            val c = datePicker.datePicker
            view?.findViewById<ValidationTextFieldView>(R.id.input_birthday_view)?.textField?.setText(
                c.getDateStringFromPicker()
            )
        }
    }

    private fun showGenderDialog() {
        // Hides the keyboard first so it does not stay open behind the choice dialog.
        rootActivity.hideKeyboard()

        val items = arrayOf(
            string(R.string.msg085),
            string(R.string.msg084),
            string(R.string.msg139)
        )
        AlertDialog.Builder(
            activity,
            R.style.AlertDialogStyle
        )
            .setTitle(string(R.string.msg082))
            .setItems(items) { _, which ->
                view?.findViewById<ValidationTextFieldView>(R.id.input_gender_view)?.textField?.setText(
                    when (which) {
                        // The which index follows the order of items above; any other index leaves
                        // the field unchanged through return@setItems. Setting the text fires the
                        // gender listener, which compares the new label with the loaded gender.
                        0 -> string(R.string.msg085)
                        1 -> string(R.string.msg084)
                        2 -> string(R.string.msg139)
                        else -> return@setItems
                    }
                )
            }
            .show()
    }

    /**
     * Reads all seven fields fresh at submit time, sending an empty string for any field that is
     * not found. pin is null when the phone was not changed. After a successful update, an alert
     * is shown, and its completion callback runs navigateBack.
     */
    private fun submitProfile(pin: String? = null) {
        val lastNameV = view?.findViewById<ValidationTextFieldView>(R.id.input_last_name_view)
        val firstNameV = view?.findViewById<ValidationTextFieldView>(R.id.input_first_name_view)
        val lastNameKanaV =
            view?.findViewById<ValidationTextFieldView>(R.id.input_last_name_kana_view)
        val firstNameKanaV =
            view?.findViewById<ValidationTextFieldView>(R.id.input_first_name_kana_view)
        val genderV = view?.findViewById<ValidationTextFieldView>(R.id.input_gender_view)
        val phoneV = view?.findViewById<ValidationTextFieldView>(R.id.input_phone_view)
        val birthdayV = view?.findViewById<ValidationTextFieldView>(R.id.input_birthday_view)

        // Converts the shown label back to a gender code, reversing the genderCodeToLabelResId
        // call made at load time.
        val genderString = genderLabelToCode(genderV?.textField?.text?.toString() ?: "")

        viewModel.updateUserInfo(
            lastNameV?.textField?.text?.toString() ?: "",
            firstNameV?.textField?.text?.toString() ?: "",
            lastNameKanaV?.textField?.text?.toString() ?: "",
            firstNameKanaV?.textField?.text?.toString() ?: "",
            genderString,
            phoneV?.textField?.text?.toString() ?: "",
            birthdayV?.textField?.text?.toString()?.replace("/", "-") ?: "",
            pin
        ) {
            // alert success
            rootActivity.showAlert(
                string(R.string.msg804),
                getFormattedString(
                    R.string.msg805,
                    string(R.string.msg108)
                )
            ) {
                // navigate on complete
                navigateBack()
            }
        }
    }

    private fun navigateBack() {
        when (fromPage) {
            FromPage.ConfigurationFragment -> {
                // Replaces the root container with a new HomeFragment opened at its configuration
                // screen, sliding in from the left.
                rootActivity.setRootContainer(
                    HomeFragment().withArgument(
                        HomeFragment.Argument(
                            ScreenIndex.configuration
                        )
                    ),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
            }
            FromPage.OpenAccountFragment -> {
                // When opened from account opening, the back stack is popped and this fragment is
                // passed to removeContainerOnMe with a top/bottom slide. This is the same call used to
                // close the PIN screen.
                fragmentManager?.popBackStack()
                rootActivity.removeContainerOnMe(
                    this,
                    R.anim.slide_in_top,
                    R.anim.slide_out_bottom
                )
            }
        }
    }

    /**
     * Switches the field to the borderless style and turns off both editing and focus; a null view
     * is ignored.
     */
    private fun makeReadOnly(view: ValidationTextFieldView?) {
        view?.textField?.apply {
            fieldDesignFlag = ValidationStyle.nonBorderStyle
            isEnabled = false
            isFocusable = false
        }
    }

    /**
     * The button is green and enabled only when the form is valid and something was edited. For
     * example, valid but untouched loaded data leaves isDirty false, so the button stays pale and
     * disabled.
     */
    private fun updateSaveButton() {
        val colorCode = if (validationResult && isDirty) R.color.kelleyGreen else R.color.paleSkyBlue
        val updateLabelButton = view?.findViewById<AppCompatButton>(R.id.save_button_profile)

        updateLabelButton?.let {
            it.setTextColor(getColor(colorCode))
            if (validationResult && isDirty) {
                it.isEnabled = true
            } else {
                it.isEnabled = false
            }
        }
    }

    /**
     * Gives every field in inputViews the green borderless style and fits each field's height. It
     * then blocks direct editing of gender, which is changed only through the dialog, and starts
     * the save button disabled.
     */
    private fun initFieldStyles() {
        for (view in inputViews) {
            view?.apply {
                textField.apply {
                    fieldDesignFlag = ValidationStyle.nonBorderGreenTextStyle
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    setTextColor(getColor(R.color.kelleyGreen))
                }
                textLabel.setAutoSizeRange(16, 1)
                this.fitTextFieldHeight()
            }
        }
        // gender field cannot be edited
        view?.findViewById<ValidationTextFieldView>(R.id.input_gender_view)?.textField?.isEnabled =
            false
        view?.findViewById<AppCompatButton>(R.id.save_button_profile)?.isEnabled = false
    }

    // setup input widget
    fun setupBindings() {
        // Each lookup can yield null, and every later step on these views uses safe calls or null
        // checks.
        val lastNameText = view?.findViewById<ValidationTextFieldView>(R.id.input_last_name_view)
        val firstNameText = view?.findViewById<ValidationTextFieldView>(R.id.input_first_name_view)
        val lastNameKanaText =
            view?.findViewById<ValidationTextFieldView>(R.id.input_last_name_kana_view)
        val firstNameKanaText =
            view?.findViewById<ValidationTextFieldView>(R.id.input_first_name_kana_view)
        val genderText = view?.findViewById<ValidationTextFieldView>(R.id.input_gender_view)
        val phoneText = view?.findViewById<ValidationTextFieldView>(R.id.input_phone_view)
        val birthdayText = view?.findViewById<ValidationTextFieldView>(R.id.input_birthday_view)

        // Each loaded value is stored before it is written into its field. If the listeners below
        // are already subscribed when this runs, every setText they see equals the stored value,
        // so isDirty stays false.
        viewModel.getUserInfo {
            lastName = it.data.last_name
            lastNameText?.textField?.setText(lastName)
            firstName = it.data.first_name
            firstNameText?.textField?.setText(firstName)
            lastNameKana = it.data.last_name_kana
            lastNameKanaText?.textField?.setText(lastNameKana)
            firstNameKana = it.data.first_name_kana
            firstNameKanaText?.textField?.setText(firstNameKana)
            // this.birthdayText is the String property; the bare birthdayText in this method is
            // the local view. A null birthday becomes "".
            this.birthdayText = it.data.birthday?.replace("-", "/") ?: ""
            birthday = this.birthdayText.parseDate(DateFormatPattern.yearMonthDay.pattern)
            birthdayText?.textField?.setText(this.birthdayText)
            gender = genderCodeToLabelResId(it.data.gender)
            genderText?.textField?.setText(gender)
            // When no phone is loaded, phone stays "" and the field is left as it is.
            it.data.phone?.let {
                phone = it
                phoneText?.textField?.setText(it)
            }
        }

        // keep reference to all input view widget
        inputViews = arrayOf(
            lastNameText,
            firstNameText,
            lastNameKanaText,
            firstNameKanaText,
            genderText,
            phoneText,
            birthdayText
        )

        // frequently combine all input
        if (lastNameText != null && firstNameText != null && lastNameKanaText != null && firstNameKanaText != null && genderText != null && phoneText != null && birthdayText != null) {
            // This must run before the bindValidation calls below, because they read the streams
            // from whichever form viewModel holds at that moment.
            viewModel = UserInfoForm(
                lastNameText.textChanges(),
                firstNameText.textChanges(),
                lastNameKanaText.textChanges(),
                firstNameKanaText.textChanges(),
                genderText.textChanges(),
                phoneText.textChanges(),
                birthdayText.textChanges()
            )
        }

        // Length caps: 64 for each name, 13 for the phone, and 28 for each kana field to start
        // with.
        val nameFilter: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(64))
        val kanaFilter: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(28))
        val lastNameKanaFilter: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(28))
        val phoneFilter: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(13))

        // just bind the view
        firstNameText?.let {
            viewModel.firstName.bindValidation(it).addTo(disposables)
            it.textField.setFilters(nameFilter)
            it.textField.afterTextChangeEvents().subscribe {
                if (firstNameText.textField.text.toString() != firstName) {
                    isDirty = true
                    updateSaveButton()
                }
            }.addTo(disposables)
        }

        lastNameText?.let {
            viewModel.lastName.bindValidation(it).addTo(disposables)
            it.textField.setFilters(nameFilter)
            it.textField.afterTextChangeEvents().subscribe {
                if (lastNameText.textField.text.toString() != lastName) {
                    isDirty = true
                    updateSaveButton()
                }
            }.addTo(disposables)
        }

        // both kana fields together allow 29 characters
        firstNameKanaText?.let {
            viewModel.firstNameKana.bindValidation(it).addTo(disposables)
            it.textField.setFilters(kanaFilter)
            it.textField.afterTextChangeEvents().subscribe {
                if (firstNameKanaText.textField.text.toString() != firstNameKana) {
                    isDirty = true
                    updateSaveButton()
                }
                // Recomputes the last-name kana cap from the first-name kana length. For example,
                // 10 characters here leave room for 29 − 10 = 19 there, and an empty field
                // restores 28. The shared array is edited in place and then re-applied to the
                // other field.
                if (firstNameKanaText.textField.text.toString().isEmpty()) {
                    lastNameKanaFilter[0] = InputFilter.LengthFilter(28)
                } else {
                    lastNameKanaFilter[0] =
                        InputFilter.LengthFilter(29 - firstNameKanaText.textField.text.toString().length)
                }
                lastNameKanaText?.textField?.setFilters(lastNameKanaFilter)
            }.addTo(disposables)
        }

        lastNameKanaText?.let {
            viewModel.lastNameKana.bindValidation(it).addTo(disposables)
            it.textField.setFilters(lastNameKanaFilter)
            it.textField.afterTextChangeEvents().subscribe {
                if (lastNameKanaText.textField.text.toString() != lastNameKana) {
                    isDirty = true
                    updateSaveButton()
                }
                // Mirror of the first-name kana rule. For example, 20 characters here cap the
                // first-name kana at 9. A LengthFilter limits only new input and does not trim
                // text already in the field.
                if (lastNameKanaText.textField.text.toString().isEmpty()) {
                    kanaFilter[0] = InputFilter.LengthFilter(28)
                } else {
                    kanaFilter[0] =
                        InputFilter.LengthFilter(29 - lastNameKanaText.textField.text.toString().length)
                }
                firstNameKanaText?.textField?.setFilters(kanaFilter)
            }.addTo(disposables)
        }

        birthdayText?.let {
            viewModel.birthday.bindValidation(it).addTo(disposables)
            it.textField.afterTextChangeEvents().subscribe {
                // Compares against this.birthdayText, the loaded slash-formatted string, not the
                // local view.
                if (birthdayText.textField.text.toString() != this.birthdayText) {
                    isDirty = true
                    updateSaveButton()
                }
            }
        }

        genderText?.let {
            viewModel.gender.bindValidation(it).addTo(disposables)
            it.textField.afterTextChangeEvents().subscribe {
                if (genderText.textField.text.toString() != gender) {
                    isDirty = true
                    updateSaveButton()
                }
            }.addTo(disposables)
        }

        phoneText?.let {
            viewModel.phone.bindValidation(it).addTo(disposables)
            it.textField.setFilters(phoneFilter)
            // Sets a phone keyboard type to go with the 13-character cap.
            it.textField.inputType = InputType.TYPE_CLASS_PHONE
            it.textField.afterTextChangeEvents().subscribe {
                if (phoneText.textField.text.toString() != phone) {
                    isDirty = true
                    updateSaveButton()
                }
            }.addTo(disposables)
        }

        // handle submit status
        viewModel.enabled.subscribe { enableSubmit ->
            validationResult = enableSubmit
            // Re-evaluates the button on every validity change, because enabling also depends on
            // isDirty.
            updateSaveButton()
        }.addTo(disposables)

        // close keyboard when touch outside
        view?.hideKeyboardOnTouch()?.subscribe()?.addTo(disposables)

        // Toolbar navigation goes through check, so unsaved edits trigger the confirmation dialog;
        // the Boolean it returns is ignored here.
        view?.findViewById<Toolbar>(R.id.toolbar_change_profile)?.setNavigationOnClickListener {
            check()
        }

        // touch gender field
        view?.findViewById<View>(R.id.touch_gender_view)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The overlay returns true for every event, so the gender field never receives
                // touches itself; only ACTION_DOWN opens the dialog.
                showGenderDialog()
            }
            true
        }

        view?.findViewById<AppCompatButton>(R.id.save_button_profile)?.clicks()?.subscribe {
            // Compared with the loaded phone. A missing field yields null, which differs from the
            // loaded string and so also takes the PIN path.
            val phone = phoneText?.textField?.text?.toString()
            // if updating phone number = true
            if (phone != this.phone) {
                // shows up pin fragment
                val pinFragment = PinFragment()

                // The PIN screen slides in from the bottom. On completion, pin.second is passed to
                // submitProfile and the PIN screen is removed. Closing it removes the screen
                // without saving.
                rootActivity.addFragment(
                    pinFragment.withArgs(
                        PinFragment.Args(
                            didComplete = { pin ->
                                submitProfile(pin.second)
                                // close PIN Fragment on complete
                                rootActivity.removeContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom)
                            },
                            didClose = {
                                rootActivity.removeContainerOnMe(pinFragment, 0, R.anim.slide_out_bottom)
                            },
                            hasCloseButton = true,
                            isSetup = false
                        )
                    ),
                    R.anim.slide_in_bottom,
                    0
                )
            }
            else {
                // The phone is unchanged, so the profile is saved directly with no PIN.
                submitProfile(null)
            }
        }?.addTo(disposables)

        // Runs after inputViews holds the seven fields, so it styles all of them.
        initFieldStyles()

        // birthday can only be edited when opened from account opening
        readFromPageArgument()

        // readFromPageArgument must run before this; navigateBack reads the same fromPage later.
        // From configuration, the birthday is read-only and its overlay swallows every touch. From
        // account opening, the toolbar shows a close icon and ACTION_DOWN on the overlay opens the
        // picker.
        when (fromPage) {
            FromPage.ConfigurationFragment -> {
                makeReadOnly(birthdayText)

                view?.findViewById<View>(R.id.touch_birthday_view)?.setOnTouchListener { _, _ -> true }
            }
            FromPage.OpenAccountFragment -> {
                view?.findViewById<Toolbar>(R.id.toolbar_change_profile)
                    ?.setNavigationIcon(R.mipmap.item_close_green)
                view?.findViewById<View>(R.id.touch_birthday_view)?.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        showBirthdayPicker()
                    }
                    true
                }
            }
        }
    }

    override fun check(): Boolean {
        rootActivity.hideKeyboard()
        // Also hides the soft input through InputMethodManager using this view's window token, in
        // addition to the rootActivity.hideKeyboard call above.
        val imm = rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
        // With unsaved edits, a custom-layout dialog asks for confirmation. The positive button
        // leaves through navigateBack, and the negative button has no listener, so it only closes
        // the dialog. Without edits, it leaves at once.
        if (isDirty) {
            val builder = AlertDialog.Builder(rootActivity, R.style.AlertDialogStyle)
            val inflater = activity?.layoutInflater
            val dialogLayout = inflater?.inflate(R.layout.custom_alert_dialog, null)
            val content = dialogLayout?.findViewById<TextView>(R.id.messageTextView)

            content?.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                16f
            )
            content?.text = string(R.string.msg825)
            builder.setView(dialogLayout)
            builder.setPositiveButton(string(R.string.msg001)
            ) { _, _ ->
                navigateBack()
            }
            builder.setNegativeButton(string(R.string.msg002), null)
            builder.show()
        } else {
            navigateBack()
        }
        return false
    }
}
