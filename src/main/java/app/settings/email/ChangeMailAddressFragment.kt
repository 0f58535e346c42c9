/*
 * Runs the screen where a user types a new mail address and asks for a confirmation code to be
 * sent to it. onViewCreated logs the screen view, styles the input field and fetches the current
 * address, which EmailObserver shows. onStart builds a fresh EmailUpdater from the field, links
 * its validation state to the send button and throttles send clicks. onStop disposes those
 * subscriptions, so they are rebuilt on each start. Sending passes a SendCodeAction to
 * EmailUpdater; when invoked, it opens ConfirmationCodeFragment with the typed address. Back
 * navigation goes through check(), which asks before leaving once something has been typed.
 */
package app.settings.email

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.getColor
import app.context.getRootActivity
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.home2.HomeFragment
import app.home.HomeFragment as MainMenu
import app.profile.change.UserInfoForm
import app.util.bindValidation
import app.util.closeSoftKeyboard
import app.util.prepareInput
import app.util.textOnFocusLost
import app.util.throttleClicks
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UserInformationResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.account.ConfirmationCodeFragment

class ChangeMailAddressFragment : Fragment(), Titled, ConditionCheck {
    /**
     * Latest value emitted by viewModel.enabled; it is the only input to the send button's enabled
     * state.
     */
    private var validationResult = false
    /**
     * Set only to true, once the field holds non-empty text after a change. It stays true if the
     * field is later cleared, so the discard prompt still appears.
     */
    private var isDirty = false
    /**
     * Holds every subscription made in onStart; onStop clears it.
     */
    private val disposables = CompositeDisposable()
    override val title = getString2(R.string.msg073)
    /**
     * Placeholder instance; onStart replaces it whenever the input field is found.
     */
    private var viewModel = EmailUpdater()
    private val userInformation = UserInfoForm()

    private fun openPreviousScreen() {
        // Replaces the root container with the home screen opened at its configuration index,
        // sliding in from the left.
        getRootActivity().setRootContainer(HomeFragment().withArgument(HomeFragment.Argument(MainMenu.ScreenIndex.configuration)), R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Green when enabled, pale blue when disabled; does nothing if the view is gone.
     */
    private fun setSendButtonEnabled(enabled: Boolean) {
        val color = when (enabled) {
            true -> R.color.kelleyGreen
            else -> R.color.paleSkyBlue
        }
        val button = view?.findViewById<LeafButton>(R.id.send_confirm_codeButton)
        button?.setBackgroundColor(getColor(color))
        button?.setEnabled(enabled)
    }

    private fun enableSendCodeButtonIfNeeded() {
        setSendButtonEnabled(validationResult)
    }

    private fun setupEmailFields() {
        // EmailObserver receives the response and writes its address into now_email_textview.
        userInformation.getUserInfo(EmailObserver())
        view?.findViewById<ValidationTextFieldView>(R.id.input_new_email_textview)?.let {
            val textField = it.textField
            textField.hint = getString2(R.string.msg111)
            textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
            textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            textField.gravity = Gravity.BOTTOM
            textField.setPaddingRelative(textField.paddingStart, textField.paddingTop, textField.paddingEnd, 0)
            textField.prepareInput()
            // Input is capped at 255 characters.
            textField.filters = arrayOf(InputFilter.LengthFilter(255))
            textField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // Long press on the field is turned off.
            textField.isLongClickable = false

            val textLabel = it.textLabel
            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.5f)
            textLabel.setSingleLineCentered()
            textLabel.setAutoSizeRange(12, 1)
            // The button starts disabled until onValidationChanged reports true. This line runs
            // only when the field is found.
            setSendButtonEnabled(false)
        }

    }

    /**
     * Positive button of the discard prompt: leaves without sending.
     */
    private fun onDiscardConfirmed(di: DialogInterface, i: Int) {
        openPreviousScreen()
    }

    /**
     * Negative button: shows the label again, which check() hid before opening the prompt.
     */
    private fun onDiscardCancelled(di: DialogInterface, i: Int) {
        val textLabel = view?.findViewById<ValidationTextFieldView>(R.id.input_new_email_textview)?.textLabel
        textLabel?.setVisibility(View.VISIBLE)
    }

    private fun onNavigationClicked(v: View) {
        check()
    }

    /**
     * For example, typing "a" marks the screen dirty, while an event that leaves the field empty
     * changes nothing.
     */
    private fun onEmailTextChanged(field: ValidationTextFieldView, d: TextViewAfterTextChangeEvent) {
        if (field.textField.text?.isEmpty() == false) {
            isDirty = true
        }
    }

    private fun onValidationChanged(b: Boolean) {
        validationResult = b
        enableSendCodeButtonIfNeeded()
    }

    /**
     * Sends whatever text the field holds at click time; SendCodeAction keeps the field for later
     * use.
     */
    private fun onSendCodeClicked(z: Unit) {
        view?.findViewById<ValidationTextFieldView>(R.id.input_new_email_textview)?.let {
            viewModel.sendConfirmCode(it.textField.text.toString(), SendCodeAction(it))
        }
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<Toolbar>(R.id.toolbar_change_email)?.setNavigationOnClickListener(::onNavigationClicked)
        view?.findViewById<ValidationTextFieldView>(R.id.input_new_email_textview)?.let {
            // A new EmailUpdater is built on each start from the field's textOnFocusLost stream,
            // replacing the one from the previous start.
            viewModel = EmailUpdater(it.textOnFocusLost())
            viewModel.email.bindValidation(it).addTo(disposables)
            RxTextView.afterTextChangeEvents(it.textField).subscribe { d -> onEmailTextChanged(it, d) }.addTo(disposables)
        }
        // Subscribed after the replacement above, so it listens to the current EmailUpdater. If
        // the field is missing, it falls back to the placeholder instance.
        viewModel.enabled.subscribe(::onValidationChanged).addTo(disposables)
        // Subscribed only for its side effects; it is disposed with the rest in onStop.
        view?.let { it.closeSoftKeyboard.subscribe().addTo(disposables) }
        view?.findViewById<LeafButton>(R.id.send_confirm_codeButton)?.let {
            it.throttleClicks().subscribe(::onSendCodeClicked)?.addTo(disposables)
        }
    }

    override fun onStop() {
        // clear() disposes all subscriptions but leaves the composite usable, so the next onStart
        // can add to it again.
        disposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.changeEmailAdress.rawValue)
        setupEmailFields()
    }

