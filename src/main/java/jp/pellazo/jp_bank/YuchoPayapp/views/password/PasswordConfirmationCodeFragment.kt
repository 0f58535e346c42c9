/*
 * Drives an eight-character confirmation-code screen. A hidden dummy_input EditText takes the
 * keystrokes, and each change is copied one character into each visible code field while a row of
 * BlinkTextView cursors marks the next slot. An observer over the eight fields joins their text,
 * and once it reaches eight characters it sends that text with loginId to
 * ApiService.checkConfirmCode. Success moves to the new-password screen with the code; an error
 * that carries a detail message shows an alert and clears the inputs. Back navigation, from the
 * toolbar or from check(), returns to the mail-address screen.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.getRootActivity
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.util.ValidationStyler
import app.util.hideKeyboardOnTouch
import app.util.singleWithLoadingView
import app.util.throttleClicks

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.BinkTextView.BlinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PasswordConfirmationCodeFragment : Fragment() , ConditionCheck {
    /**
     * Set in onViewCreated from the navigation arguments; while it is null, sendEmailCheck returns
     * without calling the API.
     */
    private var loginId : String? = null
    private val disposables = CompositeDisposable()
    private val startDisposables = CompositeDisposable()
    /**
     * Only read to set defaultCode; it is not written into any field here.
     */
    private  var initialCode : String? = null
    /**
     * When true, the first complete eight-character code is consumed without a server check and
     * the flag flips to false, so only later complete codes are sent.
     */
    private  var defaultCode : Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.password_confirmation_code_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start; the touch subscription is released again in onStop.
        view?.hideKeyboardOnTouch()?.subscribe()?. let { startDisposables.add(it)}
    }

    override fun onStop() {
        startDisposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Looks the fields up again on each call, in slot order, so index n is the field for the
     * (n+1)th character; an entry is null once the view is gone.
     */
    private fun getCodeTextFields():List<EditText?> {
        return arrayOf<EditText?>(
                view?.findViewById<EditText?>(R.id.code1TextField),
                view?.findViewById<EditText?>(R.id.code2TextField),
                view?.findViewById<EditText?>(R.id.code3TextField),
                view?.findViewById<EditText?>(R.id.code4TextField),
                view?.findViewById<EditText?>(R.id.code5TextField),
                view?.findViewById<EditText?>(R.id.code6TextField),
                view?.findViewById<EditText?>(R.id.code7TextField),
                view?.findViewById<EditText?>(R.id.code8TextField),
        ).toList()
    }

    private fun setupToolbar() {
        setDescriptionTexts()
        view?.findViewById<Toolbar>(R.id.password_confirmation_code_navigation_toolbar)?.let { toolbar ->
            toolbar.setNavigationIcon(R.mipmap.item_arrow_left)
            toolbar.setNavigationOnClickListener { navigateToMailAddress() }

        }

        refreshCursor()
    }

    private fun refreshCursor() {
        // Returns quietly when the view or the hidden input is missing, for example after
        // onDestroyView.
        val binding = view?.findViewById<EditText?>(R.id.dummy_input) ?: return
        ValidationStyler.style(binding)

        // The typed length is the index of the next empty slot: with three characters cursor index
        // 3 blinks, and at eight characters getOrNull returns null, so no cursor blinks.
        val currentIndex = binding.text.length
        getCodeDummyCursors().getOrNull(currentIndex)?.startBlinking()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.passwordConfirmationCode.rawValue)
        // Without arguments nothing below is set up: no tap handlers, input listeners, toolbar or
        // code observer.
        val arg = arguments ?: return
        val args = PasswordConfirmationCodeFragmentArgs.fromBundle(arg)
        loginId = args.loginId
        // Both Args classes read the same bundle; the loginId kept is the one from
        // NewPasswordFragmentArgs, because it is assigned last.
        val newPasswordArgs = NewPasswordFragmentArgs.fromBundle(arg)
        initialCode = newPasswordArgs.confirmCode
        loginId = newPasswordArgs.loginId
        defaultCode = !initialCode.isNullOrEmpty()
        // Taps on the scroll view or on the background only hide the keyboard and stop the
        // cursors, since that is all submitCode does.
        view.findViewById<View>(R.id.scroll_view).throttleClicks().subscribe({
            submitCode()
        }).let { disposables.add(it) }

        view.findViewById<View>(R.id.background).throttleClicks().subscribe({
            submitCode()
        }).let { disposables.add(it) }

        bindInputListeners(view)
        // Also fills the description texts and calls refreshCursor to start the first blinking
        // cursor.
        setupToolbar()
        val code1TextField =view.findViewById<EditText>(R.id.code1TextField)
        val code2TextField =view.findViewById<EditText>(R.id.code2TextField)
        val code3TextField =view.findViewById<EditText>(R.id.code3TextField)
        val code4TextField =view.findViewById<EditText>(R.id.code4TextField)
        val code5TextField =view.findViewById<EditText>(R.id.code5TextField)
        val code6TextField =view.findViewById<EditText>(R.id.code6TextField)
        val code7TextField =view.findViewById<EditText>(R.id.code7TextField)
        val code8TextField =view.findViewById<EditText>(R.id.code8TextField)

        // 8つの入力欄の文字を連結し、8桁そろった時点で照合する
        Observables.combineLatest(
                RxTextView.afterTextChangeEvents(code1TextField).skipInitialValue(),
                RxTextView.afterTextChangeEvents(code2TextField).skipInitialValue(),
                RxTextView.afterTextChangeEvents(code3TextField).skipInitialValue(),
                RxTextView.afterTextChangeEvents(code4TextField).skipInitialValue(),
                RxTextView.afterTextChangeEvents(code5TextField).skipInitialValue(),
                RxTextView.afterTextChangeEvents(code6TextField).skipInitialValue(),
                RxTextView.afterTextChangeEvents(code7TextField).skipInitialValue(),
                RxTextView.afterTextChangeEvents(code8TextField).skipInitialValue()
        ) { s1,s2,s3,s4,s5,s6,s7,s8 -> "${s1.view().text}${s2.view().text}${s3.view().text}${s4.view().text}${s5.view().text}${s6.view().text}${s7.view().text}${s8.view().text}" }
                .distinctUntilChanged()
                .filter { it.length == 8 }
                .subscribe({
                    // combineLatest emits only after every field has changed at least once since
                    // subscribing, and distinctUntilChanged stops the same eight characters from
                    // being handled twice in a row. For example, with a non-empty confirmCode, a
                    // first full entry of 12345678 is skipped, and a later, different
                    // eight-character string is checked.
                    if (defaultCode){
                        defaultCode = !defaultCode
                    }else{
                        sendEmailCheck(loginId,it)
                    }

                }).let { d -> disposables.add(d) }

    }

    private fun sendEmailCheck(loginId: String?, code: String) {
        // Without a loginId no request is made and the inputs stay as they are.
        loginId ?: return
        // The subscription is added to disposables, so a reply that arrives after onDestroyView is
        // not delivered.
        ApiService.checkConfirmCode(loginId, code).singleWithLoadingView().subscribe({
            navigateToNewPassword(code)
        } ,{ err ->
            val errRes = (err as? BankPayErrorResponse)
            val errMsg = errRes?.error_detail_message
            // Only a BankPayErrorResponse with a detail message leads to the alert and the reset;
            // any other failure leaves the screen unchanged. The alert shows the fixed msg831
            // string, not the server's text.
            if (errMsg != null) {
                view?.findViewById<EditText >(R.id.code1TextField)?.requestFocus()
                getRootActivity().showAlert(message = getString2(R.string.msg831))
                clearInputs()
            }
        }).addTo(disposables)
    }

    private fun clearInputs() {
        // Each cleared field emits into the code observer, but the shorter joined text fails the
        // length filter. Clearing dummy_input then runs its change listener with length 0, which
        // clears field 0 and starts cursor 0.
        getCodeTextFields().forEach { it?.editableText?.clear() }
        view?.findViewById<EditText >(R.id.dummy_input)?.editableText?.clear()
        refreshCursor()
    }

    /**
     * Shares slot indexes with getCodeTextFields: cursor n sits at field n.
     */
    private fun getCodeDummyCursors () :  List<BlinkTextView?> {
        return arrayOf<BlinkTextView?>(
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor1),
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor2),
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor3),
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor4),
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor5),
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor6),
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor7),
                view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor8),
        ).toList()
    }

    private fun setDescriptionTexts() {
        view?.findViewById<TextView>(R.id.textView6)?.text =
                getFormattedString(R.string.msg312, "１時間")

        view?.findViewById<TextView>(R.id.textView8)?.text =
                getFormattedString(R.string.msg333, getString2(R.string.msg103))
    }

    private fun bindInputListeners(view: View) {
        getCodeTextFields().forEach {
            // Tapping a visible field only refreshes the blinking cursor; the characters arrive
            // through the hidden dummy_input.
            it?.throttleClicks()?.subscribe({
                refreshCursor()
            })?.let { d -> disposables.add(d) }
        }
        val dummyinput = view.findViewById<EditText?>(R.id.dummy_input)
        dummyinput?.let { binding ->
            RxTextView.afterTextChangeEvents(binding)
            .subscribe {
                // 入力位置のカーソルだけを点滅させる
                getCodeDummyCursors().getOrNull(binding.text.length - 1)?.stopBlinking()
                // Only the cursor at the current length blinks, and its two neighbours stop.
                // Typing a third character stops cursor 2, starts cursor 3 and stops cursor 4;
                // deleting back to two characters stops cursor 1, starts cursor 2 and stops cursor
                // 3.
                getCodeDummyCursors().getOrNull(binding.text.length)?.startBlinking()
                getCodeDummyCursors().getOrNull(binding.text.length + 1)?.stopBlinking()
                // 最後の文字を対応する欄へ反映し、削除された欄は空にする
                getCodeTextFields().getOrNull(binding.text.length - 1)?.setText((binding.text.subSequence(binding.text.length - 1, binding.text.length).toString()))
                // Field length-1 gets the last character and field length is emptied, which also
                // handles backspace: going from 123 to 12 rewrites field 1 with 2 and clears field
                // 2. With empty text, getOrNull(-1) is null, so the safe call skips the
                // subSequence argument and nothing throws.
                getCodeTextFields().getOrNull(binding.text.length)?.editableText?.clear()

                // Reaching eight characters here only hides the keyboard and stops the cursors;
                // the server check starts from the field observer in onViewCreated.
                if (binding.text.length == 8) {
                    submitCode()
                }
            }.let { d -> disposables.add(d) }

            // Enter on key down is consumed by returning true and drops focus; every other key
            // returns false and goes on to the EditText.
            binding.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitCode()
                    binding.clearFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun stopCursors(){
        getCodeDummyCursors().forEach { it?.stopBlinking() }
    }

    /**
     * Only hides the keyboard and stops every cursor; the code itself is sent by sendEmailCheck.
     */
    private fun submitCode() {
        getRootActivity().hideKeyboard()
        stopCursors()
    }

    override fun check(): Boolean {
        // Always navigates back to the mail-address screen and returns false.
        navigateToMailAddress()
        return false
    }

    private fun navigateToMailAddress(){
            // Does nothing once the view is gone, because the NavController is found from the
            // view.
            view?.let { v->
                submitCode()
                Navigation.findNavController(v).navigate(
                        PasswordConfirmationCodeFragmentDirections.actionToPasswordMailAddressFragment(
                                loginId
                        )
                )
            }
    }

    //入力された8桁のコードを渡す
    private fun navigateToNewPassword(code : String){
        // Passes on the code that checkConfirmCode accepted, together with the current loginId.
        view?.let { v->
            submitCode()
            Navigation.findNavController(v).navigate(
                    PasswordConfirmationCodeFragmentDirections.actionToNewPasswordFragment(
                            code, loginId
                    )
            )
        }
    }
}
