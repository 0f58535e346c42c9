/*
 * Lets the user enter a new password and confirm it with a PIN before PasswordUpdater applies it,
 * then returns to the home screen's configuration tab. onViewCreated styles the input field, and
 * onResume wires the reactive bindings. The field's text changes feed a PasswordUpdater whose
 * enabled stream is cached in saveEnabled and drives the save button. Pressing save opens
 * PinFragment, whose completion callback calls updatePassword. Leaving through the toolbar goes
 * through check(), which asks for confirmation only when the field holds text.
 */
package app.password.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.base.ConditionCheck
import app.base.Titled
import app.home.HomeFragment.ScreenIndex
import app.home2.HomeFragment
import app.pin.PinFragment
import app.util.bindInputValidation
import com.jakewharton.rxbinding3.view.clicks
import app.util.closeSoftKeyboard
import app.util.makeUnderline
import app.util.textChanges
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert as showDialog
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationStyle
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ChangePasswordFragment : Fragment(),
    Titled, ConditionCheck {
    /**
     * Collects every subscription made in onResume, so they can all be disposed of through one
     * container.
     */
    private val disposables = CompositeDisposable()
    /**
     * Caches the latest value from viewModel.enabled so the button state can be applied at any
     * time; it starts false, so the save button starts disabled.
     */
    private var saveEnabled = false
    /**
     * Resolved once, when the fragment instance is constructed.
     */
    override val title: String =
        getString2(R.string.msg075)
    /**
     * This no-argument instance is replaced in onResume by one fed from the field's text changes.
     * The PIN callback reads this property when it runs, so it uses whichever instance is current
     * then.
     */
    private var viewModel = PasswordUpdater()

    /**
     * The layout is inflated without attaching to the container, because the fragment manager adds
     * the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        return inflater.inflate(R.layout.change_password_fragment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.changeLoginPassword.rawValue)
        // Runs here rather than in onCreateView because it looks up views through getView(), which
        // is only non-null after onCreateView has returned.
        setupPasswordField()
    }

    override fun onResume() {
        super.onResume()

        // Each resume builds a new PasswordUpdater and adds new subscriptions to disposables.
        getView()?.findViewById<ValidationTextInputTextFieldView>(R.id.input_new_password_view)
                ?.let {
                    // The updater is replaced before the enabled subscription below, so that
                    // subscription follows this field's text. If the field is not found, the
                    // previous instance is kept.
                    viewModel = PasswordUpdater(it.textChanges())
                    viewModel.newPassword.bindInputValidation(it).addTo(disposables)

                    it.textField.afterTextChangeEvents()
                            .subscribe()
                            .addTo(disposables)
                }

                // Each emission is stored first and then applied, so saveEnabled and the button
                // stay in step.
                viewModel.enabled.subscribe{
                    saveEnabled = it
                    enableSaveButtonIfNeeded()
                }.addTo(disposables)

                view?.closeSoftKeyboard?.subscribe()?.addTo(disposables)

                    // The toolbar's navigation button uses the same discard check that
                    // ConditionCheck exposes.
                    getView()?.findViewById<Toolbar>(R.id.toolbar_pw)?.let {
                        it.setNavigationOnClickListener{
                        check()
                    }
                    }
                getView()?.findViewById<Button>(R.id.save_pw_button)?.let {
                    // The password is read at click time, not when the PIN completes. A missing
                    // view or field gives an empty string.
                    it.clicks().subscribe {
                        val pwdInput = view?.findViewById<ValidationTextInputTextFieldView>(R.id.input_new_password_view)
                        val pwd: String = pwdInput?.textField?.text?.toString()?: ""

                        val currentFragment = PinFragment()
                        // didComplete passes the pair's second element with the password to
                        // updatePassword. The PIN screen is removed right after that call,
                        // regardless of when the update's callback runs.
                        val pinFragmentArgs = PinFragment.Args(
                                didComplete = {pair ->
                                    viewModel.updatePassword(pair.second, pwd) {
                                        // after the update, confirming the dialog returns to the configuration screen
                                        getRootActivity().showDialog(
                                                getString2(R.string.msg804),
                                                getFormattedString(R.string.msg805,getString2(R.string.msg171)),
                                                secondaryAction = { navigateToConfiguration() })
                                    }
                                    getRootActivity().removeContainerOnMe(currentFragment, 0, R.anim.slide_out_bottom)
                                },
                                didClose = { getRootActivity().removeContainerOnMe(currentFragment, 0, R.anim.slide_out_bottom) },
                                isForgotPinEnabled = true,
                                biometricsEnable = false)
                        // The PIN screen slides in from the bottom, and 0 is passed as the exit
                        // animation for this screen.
                        getRootActivity().pushFragment(currentFragment
                                .withArgs(pinFragmentArgs),
                                transitionIn = R.anim.slide_in_bottom,
                                transitionOut = 0)
                        }.addTo(disposables)

                    }

                }

    /**
     * Hides the keyboard, then either asks before discarding the typed text or navigates at once
     * when the field is empty. It returns false on every path.
     */
    override fun check():Boolean{
        hideKeyboard(getRootActivity())
        // Hides the keyboard a second time through InputMethodManager, using this fragment's
        // window token, which is null when the view is gone.
        var imm: InputMethodManager = getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken,0)
        if(!isPasswordEmpty()){
            val alertBuilder : AlertDialog.Builder = AlertDialog.Builder(getRootActivity(),R.style.AlertDialogStyle)
            val view : View? = activity?.layoutInflater?.inflate(R.layout.custom_alert_dialog,null)
            view?.findViewById<TextView>(R.id.messageTextView)?.let{
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                it.text = getString2(R.string.msg825)
            }
            alertBuilder.setView(view)
            // Only the positive button leaves the screen. The negative button has no listener, so
            // it just closes the dialog.
            alertBuilder.setPositiveButton(getString2(R.string.msg001)) { _, _ ->
                navigateToConfiguration()
            }
            alertBuilder.setNegativeButton(getString2(R.string.msg002), null)
            alertBuilder.show()
        }else{
            navigateToConfiguration()
        }
        return false
    }


    /**
     * Styles the password field. It needs the inflated view and finishes by applying the cached
     * save state.
     */
    private fun setupPasswordField(){
         getView()?.findViewById<ValidationTextInputTextFieldView>(R.id.input_new_password_view)?.let {
             it.textField.hint = getString2(R.string.msg091)
             it.textField.fieldDesignFlag = ValidationStyle.nonBorderStyle
             it.textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
             // Copies the wrapper view's start, top and end padding onto the text field and sets
             // the bottom padding to 0.
             it.textField.setPaddingRelative(it.paddingStart, it.paddingTop, it.paddingEnd, 0)

         it.textField.makeUnderline()

        // The password variation masks the characters as they are typed.
        it.textField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                val params = it.textLabel.layoutParams as ViewGroup.MarginLayoutParams
                // left and right are the wrapper's positions within its parent, which are 0 until
                // layout has run.
                params.setMargins(it.left, 0, it.right, 0)
        it.textLabel.layoutParams = params

        // Caps the input at 64 characters. LengthFilter cuts longer typed or pasted text down to
        // that limit.
        val filter = LengthFilter(64)
        it.textField.filters = arrayOf<InputFilter>(filter)

        // Turning off long-click stops the long-press selection menu from opening on the field.
        it.textField.isLongClickable = false
        }

        // On first display saveEnabled is still false, so the button starts disabled in the pale
        // colour.
        enableSaveButtonIfNeeded()
    }

    private fun enableSaveButtonIfNeeded() {
        setSaveButtonEnabled(enabled = saveEnabled)
    }

    private fun setSaveButtonEnabled(enabled: Boolean) {
        // The text colour and the enabled flag are switched together, so the button's look always
        // matches its state: green when enabled, pale blue when disabled.
        val colorId = if (enabled) R.color.kelleyGreen else R.color.paleSkyBlue

        view?.findViewById<Button>(R.id.save_pw_button)?.let {
             it?.setTextColor(getColor(colorId))
             it?.isEnabled = enabled

        }
    }

    private fun isPasswordEmpty() : Boolean{
        val text = view?.findViewById<ValidationTextInputTextFieldView>(R.id.input_new_password_view)?.textField?.text?.toString()
        // A missing view or field gives null, which counts as empty, so check() navigates without
        // asking.
        return text.isNullOrEmpty()
    }

    private fun navigateToConfiguration(){
       // Replaces the root container with a HomeFragment opened at the configuration index,
       // sliding in from the left and out to the right.
       getRootActivity().setRootContainer(
                HomeFragment().withArgument(
                    HomeFragment.Argument(ScreenIndex.configuration)
                ),
                R.anim.slide_in_left,
                R.anim.slide_out_right)
    }
}