    // Asks before discarding a typed address; navigation is always handled here.
    override fun check(): Boolean {
        hideKeyboard(getRootActivity())
        val textLabel = view?.findViewById<ValidationTextFieldView>(R.id.input_new_email_textview)?.textLabel
        // The label stays hidden while leaving; only onDiscardCancelled shows it again.
        textLabel?.setVisibility(View.INVISIBLE)
        val imm = getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)

        // With typed text, a custom dialog asks before discarding; otherwise the screen closes at
        // once.
        if (isDirty) {
            val builder = AlertDialog.Builder(getRootActivity(), R.style.AlertDialogStyle)
            val alertView = activity?.layoutInflater?.inflate(R.layout.custom_alert_dialog, null)
            val messageTextView = alertView?.findViewById<TextView>(R.id.messageTextView)
            messageTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            messageTextView?.setText(getString2(R.string.msg825))
            builder.setView(alertView)
            builder.setPositiveButton(getString2(R.string.msg001)) { di, i -> onDiscardConfirmed(di, i) }
            builder.setNegativeButton(getString2(R.string.msg002)) { di, i -> onDiscardCancelled(di, i) }
            builder.show()
        } else {
            openPreviousScreen()
        }

        // False is returned on both paths, whether the dialog was shown or navigation already
        // started.
        return false
    }

    /**
     * The title property already generates a JVM getTitle(); this JVM name keeps the explicit
     * function from clashing with it.
     */
    @JvmName("getTitleValue")
    fun getTitle(): String {
        return title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.change_mailadress_fragment, container, false)
        return view
    }

    /**
     * Callback given to UserInfoForm.getUserInfo; it looks up the view when invoked, so it does
     * nothing if the view is already gone.
     */
    private inner class EmailObserver : (UserInformationResponse) -> Unit {
        override fun invoke(it: UserInformationResponse) {
            val textView = view?.findViewById<TextView>(R.id.now_email_textview)
            textView?.setText(it.data.email)
        }
    }

    /**
     * Callback given to EmailUpdater.sendConfirmCode. It re-reads the field when invoked, so edits
     * made after the click change the address passed on.
     */
    private inner class SendCodeAction : () -> Unit {
        private val field: ValidationTextFieldView

        constructor(field: ValidationTextFieldView) {
            this.field = field
        }

        override fun invoke() {
            openConfirmationCode(field.textField.text.toString())
        }
    }

    /**
     * Passes the address with isChangeEmail set to true and empty loginId and confirmCode. The
     * code screen is opened with pushFragment, sliding in from the right, unlike
     * openPreviousScreen, which replaces the root.
     */
    private fun openConfirmationCode(email: String) {
        val bundle = Bundle()
        bundle.putString("email", email)
        bundle.putBoolean("isChangeEmail", true)
        bundle.putString("loginId", "")
        bundle.putString("confirmCode", "")
        val confirmationCode = ConfirmationCodeFragment()
        confirmationCode.setArguments(bundle)
        getRootActivity().pushFragment(confirmationCode, R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
