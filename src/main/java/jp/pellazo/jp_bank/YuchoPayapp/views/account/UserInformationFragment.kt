package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as present
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextField
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.registration.EmailConfirmIndividualIdRequest
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.registration.EmailConfirmIndividualIdResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.common.validation.ValidationView
import app.util.DateFormatPattern
import app.util.bindInputValidation
import app.util.bindValidation
import app.util.hideKeyboardOnTouch
import app.util.isFuture
import app.util.isValidDate
import app.util.parseDate
import app.util.replaceNewlines
import app.util.rxTextChanged
import app.util.rxTextView
import app.util.setIsMadotabUser
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView
import app.util.year
import app.base.ConditionCheck
import app.context.Logger
import app.context.hideKeyboard as closeKeyboard
import app.context.getColor as color
import app.context.localizable
import app.context.toFormattedString as localizableFormat
import app.context.rootContext as rootActivity
import app.webview.WebViewFragment
import java.util.Date
import java.util.regex.Pattern

/**
 * Owns the whole form. Navigation arguments and validity flags are kept as mutable fields, and
 * every helper looks its views up by id through view?. on each use instead of caching them, so a
 * helper silently does nothing when the view is gone.
 */
class UserInformationFragment : Fragment(), ConditionCheck {
    /**
     * Maps the server's error_parameter strings, held in value, to form inputs.
     * onEmailConfirmFailed picks the entry whose value equals the response's error_parameter, and
     * showErrorStyle turns that entry into a field to highlight. A string that matches no entry
     * yields null, and then no field is styled.
     */
    enum class Parameter(val value: String) {
        loginId("login_id"),
        firstName("first_name"),
        lastName("last_name"),
        firstNameKana("first_name_kana"),
        lastNameKana("last_name_kana"),
        email("email"),
        birthday("birthday"),
        gender("gender"),
        phone("phone"),
        password("password"),
        pin("pin"),
        confirmCode("confirm_code"),
        cptpOccupationType("cptp_occupation_type"),
        occupationDetail("occupation_detail"),
        cptpPurposeType("cptp_purpose_type"),
        usagePurposeDetail("usage_purpose_detail"),
        expiredAt("expired_at");
    }

    /**
     * Character limits applied as LengthFilters in setupInputFilters. maxLengthNameKana is the
     * starting budget that the two kana fields share; each kana field's limit is recomputed from
     * the other field's current length.
     */
    companion object {
        private const val maxLengthName: Int = 64
        private const val maxLengthNameKana: Int = 28
        private const val maxLengthDetail: Int = 32
        private const val maxLengthPassword: Int = 64
        private const val maxLengthPin: Int = 6
    }

    /**
     * Copied from the navigation arguments in onViewCreated. createEmailConfirmRequest builds a
     * request only when all three are non-null, and navigateToSelectInputMethod hands them back
     * unchanged, nulls included.
     */
    private var loginId: String? = null
    private var email: String? = null
    private var confirmCode: String? = null
    /**
     * disposeBag holds every view-bound subscription plus the confirm request and is cleared in
     * onDestroyView. requestDisposeBag holds only the follow-up calls started after a successful
     * confirm and is cleared in onDestroy, so those calls keep running after navigation has torn
     * down this view.
     */
    private val disposeBag = CompositeDisposable()
    private val requestDisposeBag = CompositeDisposable()
    /**
     * Replaced in onViewCreated with the fourteen ValidationTextFieldView wrappers; setupViews
     * restyles their labels. The password and PIN fields use a different wrapper type and are not
     * in this array. An id that is not found leaves a null entry, which mapNotNull skips.
     */
    private var textFields = arrayOfNulls<ValidationTextFieldView?>(5)
    /**
     * validationResult mirrors the latest enabled value of the AccountInputForm fed by
     * rxTextChanged. occupationValid and usagePurposeValid start false and are recomputed by
     * updateDetailValidity on each text event of the occupation and purpose type and detail
     * fields.
     */
    private var validationResult: Boolean = false
    private var occupationValid: Boolean = false
    private var usagePurposeValid: Boolean = false
    /**
     * Scoped to the activity, so it is the same instance that onEmailConfirmSucceeded obtains
     * through its own ViewModelProvider(rootActivity) lookup, and the same instance that the
     * delete button clears.
     */
    private val postOfficeViewModel by lazy { ViewModelProvider(rootActivity).get(PostOfficeParamsViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_user_information_fragment, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.userInformation.rawValue)

        // Without arguments the method stops here: fields get no hints, no validation and no click
        // handlers.
        val args = arguments ?: return
        val navigationArgs = UserInformationFragmentArgs.fromBundle(args)

        loginId = navigationArgs.loginId
        email = navigationArgs.email
        confirmCode = navigationArgs.confirmCode

        // Assigned before setupViews, which reads textFields to resize and align each field's
        // label.
        textFields = arrayOf<ValidationTextFieldView?>(
            view.findViewById(R.id.lastNameField),
            view.findViewById(R.id.firstNameField),
            view.findViewById(R.id.lastNameKanaField),
            view.findViewById(R.id.firstNameKanaField),
            view.findViewById(R.id.birthdayYearField),
            view.findViewById(R.id.birthdayMonthField),
            view.findViewById(R.id.birthdayDayField),
            view.findViewById(R.id.genderField),
            view.findViewById(R.id.phoneField),
            view.findViewById(R.id.cptpOccupationTypeField),
            view.findViewById(R.id.occupationDetailField),
            view.findViewById(R.id.cptpPurposeTypeField),
            view.findViewById(R.id.usagePurposeDetailField),
            view.findViewById(R.id.routeField)
        )
        // setupViews runs first, so input filters, the focus chain, link text and the disabled
        // commit button are in place before hints are set and the rx bindings start observing the
        // fields.
        setupViews()
        setFieldHints()

        bindValidationObservables()
        bindFieldListeners()

        // Opens the post office search list. The route field's text, with newlines replaced, goes
        // in under the key searchText; a missing route field or null text sends an empty string.
        // The keyboard is hidden before the list is presented.
        view.findViewById<Button>(R.id.routeButton)?.run {
            throttleClicks().subscribe {
                hideKeyboard()

                val bundle = Bundle()
                val inputText =
                    view.findViewById<ValidationTextFieldView>(R.id.routeField)?.textField?.text?.toString()
                        ?.replaceNewlines() ?: ""

                bundle.putString("searchText", inputText)

                val dialog = PostOfficeListFragment()
                dialog.arguments = bundle

                rootActivity.present(dialog, R.anim.slide_in_bottom, FragmentTransaction.TRANSIT_NONE)
            }.addTo(disposeBag)
        }

        // Clears the chosen post office from both the screen and the shared view model, so
        // onEmailConfirmSucceeded skips ApiService.registerOffice.
        view.findViewById<Button>(R.id.routePostDeleteButton)?.run {
            throttleClicks().subscribe {
                view.findViewById<ConstraintLayout>(R.id.routeSelectedGroup)?.visibility = View.GONE
                view.findViewById<AppCompatTextView>(R.id.routePostOffice)?.text = ""
                postOfficeViewModel.clearPostOfficeParams()
            }.addTo(disposeBag)
        }

        view.findViewById<LeafButton>(R.id.commitButton)?.run {
            throttleClicks().subscribe {
                onCommitClicked()
            }.addTo(disposeBag)
        }

        // A checkbox click only re-evaluates the commit button. It does not change
        // validationResult or the detail flags, which come from the form streams and the field
        // listeners.
        view.findViewById<CheckBox>(R.id.termsCheckbox)?.run {
            clicks().subscribe {
                enableCommitButtonIfNeeded()
            }.addTo(disposeBag)
        }

        view.findViewById<CheckBox>(R.id.privacyPolicyCheckbox)?.run {
            clicks().subscribe {
                enableCommitButtonIfNeeded()
            }.addTo(disposeBag)
        }

        // Adds a help menu item that opens the help list in a closable WebViewFragment, limited to
        // the FAQ and jp content domains and titled msg048. The listener returns false for every
        // item, the help item included.
        view.findViewById<Toolbar>(R.id.account_user_information_navigation_toolbar)?.run {
            inflateMenu(R.menu.payment_setting_webview_toolbar_menu)
            setOnMenuItemClickListener { item: MenuItem ->
                if (R.id.help == item.itemId) {
                    val creditCardListFragment = WebViewFragment()
                    creditCardListFragment.url = ContentsUrl.helpList.rawValue
                    creditCardListFragment.allowedDomains =
                        listOf(ContentsUrl.faqDomain.rawValue, ContentsUrl.jpDomain.rawValue)
                    creditCardListFragment.isClosable = true
                    creditCardListFragment.title = localizable(R.string.msg048)
                    rootActivity.present(
                        creditCardListFragment,
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_top
                    )
                }
                false
            }
        }
    }

