/*
 * Runs the screen for changing the user's login id. onCreate reads the current id and
 * onViewCreated displays it. Each onResume styles the input field, builds a fresh LoginIdUpdater
 * from the field's text changes, and feeds its enabled stream into the Save button; onPause clears
 * every subscription so the next resume can add them again. Save opens PinFragment, and on
 * completion sends the new id through the updater, then shows an alert before returning to the
 * configuration screen. Back (check) either asks for confirmation or leaves at once, depending on
 * whether the field is empty.
 */
package app.settings.loginid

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
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.home2.HomeFragment
import app.pin.PinFragment
import app.home.HomeFragment.ScreenIndex
import app.util.bindValidation
import app.util.click
import app.util.closeSoftKeyboard
import app.util.getLoginId
import app.util.setNonBorderDesignFlag
import app.util.textChanges
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as hideFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert as showAlertDialog
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as showFragment
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextField
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto

class ChangeLoginIdFragment : Fragment(), Titled, ConditionCheck {

    override val title: String = getString2(R.string.msg074)
    private val disposables = CompositeDisposable()

    // current Login id
    private var loginId: String = ""
    /**
     * Captured when Save is tapped and read later inside the PIN completion callback, so the id
     * sent is the text present at that tap.
     */
    private var newLoginId: String = ""
    /**
     * Holds the latest value from viewModel.enabled; it starts false, so Save stays disabled until
     * the stream emits true, and it keeps its value across pause and resume.
     */
    private var validationResult: Boolean = false


    /**
     * Replaced in every onResume by an instance built from the field's text changes, so the
     * enabled subscription and onSaveClick both use the current instance.
     */
    private var viewModel = LoginIdUpdater()

    /**
     * Shared exit path for back, the confirm dialog and a finished update: replaces the root
     * container with HomeFragment opened at the configuration index, sliding in from the left.
     */
    private fun navigateToConfiguration() {
        getRootActivity().setRootContainer(
            HomeFragment().withArgument(
                HomeFragment.Argument(ScreenIndex.configuration)
            ),
            R.anim.slide_in_left, R.anim.slide_out_right
        )
    }

    /**
     * Text colour and enabled state always change together; if the view does not exist yet,
     * nothing happens.
     */
    private fun updateSaveButton(enabled: Boolean) {
        val color = if (enabled) {
            R.color.kelleyGreen
        } else {
            R.color.paleSkyBlue
        }

        view?.findViewById<Button>(R.id.save_button_change_id)?.let {
            it.setTextColor(getColor(color))
            it.isEnabled = enabled
        }
    }


    private fun enableSaveButtonIfNeeded() {
        updateSaveButton(validationResult)
    }

