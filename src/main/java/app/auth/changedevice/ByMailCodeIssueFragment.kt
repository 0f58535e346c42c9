/*
 * Lets a user request a device-change code by mail. The login ID and password typed here go to
 * ApiService.requestByMailModelChangeCodeIssue, and a successful response replaces the root
 * container with ByMailCompletionFragment, carrying the receipt time and number. The view binding
 * exists only between onCreateView and onDestroyView. onStart wires the buttons, the key and focus
 * listeners and the indented warning texts onto it. The apply button and Enter on the password
 * field both lead to requestCodeIssue, and every Rx subscription goes into one CompositeDisposable
 * that is cleared when the view is destroyed.
 */
package app.auth.changedevice

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.getColor
import app.context.localizable
import app.context.rootContext as rootActivity
import app.login.LoginFragment
import app.ui.binding.ByMailModelChangeCodeIssueBinding
import app.util.hideKeyboardOnTouch
import app.util.throttleClicks
import app.util.singleWithLoadingView as withLoadingView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.ByMailModelChangeCodeIssueResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ByMailCodeIssueFragment : Fragment(), ConditionCheck {

    // ==== Property ====
    // View binding
    private var _binding: ByMailModelChangeCodeIssueBinding? = null
    /**
     * Non-null view of _binding; the !! throws if read before onCreateView or after onDestroyView,
     * so listeners and callbacks must only touch it while the view exists.
     */
    private val binding: ByMailModelChangeCodeIssueBinding
        get() {
            return _binding!!
        }

    // RxJavaリスナ解除用
    private val disposables = CompositeDisposable()

    // ==== UI Event Listeners ====
    private fun closeScreen() {
        // Returns to LoginFragment with no enter animation (0) and a slide-down exit; both the
        // close button and check use it.
        rootActivity.setRootContainer(
            LoginFragment(),
            0,
            transitionOut = R.anim.slide_out_bottom
        )
    }

    // ==== Transition ====
    private fun openCompletion(response: ByMailModelChangeCodeIssueResponse) {
        // Open completion screen
        val receipted_at = response.data.receipted_at
        val receipt_number =  response.data.receipt_number

        // Builds the completion fragment through an instance's newInstance, which stores both
        // values in the new fragment's arguments Bundle.
        rootActivity.setRootContainer(
            ByMailCompletionFragment().newInstance(
                ByMailCompletionFragment.Argument(
                    receipted_at, receipt_number
                )
            ),
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    // ==== Override functions ====
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        _binding = ByMailModelChangeCodeIssueBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView, so binding is already set when the fields are styled.
        setupFields()

        // Initialize Close Button
        binding.byMailModelChangeCodeIssueClose.throttleClicks().
            subscribe {
                closeScreen()
            }.addTo(disposables)

        // Initialize Apply Button
        binding.byMailModelChangeCodeIssueApplyButton.throttleClicks().
            subscribe {
                requestCodeIssue()
            }.addTo(disposables)

        // Initialize View
        binding.containerView
            .hideKeyboardOnTouch()
            .subscribe()
            .addTo(disposables)

        // Update warning text
        val noteMarkWidth = measureNoteMarkWidth()
        // Each warning gets a hanging indent of the measured note-mark width, so wrapped lines
        // line up under the text that follows the mark.
        binding.warningText1.text = createIndentedText(localizable(R.string.msg1203), noteMarkWidth)
        binding.warningText2.text = createIndentedText(localizable(R.string.msg1204), noteMarkWidth)
        binding.warningText3.text = createIndentedText(localizable(R.string.msg1205), noteMarkWidth)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(
            PageName.byMailModelChangeCodeIssue.rawValue
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the click, touch and request subscriptions; clear, unlike dispose, leaves the
        // composite usable if a new view is created later.
        disposables.clear()
        _binding = null
    }

    override fun check(): Boolean {
        // Handled the same way as the close button, going back to LoginFragment.
        closeScreen()
        return false
    }

    // ==== Other functions ====
    private fun setupFields() {
        binding.loginIdField.textField.also {
            // Both fields start in the green borderless style with a 15sp font; the focus
            // listeners below swap these styles as the user moves between fields.
            it.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            it.hint = localizable(R.string.msg103)
        }
        binding.loginIdField.textLabel.visibility = View.GONE
        binding.passwordField.also {
            it.textField.fieldDesignFlag = ValidationStyle.nonBorderGreenBackgroundStyle
            it.textField.hint = localizable(R.string.msg104)
            it.textField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        }

        // Set action when Enter key is pressed
        binding.passwordField.textField.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                (rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    view?.windowToken,
                    0
                )

                // Request code issue
                requestCodeIssue()

                // Only ACTION_DOWN of Enter starts a request, so one key press sends one request;
                // returning true consumes the event.
                true
            } else {
                false
            }
        }
        binding.loginIdField.textField.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Give the password field a new id and make it the next focus target
                binding.passwordField.textField.also {
                    it.id = View.generateViewId()
                    binding.loginIdField.textField.nextFocusDownId = it.id
                }

                // Returning true consumes Enter here, so the field's own Enter handling does not
                // run; other keys pass through with false.
                true
            } else {
                false
            }
        }
        binding.byMailModelChangeCodeIssueApplyButton.setBackgroundColor(getColor(R.color.white))

        // On focus the login field turns borderless with a clear hint colour; on blur it goes back
        // to the success style only when empty, so a filled field keeps the borderless look.
        binding.loginIdField.textField.setOnFocusChangeListener { _, hasFocus ->
            with (binding.loginIdField) {
                if (hasFocus) {
                    // Change field style
                    textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    textField.applyNonBorderStyle()
                    textField.setHintTextColor(getColor(R.color.clear))
                } else {
                    // If text is empty, restore to default style
                    if (textField.text?.length == 0) {
                        // A null text makes the length check false, so the style is restored only
                        // when the text exists and is empty.
                        textField.applySuccessStyle()
                    }
                }
            }
        }
        binding.passwordField.textField.setOnFocusChangeListener { _, hasFocus ->
            with (binding.passwordField) {
                if (hasFocus) {
                    // Change field style
                    textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
                    textField.applyNonBorderStyle()
                    // Unlike the login ID field, the password field also retints its input layout:
                    // default tint on focus, ice tint when left empty.
                    textInputLayout.applyDefaultTint()
                    textField.setHintTextColor(getColor(R.color.clear))
                } else {
                    // If text is empty, restore to default style
                    if (textField.text?.length == 0) {
                        textField.applySuccessStyle()
                        textInputLayout.applyIceTint()
                    }
                }
            }
        }
    }

    /**
     * Uses a default Paint, not the warning views' own text size, and truncates the measured width
     * before scaling it by density.
     */
    private fun measureNoteMarkWidth(): Int {
        // Measure width of note mark
        val text = "\u203b "
        val textSize = Paint().measureText(text)
        return dpToPx(textSize.toInt())
    }

    private fun dpToPx(dp: Int): Int {
        val scale = resources.displayMetrics.density
        // Multiplies by screen density and truncates, for example 13 at density 2.75 gives 35.75,
        // returned as 35.
        return (dp * scale).toInt()
    }

    private fun createIndentedText(text: String, marginNextLines: Int): SpannableString {
        // This method will create a hanging indent in which all lines after the first will have a marginNextLines margin
        val str = SpannableString(text)
        // Standard(0, margin) leaves the first line flush and indents every following line by
        // marginNextLines pixels, across the whole string.
        str.setSpan(
            LeadingMarginSpan.Standard(0, marginNextLines),
            0 /* start */, text.length, 0 /* flags */)
        return str
    }

    private fun requestCodeIssue() {
        // Missing text becomes an empty string, so the request is still sent when a field is
        // blank.
        val id = binding.loginIdField.textField.text?.toString().orEmpty()
        val password = binding.passwordField.textField.text?.toString().orEmpty()

        ApiService
            .requestByMailModelChangeCodeIssue(id, password)
            .withLoadingView()
            .subscribe({
                openCompletion(it)
            }) {
                // Errors that are not BankPayErrorResponse return here and leave the label and the
                // field styles unchanged.
                val error = it as? BankPayErrorResponse ?: return@subscribe
                // When the server gives no detail message, the local msg832 text is shown instead.
                binding.byMailModelChangeCodeIssueErrorLabel.text =
                    error.error_detail_message ?: localizable(R.string.msg832)

                resetValidationState()
            }
            .addTo(disposables)
    }

    private fun resetValidationState() {
        // Marks both fields with the error style and the password layout with the error tint;
        // focusing a field later switches it back to the borderless style.
        binding.loginIdField.textField.applyErrorStyle()
        binding.passwordField.also {
            it.textField.applyErrorStyle()
            it.textInputLayout.applyErrorTint()
        }
    }
}