    /**
     * Implements ConditionCheck by navigating back to the input-method selection screen whenever a
     * view exists. It returns false in every case.
     */
    override fun check(): Boolean {
        view?.let {
            navigateToSelectInputMethod()
        }
        return false
    }

    override fun onStart() {
        super.onStart()

        view?.findViewById<ScrollView>(R.id.scrollView)?.run {
            hideKeyboardOnTouch().subscribe().addTo(disposeBag)
        }
    }

    override fun onDestroyView() {
        disposeBag.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        requestDisposeBag.clear()
        super.onDestroy()
    }

    /**
     * Applies the length caps, turns off long-press on the typed fields and makes both PIN fields
     * masked numeric input. A LengthFilter acts on characters as they are entered; text already in
     * a field is not trimmed when its filters are replaced.
     */
    private fun setupInputFilters() {
        // One filter array is shared by both name fields, each capped at maxLengthName.
        arrayOf<InputFilter>(
            LengthFilter(maxLengthName))
            .let {
                view?.findViewById<ValidationTextFieldView>(R.id.lastNameField)?.textField?.filters = it
                view?.findViewById<ValidationTextFieldView>(R.id.firstNameField)?.textField?.filters = it
            }

        // Separate arrays, so each kana field's cap can change on its own. Each listener below
        // writes a new LengthFilter into the other field's array and then assigns that array to
        // the other field again, which applies the new cap.
        val inputFilterFirstNameKana: Array<InputFilter> = arrayOf<InputFilter>(
            LengthFilter(maxLengthNameKana)
        )
        val inputFilterLastNameKana: Array<InputFilter> = arrayOf<InputFilter>(
            LengthFilter(maxLengthNameKana)
        )

        // The two kana fields share one length budget: typing in one shrinks the other's limit.
        view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.run {
            filters = inputFilterLastNameKana
            afterTextChangeEvents().subscribe {
                if (text.toString().isEmpty()) {
                    inputFilterFirstNameKana[0] = LengthFilter(maxLengthNameKana)
                } else {
                    // Remaining budget for the first-name kana field: with a 3-character last-name
                    // kana the limit becomes 28 - 3 + 1 = 26. Emptying the last-name kana restores
                    // the full 28.
                    inputFilterFirstNameKana[0] = LengthFilter(maxLengthNameKana - text.toString().length + 1)
                }
                view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.filters =
                    inputFilterFirstNameKana
            }.addTo(disposeBag)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.run {
            filters = inputFilterFirstNameKana
            afterTextChangeEvents().subscribe {
                if (text.toString().isEmpty()) {
                    inputFilterLastNameKana[0] = LengthFilter(maxLengthNameKana)
                } else {
                    // Same rule in the other direction: a 5-character first-name kana caps the
                    // last-name kana at 28 - 5 + 1 = 24.
                    inputFilterLastNameKana[0] = LengthFilter(maxLengthNameKana - text.toString().length + 1)
                }
                view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.filters =
                    inputFilterLastNameKana
            }.addTo(disposeBag)
        }

        arrayOf<InputFilter>(LengthFilter(maxLengthDetail))
            .let {
                view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)?.textField?.filters = it
                view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)?.textField?.filters = it
            }