    /**
     * Runs on each resume, so all styling is applied again; it ends by syncing Save with
     * validationResult, which is still false on the first resume.
     */
    private fun setupLoginIdField() {
        view?.findViewById<ValidationTextFieldView>(R.id.new_login_id)?.let { vtf ->
            vtf.textField.hint = getString2(R.string.msg090)
            vtf.textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
            vtf.textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            vtf.textField.gravity = Gravity.BOTTOM
            vtf.textField.setPaddingRelative(
                vtf.textField.paddingStart,
                vtf.textField.paddingTop,
                vtf.textField.paddingEnd, 0
            )
            vtf.findViewById<ValidationTextField>(R.id.validation_edit_text)?.let {
                it.setNonBorderDesignFlag()
            }

            vtf.textLabel.apply {
                this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.5f)
                this.setSingleLineCentered()
                this.setAutoSizeRange(12, 1)
            }

            // Assigning a new array replaces any filters already on the field, leaving only the
            // 255-character limit.
            val filters = arrayOfNulls<InputFilter>(1)
            filters[0] = InputFilter.LengthFilter(255)
            vtf.textField.filters = filters
            vtf.textField.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // With long-click disabled, long-pressing the field does not open the text selection
            // menu.
            vtf.textField.setLongClickable(false)
        }
        enableSaveButtonIfNeeded()
    }

    /**
     * Also returns true when the view, field or text is missing, so check() then navigates away
     * without a dialog.
     */
    private fun isLoginIdEmpty(): Boolean {
        return view?.findViewById<ValidationTextFieldView>(R.id.new_login_id)?.textField?.text?.toString().isNullOrEmpty()
    }

    /**
     * Both parameters are ignored; the positive button discards the typed text and leaves the
     * screen.
     */
    private fun  onConfirmClick(dialogInterface: DialogInterface, i: Int) {
        navigateToConfiguration()
    }

    private fun onEnabledChanged(enabled: Boolean) {
        this.validationResult = enabled
        enableSaveButtonIfNeeded()
    }

    private fun onToolbarNavigationClick(it: View) {
        check()
    }

    /**
     * Button `Save` click action
     */
    private fun onSaveClick() {
        newLoginId = view?.findViewById<ValidationTextFieldView>(R.id.new_login_id)?.textField?.text.toString()
        // Both PIN callbacks hide this same instance, sliding it out to the bottom.
        val fragment = PinFragment()
        getRootActivity().showFragment(
            fragment.withArgs(PinFragment.Args(
                didComplete = {
                    // Change login id
                    viewModel.updateLoginId(it.second, newLoginId) {
                        getRootActivity().showAlertDialog(
                            title = getString2(R.string.msg804),
                            message = getFormattedString(R.string.msg805, getString2(R.string.msg103))
                        ) {
                            navigateToConfiguration()
                        }
                    }
                    getRootActivity().hideFragment(fragment, 0, R.anim.slide_out_bottom)
                },
                didClose = {
                    getRootActivity().hideFragment(fragment, 0, R.anim.slide_out_bottom)
                },
                hasCloseButton = true,
                biometricsEnable = false
            )),
            R.anim.slide_in_bottom, 0
        )
    }


    override fun onResume() {
        super.onResume()

        setupLoginIdField()


        // A new updater is needed each time because onPause cleared the subscriptions to the
        // previous one.
        view?.findViewById<ValidationTextFieldView>(R.id.new_login_id)?.let { vtf ->
            viewModel = LoginIdUpdater(vtf.textChanges())

            viewModel.loginId.bindValidation(vtf).addTo(disposables)

            vtf.textField.afterTextChangeEvents()
                .subscribe()
                .addTo(disposables)

        }

        // Each emission updates validationResult and the Save button, so the button always
        // reflects the latest validation result.
        viewModel.enabled.subscribe {
            onEnabledChanged(it)
        }.addTo(disposables)

        view?.closeSoftKeyboard?.subscribe()?.addTo(disposables)

        // This listener is not a disposable; setting it again on each resume replaces the earlier
        // one.
        view?.findViewById<Toolbar>(R.id.toolbar_loginid)?.setNavigationOnClickListener {
            onToolbarNavigationClick(it)
        }

        view?.findViewById<Button>(R.id.save_button_change_id)?.click()?.subscribe {
            onSaveClick()
        }?.addTo(disposables)
    }

    override fun onPause() {
        super.onPause()
        // clear(), not dispose(), keeps the container usable; after dispose() every later addTo in
        // onResume would dispose its subscription immediately.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.changeLoginID.rawValue)
        view.findViewById<TextView>(R.id.now_login_id)?.text = loginId
    }

    /**
     * Handles back action behaviour
     */
    override fun check(): Boolean {
        hideKeyboard(getRootActivity())
        val imm: InputMethodManager = getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
        // A non-empty field triggers a confirmation dialog with a custom layout; the negative
        // button has no listener, so it only dismisses the dialog and the user stays on the
        // screen.
        if (!isLoginIdEmpty()) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(getRootActivity(), R.style.AlertDialogStyle)
            val inflater: LayoutInflater? = activity?.layoutInflater
            val dialogLayout: View? = inflater?.inflate(R.layout.custom_alert_dialog, null)
            val message: TextView? = dialogLayout?.findViewById(R.id.messageTextView)
            message?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            message?.text = getString2(R.string.msg825)
            builder.setView(dialogLayout)
            builder.setPositiveButton(getString2(R.string.msg001)) { dialogInterface, i ->
                onConfirmClick(dialogInterface, i)
            }
            builder.setNegativeButton(getString2(R.string.msg002), null)
            builder.show()
        } else {
            navigateToConfiguration()
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginId = KeystoreCrypto().getLoginId()!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.change_loginid_fragment, container, false)
    }
}