        arrayOf<InputFilter>(LengthFilter(maxLengthPassword))
            .let {
                view?.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField)?.textField?.filters = it
            }

        arrayOf<InputFilter>(LengthFilter(maxLengthPin))
            .let {
                view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField)?.textField?.filters = it
                view?.findViewById<ValidationTextInputTextFieldView>(R.id.rePinField)?.textField?.filters = it
            }

        // Long-press is turned off on each typed field, including both PIN entries, so long-press
        // text actions are not offered on them.
        view?.findViewById<ValidationTextFieldView>(R.id.lastNameField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextFieldView>(R.id.firstNameField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextFieldView>(R.id.phoneField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)?.textField?.isLongClickable = false

        view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.rePinField)?.textField?.isLongClickable = false

        // Numeric keypad with masked digits for the PIN and its confirmation. The 6-character
        // filter set above caps their length.
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField)?.textField?.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.rePinField)?.textField?.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    /**
     * Placeholder text comes from string resources. The gender, occupation type and purpose type
     * pickers share one hint, msg139, and both detail fields share msg101.
     */
    private fun setFieldHints() {
        view?.findViewById<ValidationTextFieldView>(R.id.lastNameField)?.textField?.hint =
            localizable(R.string.msg066)
        view?.findViewById<ValidationTextFieldView>(R.id.firstNameField)?.textField?.hint =
            localizable(R.string.msg067)
        view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)?.textField?.hint =
            localizable(R.string.msg098)
        view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)?.textField?.hint =
            localizable(R.string.msg099)
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.hint =
            localizable(R.string.msg239)
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.hint =
            localizable(R.string.msg240)
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.hint =
            localizable(R.string.msg241)
        view?.findViewById<ValidationTextFieldView>(R.id.genderField)?.textField?.hint =
            localizable(R.string.msg139)
        view?.findViewById<ValidationTextFieldView>(R.id.phoneField)?.textField?.hint =
            localizable(R.string.msg100)
        view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)?.textField?.hint =
            localizable(R.string.msg139)
        view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)?.textField?.hint =
            localizable(R.string.msg139)
        view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)?.textField?.hint =
            localizable(R.string.msg101)
        view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)?.textField?.hint =
            localizable(R.string.msg101)
        view?.findViewById<ValidationTextFieldView>(R.id.routeField)?.textField?.hint =
            localizable(R.string.msg231)
    }

    /**
     * Both consent sentences come from one template, msg316, with the link text substituted into
     * it. makeLinkSpan then makes that substituted text the clickable part, pointing at the terms
     * or privacy policy URL. LinkMovementMethod is what lets the span receive taps; the link color
     * is set separately.
     */
    private fun setupTermsAndPrivacyLinks() {
        val urlTermsText = localizableFormat(R.string.msg316, localizable(R.string.msg050))

        val termsSpannableString = makeLinkSpan(
            urlTermsText,
            localizable(R.string.msg050),
            ContentsUrl.terms.rawValue
        )

        view?.findViewById<TextView>(R.id.termsTextView)?.run {
            text = termsSpannableString
            setLinkTextColor(color(R.color.kelleyGreen))
            movementMethod = LinkMovementMethod.getInstance()
        }

        val privacyPolicyText = localizableFormat(R.string.msg316, localizable(R.string.msg051))

        val privacyPolicySpannableString = makeLinkSpan(
            privacyPolicyText,
            localizable(R.string.msg051),
            ContentsUrl.privacyPolicy.rawValue
        )

        view?.findViewById<TextView>(R.id.privacyPolicyTextView)?.run {
            text = privacyPolicySpannableString
            setLinkTextColor(color(R.color.kelleyGreen))
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Connects every field to AccountInputForm validators twice, once from rxTextChanged and once
     * from rxTextView, and each result is bound back to its own field. Only the rxTextChanged
     * form's enabled stream updates validationResult and the commit button. If any of the
     * seventeen views is missing, nothing is bound, validationResult stays false and the commit
     * button can never be enabled.
     */
    private fun bindValidationObservables() {
        val lastName = view?.findViewById<ValidationTextFieldView>(R.id.lastNameField)
        val firstName = view?.findViewById<ValidationTextFieldView>(R.id.firstNameField)
        val lastNameKana = view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)
        val firstNameKana = view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)
        val birthYear = view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)
        val birthMonth = view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)
        val birthDay = view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)
        val genderField = view?.findViewById<ValidationTextFieldView>(R.id.genderField)
        val phoneField = view?.findViewById<ValidationTextFieldView>(R.id.phoneField)
        val occupationType = view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)
        val occupationDetail = view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)
        val purposeType = view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)
        val usagePurposeDetail = view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)
        val route = view?.findViewById<ValidationTextFieldView>(R.id.routeField)
        val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField)
        val pin = view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField)
        val rePin = view?.findViewById<ValidationTextInputTextFieldView>(R.id.rePinField)

        if (firstName != null && lastName != null && firstNameKana != null && lastNameKana != null
            && birthYear != null && birthMonth != null && birthDay != null && genderField != null
            && phoneField != null && occupationType != null && occupationDetail != null
            && purposeType != null && usagePurposeDetail != null && route != null
            && password != null && pin != null && rePin != null
        ) {

            // share() multicasts the occupation type, purpose type and PIN streams, so however
            // many subscribers AccountInputForm attaches to them, each of those three fields has a
            // single upstream subscription.
            val viewModelRxTextChanged = AccountInputForm(
                firstName.rxTextChanged,
                lastName.rxTextChanged,
                firstNameKana.rxTextChanged,
                lastNameKana.rxTextChanged,
                birthYear.rxTextChanged,
                birthMonth.rxTextChanged,
                birthDay.rxTextChanged,
                genderField.rxTextChanged,
                phoneField.rxTextChanged,
                occupationType.rxTextChanged.share(),
                occupationDetail.rxTextChanged,
                purposeType.rxTextChanged.share(),
                usagePurposeDetail.rxTextChanged,
                route.rxTextChanged,
                password.rxTextChanged,
                pin.rxTextChanged.share(),
                rePin.rxTextChanged
            )
            viewModelRxTextChanged.firstName.bindValidation(firstName).addTo(disposeBag)
            viewModelRxTextChanged.lastName.bindValidation(lastName).addTo(disposeBag)
            viewModelRxTextChanged.firstNameKana.bindValidation(firstNameKana).addTo(disposeBag)
            viewModelRxTextChanged.lastNameKana.bindValidation(lastNameKana).addTo(disposeBag)
            viewModelRxTextChanged.birthYear.bindValidation(birthYear).addTo(disposeBag)
            viewModelRxTextChanged.birthMonth.bindValidation(birthMonth).addTo(disposeBag)
            viewModelRxTextChanged.birthDay.bindValidation(birthDay).addTo(disposeBag)
            viewModelRxTextChanged.gender.bindValidation(genderField).addTo(disposeBag)
            viewModelRxTextChanged.phoneNumber.bindValidation(phoneField).addTo(disposeBag)
            viewModelRxTextChanged.occupation.bindValidation(occupationType).addTo(disposeBag)
            viewModelRxTextChanged.detailOccupation.bindValidation(occupationDetail).addTo(disposeBag)
            viewModelRxTextChanged.purpose.bindValidation(purposeType).addTo(disposeBag)
            viewModelRxTextChanged.detailPurpose.bindValidation(usagePurposeDetail).addTo(disposeBag)
            viewModelRxTextChanged.route.bindValidation(route).addTo(disposeBag)
            // Password and PIN fields are ValidationTextInputTextFieldView, so they go through
            // bindInputValidation instead of bindValidation.
            viewModelRxTextChanged.password.bindInputValidation(password).addTo(disposeBag)
            viewModelRxTextChanged.pinNumber.bindInputValidation(pin).addTo(disposeBag)
            viewModelRxTextChanged.rePinNumber.bindInputValidation(rePin).addTo(disposeBag)
            // enabled is the combined validity of the form. True hides the validation banner and
            // false shows it. The value is stored before enableCommitButtonIfNeeded reads it.
            viewModelRxTextChanged.enabled.subscribe {
                showValidationView(!it)
                validationResult = it
                enableCommitButtonIfNeeded()
            }.addTo(disposeBag)

            // Second form over rxTextView with the same per-field bindings. Its enabled stream has
            // no subscriber, so it affects field styling only.
            val viewModelRxTextView = AccountInputForm(
                firstName.rxTextView,
                lastName.rxTextView,
                firstNameKana.rxTextView,
                lastNameKana.rxTextView,
                birthYear.rxTextView,
                birthMonth.rxTextView,
                birthDay.rxTextView,
                genderField.rxTextView,
                phoneField.rxTextView,
                occupationType.rxTextView.share(),
                occupationDetail.rxTextView,
                purposeType.rxTextView.share(),
                usagePurposeDetail.rxTextView,
                route.rxTextView,
                password.rxTextView,
                pin.rxTextView.share(),
                rePin.rxTextView
            )
            viewModelRxTextView.firstName.bindValidation(firstName).addTo(disposeBag)
            viewModelRxTextView.lastName.bindValidation(lastName).addTo(disposeBag)
            viewModelRxTextView.firstNameKana.bindValidation(firstNameKana).addTo(disposeBag)
            viewModelRxTextView.lastNameKana.bindValidation(lastNameKana).addTo(disposeBag)
            viewModelRxTextView.birthYear.bindValidation(birthYear).addTo(disposeBag)
            viewModelRxTextView.birthMonth.bindValidation(birthMonth).addTo(disposeBag)
            viewModelRxTextView.birthDay.bindValidation(birthDay).addTo(disposeBag)
            viewModelRxTextView.gender.bindValidation(genderField).addTo(disposeBag)
            viewModelRxTextView.phoneNumber.bindValidation(phoneField).addTo(disposeBag)
            viewModelRxTextView.occupation.bindValidation(occupationType).addTo(disposeBag)
            viewModelRxTextView.detailOccupation.bindValidation(occupationDetail).addTo(disposeBag)
            viewModelRxTextView.purpose.bindValidation(purposeType).addTo(disposeBag)
            viewModelRxTextView.detailPurpose.bindValidation(usagePurposeDetail).addTo(disposeBag)
            viewModelRxTextView.route.bindValidation(route).addTo(disposeBag)
            viewModelRxTextView.password.bindInputValidation(password).addTo(disposeBag)
            viewModelRxTextView.pinNumber.bindInputValidation(pin).addTo(disposeBag)
            viewModelRxTextView.rePinNumber.bindInputValidation(rePin).addTo(disposeBag)
        }
    }

    /**
     * The toolbar's back arrow returns to the input-method selection screen with the current
     * arguments. The commit button starts disabled and the validation banner starts hidden. Each
     * label in textFields is set to 7dip, vertically centered and passed setAutoSizeRange(12, 1),
     * and the selected post office group starts hidden until a post office is chosen.
     */
    private fun setupViews() {
        view?.findViewById<Toolbar>(R.id.account_user_information_navigation_toolbar)?.run {
            setNavigationIcon(R.mipmap.item_arrow_left)
            setNavigationOnClickListener {
                navigateToSelectInputMethod()
            }
        }
        setupFocusChain()
        hideKeyboard()
        setDetailLabels()
        setupTermsAndPrivacyLinks()
        disableCommitButton()
        setupInputFilters()
        showValidationView(false)
        textFields.mapNotNull { it?.textLabel }.forEach {
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7F)
            it.gravity = Gravity.CENTER_VERTICAL
            it.setAutoSizeRange(12, 1)
        }
        view?.findViewById<ConstraintLayout>(R.id.routeSelectedGroup)?.isVisible = false
    }

    /**
     * Both detail labels use template msg193 with three arguments. Only the middle one differs:
     * msg140 for occupation and msg160 for purpose, the same strings used as the titles of the two
     * list dialogs.
     */
    private fun setDetailLabels() {
        view?.findViewById<TextView>(R.id.occupationDetailLabel)?.text = localizableFormat(
            R.string.msg193,
            localizable(R.string.msg151),
            localizable(R.string.msg140),
            localizable(R.string.msg192)
        )

        view?.findViewById<TextView>(R.id.usagePurposeDetailLabel)?.text = localizableFormat(
            R.string.msg193,
            localizable(R.string.msg151),
            localizable(R.string.msg160),
            localizable(R.string.msg192)
        )
    }

    /**
     * targetString is compiled as a regular expression, so characters with special regex meaning
     * in it change what is matched. The first match gives the span's range: in "Agree to Terms"
     * the target "Terms" spans 9 to 14. With no match both indexes stay 0 and the span covers
     * nothing. The one-entry map from target to url, together with this fragment, is passed to
     * UrlClickSpan.
     */
    private fun makeLinkSpan(allString: String, targetString: String, url: String): SpannableString {
        val parts = hashMapOf(
            targetString to url
        )
        val spannable = SpannableString(allString)
        val pattern = Pattern.compile(parts.entries.first().key)
        val matcher = pattern.matcher(allString)
        var startIndex = 0
        var endIndex = 0
        if (matcher.find()) {
            startIndex = matcher.start()
            endIndex = matcher.end()
        }
        spannable.setSpan(
            UrlClickSpan(parts, this),
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannable
    }

    /**
     * Writes the chosen item's text into the field, and that text change then feeds the field's
     * validation streams. Dismissing the dialog without a choice leaves the field unchanged.
     */
    private fun showItemsDialog(textField: ValidationTextFieldView, title: String, items: Array<String>) {
        AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title)
            .setItems(items) { _, which ->
                textField.textField.setText(items[which])
            }.show()
    }

    /**
     * Scrollable list dialog used for both occupation and purpose. alertDialog is a var captured
     * by the click handler because it only exists once show() returns, and no row can be clicked
     * before that. The window keeps its width and is set to 800 pixels tall.
     */
    private fun showOccupationDialog(textField: ValidationTextFieldView, title: String, items: Array<String>) {
        var alertDialog: AlertDialog? = null
        val adapter = CustomListAdapter(
            rootActivity,
            0,
            items.toList()
        )
        val listView = ListView(context)
        listView.adapter = adapter
        listView.itemsCanFocus = true
        listView.isVerticalScrollBarEnabled = false
        listView.divider = null
        listView.setPadding(0, 20, 0, 20)
        // The chosen text is read from the clicked row's itemText view rather than from items. The
        // dialog is then dismissed.
        listView.setOnItemClickListener { _, view, _, _ ->
            val itemText = view.findViewById<View>(R.id.itemText) as TextView
            textField.textField.setText(itemText.text.toString())
            alertDialog?.dismiss()
        }

        val dialogBuilder = AlertDialog.Builder(context, R.style.AlertDialogStyle)
            .setTitle(title)
            .setView(listView)
        alertDialog = dialogBuilder.show()
        val params: WindowManager.LayoutParams? = alertDialog.window?.attributes
        alertDialog.window?.setLayout(params!!.width, 800)
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(color(R.color.kelleyGreen))
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(color(R.color.blueyGrey))
    }

    /**
     * A type other than the "others" display name counts as valid on its own; "others" also needs
     * non-empty detail text. For example, occupation "others" with an empty detail sets
     * occupationValid to false, which keeps the commit button off even when every form validator
     * passes.
     */
    private fun updateDetailValidity() {
        val occupationType = view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)?.textField?.text
        occupationValid = when {
            occupationType.toString() == EmploymentType.others.displayName -> {
                val occupationDetail = view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)?.textField?.text
                occupationDetail?.isNotEmpty() == true
            }
            else -> true
        }

        val purposeType = view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)?.textField?.text
        usagePurposeValid = when {
            purposeType.toString() == TransactionPurpose.others.displayName -> {
                val purposeDetail = view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)?.textField?.text
                purposeDetail?.isNotEmpty() == true
            }
            else -> true
        }
    }

    /**
     * The button is enabled only when all five conditions hold: the form validators passed, terms
     * is checked, privacy policy is checked, occupationValid is true and usagePurposeValid is
     * true. A missing checkbox view counts as unchecked. Every input that can change one of these
     * conditions calls this method.
     */
    private fun enableCommitButtonIfNeeded() {
        var enabled = false
        if (validationResult) {
            view?.findViewById<CheckBox>(R.id.termsCheckbox)?.isChecked?.let { isTermsChecked ->
                if (isTermsChecked) {
                    view?.findViewById<CheckBox>(R.id.privacyPolicyCheckbox)?.isChecked?.let { isPrivacyPolicyChecked ->
                        if (isPrivacyPolicyChecked) {
                            enabled = occupationValid && usagePurposeValid
                        }
                    }
                }
            }
        }

        setCommitButtonEnabled(enabled)
    }

    /**
     * Initial state: disabled, with the inactive background and white text. setCommitButtonEnabled
     * by itself never sets the text color.
     */
    private fun disableCommitButton() {
        view?.findViewById<LeafButton>(R.id.commitButton)?.run {
            isEnabled = false
            setCommitButtonEnabled(false)
            setTextColor(color(R.color.white))
        }
    }

    /**
     * The background color tracks the enabled state: kelleyGreen when enabled, paleSkyBlue
     * otherwise.
     */
    private fun setCommitButtonEnabled(enabled: Boolean) {
        view?.findViewById<LeafButton>(R.id.commitButton)?.run {
            setBackgroundColor(color(if (enabled) R.color.kelleyGreen else R.color.paleSkyBlue))
            isEnabled = enabled
        }
    }

    /**
     * Called by the route field listener with true whenever that field holds at least one
     * character.
     */
    private fun enableRouteButton(enabled: Boolean) {
        view?.findViewById<Button>(R.id.routeButton)?.run {
            isEnabled = enabled
        }
    }

    /**
     * isRealDateBirthday is checked first, then isFutureBirthday, and the request is sent only
     * when the first passes and the second fails. Each failure shows an alert and passes showAlert
     * a lambda that marks the birthday fields with its own message. The day picker offers 1 to 31
     * for every month, so combinations such as 2/30 can reach this point and are left to
     * isRealDateBirthday.
     */
    private fun onCommitClicked() {
        if (!isRealDateBirthday()) {
            rootActivity.showAlert(message = localizable(R.string.msg836)) {
                showBirthdayError(localizable(R.string.msg347))
            }
        } else if (isFutureBirthday()) {
            rootActivity.showAlert(message = localizable(R.string.msg837)) {
                showBirthdayError(localizable(R.string.msg348))
            }
        } else {
            sendEmailConfirmIndividualId()
        }
    }

    /**
     * Returns without any feedback when createEmailConfirmRequest yields null. The call is wrapped
     * with withLoadingView and held in disposeBag, so it is disposed if the view is destroyed
     * before it completes.
     */
    private fun sendEmailConfirmIndividualId() {
        val request = createEmailConfirmRequest() ?: return
        ApiService.confirmIndividualId(request)
            .withLoadingView()
            .subscribe(
                { response -> onEmailConfirmSucceeded(response) },
                { error -> onEmailConfirmFailed(error) }
            )
            .addTo(disposeBag)
    }

    private fun transitionOpenAccount() {
        view?.let {
            Navigation.findNavController(it).navigate(R.id.action_userInformationFragment_to_openAccountFragment)
        }
    }

    /**
     * Marks all three birthday fields as errors, because the message is about the combined date,
     * and shows it in the shared birthday error label.
     */
    private fun showBirthdayError(errorMessage: String) {
        view?.findViewById<AppCompatTextView>(R.id.birthdayErrorLabel)?.text = errorMessage
        view?.findViewById<AppCompatTextView>(R.id.birthdayErrorLabel)?.isVisible = true
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.applyErrorStyle()
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.applyErrorStyle()
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.applyErrorStyle()
    }

    /**
     * Runs on any text change in a birthday field. Only non-empty fields get the success style, so
     * an empty field keeps its current style; the shared error label is hidden in every case.
     */
    private fun clearBirthdayError() {
        if (view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.text?.isNotEmpty() == true) {
            view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.applySuccessStyle()
        }
        if (view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.text?.isNotEmpty() == true) {
            view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.applySuccessStyle()
        }
        if (view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.text?.isNotEmpty() == true) {
            view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.applySuccessStyle()
        }
        view?.findViewById<AppCompatTextView>(R.id.birthdayErrorLabel)?.isVisible = false
    }

    /**
     * Starts the follow-up calls without waiting for them: navigation to account opening is
     * requested in the same pass, so their outcomes never affect this screen. Because they sit in
     * requestDisposeBag, they survive the destruction of this view.
     */
    private fun onEmailConfirmSucceeded(response: EmailConfirmIndividualIdResponse) {
        ApiService.putPopinfoId()
            .subscribe(
                { response -> onPopInfoSucceeded(response) },
                { error -> onPopInfoFailed(error) }
            )
            .addTo(requestDisposeBag)

        // Runs alongside putPopinfoId and does not depend on it; the two calls are subscribed back
        // to back.
        ApiService.registerDevice()
            .subscribe(
                { response -> onDeviceInfoSucceeded(response) },
                { error -> onDeviceInfoFailed(error) }
            )
            .addTo(requestDisposeBag)

        // Registering the referring post office is best effort; errors are ignored.
        val viewModel = ViewModelProvider(rootActivity).get(PostOfficeParamsViewModel::class.java)
        if (viewModel.postOfficeParams.dealerNo.isNotEmpty()) {
            ApiService.registerOffice(viewModel.postOfficeParams.dealerNo)
                .subscribe(
                    { response -> onPostOfficeRegistered(response) },
                    { error -> onPostOfficeRegisterFailed(error) }
                )
                .addTo(requestDisposeBag)
        }
        transitionOpenAccount()
        rootActivity.setIsMadotabUser(false)
    }

    private fun onPopInfoSucceeded(response: VoidResponse) {
    }

    private fun onPopInfoFailed(error: Throwable) {
    }

    private fun onDeviceInfoSucceeded(response: VoidResponse) {
    }

    private fun onDeviceInfoFailed(error: Throwable) {
    }

    private fun onPostOfficeRegistered(response: VoidResponse) {
    }

    private fun onPostOfficeRegisterFailed(error: Throwable) {
    }

    /**
     * Every error is logged, but only a BankPayErrorResponse changes the screen; for any other
     * Throwable the screen shows nothing. The server's error_detail_message is used when present.
     * Without it, invalid_parameter gets msg608 and every other error type gets msg609.
     */
    private fun onEmailConfirmFailed(error: Throwable) {
        Logger.instance.debug(error)
        if (error is BankPayErrorResponse) {
            val body = error
            val errorType = body.error
            // Matches error_parameter against the wire names in Parameter; a null or unknown name
            // leaves parameter null.
            val parameter = Parameter.values().firstOrNull { body.error_parameter == it.value }
            val detailMessage: String =
                body.error_detail_message ?: when (errorType) {
                    BankPay.Error.invalid_parameter -> localizable(R.string.msg608)
                    else -> localizable(R.string.msg609)
                }
            // The banner text width is capped at four fifths of the screen width, for example 864
            // px on a display 1080 px wide.
            val size = Point()
            rootActivity.windowManager.defaultDisplay.getSize(size)
            when (errorType) {
                // These four error types also highlight the field named by error_parameter when it
                // maps to a Parameter. Every other type only shows the alert and fills the banner
                // text.
                BankPay.Error.invalid_parameter,
                BankPay.Error.registered,
                BankPay.Error.incorrect_parameter,
                BankPay.Error.invalid_status -> {
                    parameter?.let { showErrorStyle(it, detailMessage) }
                    rootActivity.showAlert(
                        message = detailMessage
                    )
                    view?.findViewById<ValidationView>(R.id.validationView)?.let { validationView ->
                        validationView.findViewById<TextView>(R.id.messageLabel)
                            ?.apply {
                                maxWidth = size.x * 4 / 5
                                text = detailMessage
                            }
                    }
                }
                else -> {
                    rootActivity.showAlert(
                        message = detailMessage
                    )
                    view?.findViewById<ValidationView>(R.id.validationView)?.let { validationView ->
                        validationView.findViewById<TextView>(R.id.messageLabel)
                            ?.apply {
                                maxWidth = size.x * 4 / 5
                                text = detailMessage
                            }
                    }
                }
            }
            // The banner is shown for every BankPayErrorResponse. It stays visible until the next
            // enabled emission from the form, which sets it to the opposite of the validity value.
            showValidationView(true)
        }
    }

    /**
     * Despite its name, this runs on every text event of the occupation and purpose type and
     * detail fields. Detail-group visibility is updated first. Validity and the commit button are
     * re-evaluated only when the field is one of those four inner text fields, matched by
     * instance.
     */
    private fun textFieldDidEndEditing(textField: ValidationTextField) {
        updateDetailGroupVisibility(textField)
        when (textField) {
            view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)?.textField,
            view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)?.textField,
            view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)?.textField,
            view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)?.textField -> {
                updateDetailValidity()
                enableCommitButtonIfNeeded()
            }
            else -> Unit
        }
    }

    /**
     * Shows the occupation detail group only while the occupation type equals the "others" display
     * name, and the purpose detail group likewise for the purpose type; any other field is
     * ignored. This method does not clear text in a group it hides.
     */
    private fun updateDetailGroupVisibility(textField: ValidationTextField) {
        val textFieldString = textField.text.toString()

        when (textField) {
            view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)?.textField -> {
                val shown = textFieldString == EmploymentType.others.displayName
                view?.findViewById<ConstraintLayout>(R.id.cptpOccupationDetailGroup)?.run {
                    isVisible = shown
                }
            }
            view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)?.textField -> {
                val shown = textFieldString == TransactionPurpose.others.displayName
                view?.findViewById<ConstraintLayout>(R.id.usagePurposeDetailGroup)?.run {
                    isVisible = shown
                }
            }
            else -> Unit
        }
    }

    /**
     * A birthday error is shown on the year field only. loginId, email, confirmCode and expiredAt
     * map to no field, so only the alert and the banner report them. The message replaces the
     * field's label text.
     */
    private fun showErrorStyle(field: Parameter, message: String) {
        val textFieldView: ValidationTextFieldView? = when (field) {
            Parameter.firstName -> view?.findViewById(R.id.firstNameField)
            Parameter.lastName -> view?.findViewById(R.id.lastNameField)
            Parameter.firstNameKana -> view?.findViewById(R.id.firstNameKanaField)
            Parameter.lastNameKana -> view?.findViewById(R.id.lastNameKanaField)
            Parameter.birthday -> view?.findViewById(R.id.birthdayYearField)
            Parameter.gender -> view?.findViewById(R.id.genderField)
            Parameter.phone -> view?.findViewById(R.id.phoneField)
            Parameter.cptpOccupationType -> view?.findViewById(R.id.cptpOccupationTypeField)
            Parameter.occupationDetail -> view?.findViewById(R.id.occupationDetailField)
            Parameter.cptpPurposeType -> view?.findViewById(R.id.cptpPurposeTypeField)
            Parameter.usagePurposeDetail -> view?.findViewById(R.id.usagePurposeDetailField)
            else -> null
        }
        val textInputFieldView: ValidationTextInputTextFieldView? = when (field) {
            Parameter.password -> view?.findViewById(R.id.passwordField)
            Parameter.pin -> view?.findViewById(R.id.pinField)
            else -> null
        }
        textFieldView?.let {
            it.textField.applyErrorStyle()
            it.textLabel.text = message
        }
        textInputFieldView?.let {
            it.textField.applyErrorStyle()
            it.textLabel.text = message
        }
    }

    /**
     * Returns null when any navigation argument is missing or any of the fifteen field views
     * cannot be found. The route field and the PIN confirmation are not looked up and are not
     * sent.
     */
    private fun createEmailConfirmRequest(): EmailConfirmIndividualIdRequest? {
        val loginId = loginId ?: return null
        val email = email ?: return null
        val confirmCode = confirmCode ?: return null

        val lastName = view?.findViewById<ValidationTextFieldView>(R.id.lastNameField) ?: return null
        val firstName = view?.findViewById<ValidationTextFieldView>(R.id.firstNameField) ?: return null
        val lastNameKana = view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField) ?: return null
        val firstNameKana = view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField) ?: return null
        val birthYear = view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField) ?: return null
        val birthMonth = view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField) ?: return null
        val birthDay = view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField) ?: return null
        val gender = view?.findViewById<ValidationTextFieldView>(R.id.genderField) ?: return null
        val phone = view?.findViewById<ValidationTextFieldView>(R.id.phoneField) ?: return null
        val occupationType = view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField) ?: return null
        val occupationDetail = view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField) ?: return null
        val purposeType = view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField) ?: return null
        val purposeDetail = view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField) ?: return null
        val password = view?.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField) ?: return null
        val pin = view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField) ?: return null

        // Field texts carry a unit suffix (e.g. year/month/day labels) that is stripped here.
        val year = birthYear.textField.text.toString().substring(0, 4)
        // Month and day each lose their final character. If the unit label is one character long,
        // the month text for July becomes "7", so the date is not zero-padded: "1985/7/3" becomes
        // "1985-7-3" after hyphenate.
        val month = birthMonth.textField.text.toString()
            .substring(0, birthMonth.textField.text.toString().length - 1)
        val day = birthDay.textField.text.toString()
            .substring(0, birthDay.textField.text.toString().length - 1)
        val birthday = hyphenate("$year/$month/$day")
        // Display texts are mapped back to the codes the request carries, each through its enum's
        // displayName.
        val genderValue = genderCode(gender.textField.text.toString())
        val occupationTypeValue = employmentCode(occupationType.textField.text.toString())
        val purposeTypeValue = purposeCode(purposeType.textField.text.toString())

        // Arguments are positional, and the first name comes before the last name here. The device
        // id is read from ApiService at the time the request is built.
        return EmailConfirmIndividualIdRequest(
            loginId,
            textOf(firstName),
            textOf(lastName),
            textOf(firstNameKana),
            textOf(lastNameKana),
            email,
            birthday,
            genderValue,
            textOf(phone),
            textOfInputField(password),
            textOfInputField(pin),
            confirmCode,
            occupationTypeValue,
            textOf(occupationDetail),
            purposeTypeValue,
            textOf(purposeDetail),
            ApiService.deviceId
        )
    }

    /**
     * Replaces every slash, so "1985/7/3" becomes "1985-7-3".
     */
    private fun hyphenate(displayValue: String): String {
        return Regex("/").replace(displayValue, "-")
    }

    /**
     * An empty field maps to Gender.notSelected's code, so gender may be left unset. Non-empty
     * text comes from the gender dialog, which lists the same displayNames; first() throws
     * NoSuchElementException for text that matches none of them.
     */
    private fun genderCode(displayValue: String): String {
        if (displayValue.isEmpty()) {
            return Gender.notSelected.code
        }
        return Gender.values().first { it.displayName == displayValue }.code
    }

    /**
     * There is no empty-text branch here. first() throws NoSuchElementException when no
     * EmploymentType displayName equals the text, so the field must hold a picked value before
     * this runs.
     */
    private fun employmentCode(displayValue: String): String {
        return EmploymentType.values().first { it.displayName == displayValue }.value
    }

    /**
     * Same lookup as employmentCode, over TransactionPurpose.
     */
    private fun purposeCode(displayValue: String): String {
        return TransactionPurpose.values().first { it.displayName == displayValue }.value
    }

    private fun textOf(view: ValidationTextFieldView): String {
        return view.textField.text.toString()
    }

    private fun textOfInputField(view: ValidationTextInputTextFieldView): String {
        return view.textField.text.toString()
    }

    /**
     * Closes the keyboard, then navigates back with email, loginId and confirmCode as they were
     * received, nulls included. It does nothing once the view is gone.
     */
    private fun navigateToSelectInputMethod() {
        view?.let {
            closeKeyboard(rootActivity)
            Navigation.findNavController(it).navigate(
                UserInformationFragmentDirections.actionUserInformationFragmentToSelectInputMethodFragment(
                    email, loginId, confirmCode
                )
            )
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    private fun hideKeyboard() {
        val inputMethodManager = rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Does its work only when all seventeen field views exist. Each inner text field gets a fresh
     * id from View.generateViewId(), so nextFocusDownId can point at a specific inner field.
     */
    private fun setupFocusChain() {
        val lastName = view?.findViewById<ValidationTextFieldView>(R.id.lastNameField)
        val firstName = view?.findViewById<ValidationTextFieldView>(R.id.firstNameField)
        val lastNameKana = view?.findViewById<ValidationTextFieldView>(R.id.lastNameKanaField)
        val firstNameKana = view?.findViewById<ValidationTextFieldView>(R.id.firstNameKanaField)
        val birthYear = view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)
        val birthMonth = view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)
        val birthDay = view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)
        val genderField = view?.findViewById<ValidationTextFieldView>(R.id.genderField)
        val phoneField = view?.findViewById<ValidationTextFieldView>(R.id.phoneField)
        val occupationTypeField = view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)
        val occupationDetailField = view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)
        val purposeTypeField = view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)
        val usagePurposeDetailField = view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)
        val routeField = view?.findViewById<ValidationTextFieldView>(R.id.routeField)
        val passwordField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.passwordField)
        val pinField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField)
        val rePinField = view?.findViewById<ValidationTextInputTextFieldView>(R.id.rePinField)

        if (lastName != null && firstName != null && lastNameKana != null && firstNameKana != null) {
            if (birthDay != null && birthYear != null && birthMonth != null && genderField != null && phoneField != null) {
                if (occupationDetailField != null && occupationTypeField != null && purposeTypeField != null) {
                    if (usagePurposeDetailField != null && routeField != null && passwordField != null) {
                        if (pinField != null && rePinField != null) {
                            lastName.textField.id = View.generateViewId()
                            firstName.textField.id = View.generateViewId()
                            lastNameKana.textField.id = View.generateViewId()
                            firstNameKana.textField.id = View.generateViewId()
                            birthYear.textField.id = View.generateViewId()
                            birthMonth.textField.id = View.generateViewId()
                            birthDay.textField.id = View.generateViewId()
                            genderField.textField.id = View.generateViewId()
                            phoneField.textField.id = View.generateViewId()
                            occupationTypeField.textField.id = View.generateViewId()
                            occupationDetailField.textField.id = View.generateViewId()
                            purposeTypeField.textField.id = View.generateViewId()
                            usagePurposeDetailField.textField.id = View.generateViewId()
                            routeField.textField.id = View.generateViewId()
                            passwordField.textField.id = View.generateViewId()
                            pinField.textField.id = View.generateViewId()
                            rePinField.textField.id = View.generateViewId()

                            // Down-focus order for the typed name fields: last name, first name,
                            // last-name kana, first-name kana.
                            lastName.textField.nextFocusDownId = firstName.textField.id
                            firstName.textField.nextFocusDownId = lastNameKana.textField.id
                            lastNameKana.textField.nextFocusDownId = firstNameKana.textField.id
                            // Enter on the first-name kana, phone and occupation detail fields
                            // ends editing: the keyboard is hidden, focus is cleared and the key
                            // event is consumed. The check matches both ACTION_DOWN and ACTION_UP,
                            // so one press runs this block for both halves of the key event.
                            firstNameKana.textField.setOnKeyListener { _: View, keyCode: Int, event: KeyEvent ->
                                if ((event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) &&
                                    keyCode == KeyEvent.KEYCODE_ENTER
                                ) {
                                    hideKeyboard()
                                    firstNameKana.textField.clearFocus()
                                    return@setOnKeyListener true
                                }
                                false
                            }
                            phoneField.textField.setOnKeyListener { _: View, keyCode: Int, event: KeyEvent ->
                                if ((event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) &&
                                    keyCode == KeyEvent.KEYCODE_ENTER
                                ) {
                                    hideKeyboard()
                                    phoneField.textField.clearFocus()
                                    return@setOnKeyListener true
                                }
                                false
                            }
                            occupationDetailField.textField.setOnKeyListener { _: View, keyCode: Int, event: KeyEvent ->
                                if ((event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) &&
                                    keyCode == KeyEvent.KEYCODE_ENTER
                                ) {
                                    hideKeyboard()
                                    occupationDetailField.textField.clearFocus()
                                    return@setOnKeyListener true
                                }
                                false
                            }
                            usagePurposeDetailField.textField.nextFocusDownId = routeField.id
                            routeField.textField.nextFocusDownId = passwordField.id
                            passwordField.textField.nextFocusDownId = pinField.id
                            pinField.textField.nextFocusDownId = rePinField.id
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the birthday, gender, occupation and purpose fields into pickers. TYPE_NULL and the
     * disabled long-press stop typing and text actions. A touch listener that returns true
     * consumes every touch and opens the picker on ACTION_DOWN only. The birthday fields clear the
     * birthday error on any change, and the occupation and purpose fields, with their detail
     * fields, drive textFieldDidEndEditing.
     */
    private fun bindFieldListeners() {
        view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField?.apply {
            this.isLongClickable = false
            this.inputType = InputType.TYPE_NULL
            this.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    this.requestFocus()
                    // Years run from 1900 to the current year, each with the year unit appended.
                    // An empty field opens the picker at 1980; otherwise the unit is removed and
                    // the number parsed, so "1985" plus the unit gives 1985. Because min is 1900,
                    // the picker value is the year itself.
                    val dateYear = Date().year()
                    val years = (1900..dateYear).map { "$it${localizable(R.string.msg239)}" }
                    view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.let { yearField ->
                        val year = if (text.toString() == "") 1980
                        else text.toString().replace(localizable(R.string.msg239), "").toInt()
                        showNumberPicker(
                            yearField,
                            localizable(R.string.msg239),
                            years.toTypedArray(),
                            min = 1900,
                            default = year
                        )
                    }
                    hideKeyboard()
                }
                true
            }
            afterTextChangeEvents().subscribe {
                clearBirthdayError()
            }.addTo(disposeBag)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField?.apply {
            this.isLongClickable = false
            this.inputType = InputType.TYPE_NULL
            this.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    this.requestFocus()
                    // Months 1 to 12. The picker is zero-based here with min 0, so an empty field
                    // opens on the first month and a stored 7 opens at index 6.
                    val months = (1..12).map { "$it${localizable(R.string.msg240)}" }
                    view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.let { monthField ->
                        val month = if (text.toString() == "") 0
                        else text.toString().replace(localizable(R.string.msg240), "").toInt() - 1
                        showNumberPicker(
                            monthField,
                            localizable(R.string.msg240),
                            months.toTypedArray(),
                            min = 0,
                            default = month
                        )
                    }
                    hideKeyboard()
                }
                true
            }
            afterTextChangeEvents().subscribe {
                clearBirthdayError()
            }.addTo(disposeBag)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField?.apply {
            this.isLongClickable = false
            this.inputType = InputType.TYPE_NULL
            this.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    this.requestFocus()
                    // Days 1 to 31 are offered for every month; onCommitClicked checks whether the
                    // date is real. The picker index is the day minus one, so 15 opens at 14.
                    val days = (1..31).map { "$it${localizable(R.string.msg241)}" }
                    view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.let { dayField ->
                        val day = if (text.toString() == "") 0
                        else text.toString().replace(localizable(R.string.msg241), "").toInt() - 1
                        showNumberPicker(
                            dayField,
                            localizable(R.string.msg241),
                            days.toTypedArray(),
                            min = 0,
                            default = day
                        )
                    }
                    hideKeyboard()
                }
                true
            }
            afterTextChangeEvents().subscribe {
                clearBirthdayError()
            }.addTo(disposeBag)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.genderField)?.textField?.apply {
            this.isLongClickable = false
            this.inputType = InputType.TYPE_NULL
            this.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    this.requestFocus()
                    // Dialog items are the Gender displayNames in enum order; genderCode maps the
                    // chosen text back to a code.
                    val items = Gender.values().map { it.displayName }.toTypedArray()
                    view?.findViewById<ValidationTextFieldView>(R.id.genderField)?.let { genderField ->
                        showItemsDialog(
                            genderField,
                            localizable(R.string.msg082),
                            items
                        )
                    }
                    hideKeyboard()
                }
                true
            }
        }

        view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)?.textField?.apply {
            this.isLongClickable = false
            this.inputType = InputType.TYPE_NULL
            this.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    this.requestFocus()
                    // Occupation and purpose use the list dialog. Their chosen text is later
                    // mapped back through employmentCode and purposeCode.
                    val items = EmploymentType.values().map { it.displayName }.toTypedArray()
                    view?.findViewById<ValidationTextFieldView>(R.id.cptpOccupationTypeField)?.let { occupationField ->
                        showOccupationDialog(
                            occupationField,
                            localizable(R.string.msg140),
                            items
                        )
                    }
                    hideKeyboard()
                }
                true
            }
            // afterTextChangeEvents also emits the current text when subscribed, so the detail
            // group and detail flags are first computed here at bind time and again on every
            // change.
            afterTextChangeEvents()
                .subscribe {
                    textFieldDidEndEditing(this)
                }.addTo(disposeBag)
        }

        // The detail text decides occupationValid while the type is "others", so each edit
        // re-evaluates the commit button.
        view?.findViewById<ValidationTextFieldView>(R.id.occupationDetailField)?.textField?.apply {
            afterTextChangeEvents()
                .subscribe {
                    textFieldDidEndEditing(this)
                }.addTo(disposeBag)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)?.textField?.apply {
            this.isLongClickable = false
            this.inputType = InputType.TYPE_NULL
            this.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    this.requestFocus()
                    val items = TransactionPurpose.values().map { it.displayName }.toTypedArray()
                    view?.findViewById<ValidationTextFieldView>(R.id.cptpPurposeTypeField)?.let { purposeField ->
                        showOccupationDialog(
                            purposeField,
                            localizable(R.string.msg160),
                            items
                        )
                    }
                    hideKeyboard()
                }
                true
            }
            afterTextChangeEvents()
                .subscribe {
                    textFieldDidEndEditing(this)
                }.addTo(disposeBag)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.usagePurposeDetailField)?.textField?.apply {
            afterTextChangeEvents()
                .subscribe {
                    textFieldDidEndEditing(this)
                }.addTo(disposeBag)
        }

        view?.findViewById<ValidationTextFieldView>(R.id.routeField)?.textField?.apply {
            // The route field stays a typed text field. Its initial and later text events enable
            // the route search button only while it holds text.
            this.inputType = InputType.TYPE_CLASS_TEXT
            afterTextChangeEvents().subscribe {
                enableRouteButton(this.length() > 0)
            }.addTo(disposeBag)
        }
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.pinField)?.textField?.isLongClickable = false
        view?.findViewById<ValidationTextInputTextFieldView>(R.id.rePinField)?.textField?.isLongClickable = false
    }

    private fun showValidationView(show: Boolean) {
        view?.findViewById<ValidationView>(R.id.validationView)?.isVisible = show
    }

    /**
     * displayedValues is set before minValue and maxValue, and the range is sized to match the
     * items: max = items.size - 1 + min. For 100 year items starting at 1900 the range is 1900 to
     * 1999. wrapSelectorWheel off stops scrolling past either end, and FOCUS_BLOCK_DESCENDANTS
     * keeps the picker's own text from being edited. OK writes items[value - min] into the field;
     * Cancel changes nothing.
     */
    private fun showNumberPicker(
        textField: ValidationTextFieldView,
        title: String,
        items: Array<String>,
        min: Int,
        default: Int
    ) {
        val picker = NumberPicker(context)
        picker.displayedValues = items
        picker.minValue = min
        picker.maxValue = items.size - 1 + min
        picker.wrapSelectorWheel = false
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.value = default
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                textField.textField.setText(items[picker.value - min])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(color(R.color.kelleyGreen))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(color(R.color.blueyGrey))
    }

    private fun isRealDateBirthday(): Boolean {
        val value = getBirthdayString()
        return value.isValidDate()
    }

    private fun isFutureBirthday(): Boolean {
        val value = getBirthdayString()
        return value.parseDate(DateFormatPattern.yearMonthDayNoZero.pattern).isFuture()
    }

    /**
     * Strips the unit the same way as createEmailConfirmRequest but joins the parts with slashes,
     * for example "1985/7/3". A missing field view contributes an empty part, as in "1985//3".
     */
    private fun getBirthdayString(): String {
        val birthYear = view?.findViewById<ValidationTextFieldView>(R.id.birthdayYearField)?.textField
        val birthMonth = view?.findViewById<ValidationTextFieldView>(R.id.birthdayMonthField)?.textField
        val birthDay = view?.findViewById<ValidationTextFieldView>(R.id.birthdayDayField)?.textField
        val year = birthYear?.text?.toString()?.substring(0, 4) ?: ""
        val month =
            birthMonth?.text?.toString()?.substring(0, birthMonth.text.toString().length - 1) ?: ""
        val day =
            birthDay?.text?.toString()?.substring(0, birthDay.text.toString().length - 1) ?: ""
        return "$year/$month/$day"
    }
}
