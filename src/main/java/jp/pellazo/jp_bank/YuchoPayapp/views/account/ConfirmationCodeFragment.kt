/*
 * Runs a six-digit confirmation-code screen where one hidden input field (dummy_input) receives
 * all typing, and each change is copied as one character into six visible code fields while a
 * blinking cursor view marks the next position. The six visible fields are merged with RxJava
 * combineLatest. Once the merged code is six characters long, it is sent to ApiService, either as
 * an email-update check or as a login email check, depending on the isChangeEmail flag read from
 * the arguments. On success the screen navigates forward or shows a completion alert; a
 * BankPayErrorResponse shows its message and empties every field for retyping. All subscriptions
 * share one CompositeDisposable, which is cleared when the view is destroyed.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.base.ConditionCheck
import app.context.getColor
import app.context.hideKeyboard
import app.context.localizable
import app.context.rootContext
import app.home.HomeFragment
import app.home2.HomeFragment as MainFragment
import app.util.ValidationStyler
import app.util.throttleClicks as click
import app.util.singleWithLoadingView as withLoadingView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.components.BinkTextView.BlinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.application.dismiss
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import app.context.toFormattedString
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * Back handling arrives through check(), the ConditionCheck hook. Views are looked up by id on
 * every call instead of being cached, so helpers get nulls and skip their work once the view is
 * gone.
 */
class ConfirmationCodeFragment : Fragment(), ConditionCheck {
    private var loginId: String? = null
    private var email: String? = null
    /**
     * Filled from the arguments only; the code actually sent to the API is the freshly typed one
     * passed as a parameter.
     */
    private var confirmCode: String? = null
    /**
     * Selects the change-email flow, which dismisses instead of navigating back, calls
     * confirmEmailUpdate and hides the progress bars; otherwise the login email check flow runs.
     */
    private var isChangeEmail = false
    /**
     * When true, the next complete code is swallowed once and the flag is reset to false.
     */
    private var defaultCode = false
    private val disposables = CompositeDisposable()

    /**
     * Builds the code from the current text of the six fields in order, using each event only for
     * its view. Fields "1","2","3","","","" give "123", which the length filter then rejects.
     */
    class CodeCombiner :
        io.reactivex.functions.Function6<TextViewAfterTextChangeEvent, TextViewAfterTextChangeEvent, TextViewAfterTextChangeEvent, TextViewAfterTextChangeEvent, TextViewAfterTextChangeEvent, TextViewAfterTextChangeEvent, String> {
        override fun apply(
            o: TextViewAfterTextChangeEvent,
            o1: TextViewAfterTextChangeEvent,
            o2: TextViewAfterTextChangeEvent,
            o3: TextViewAfterTextChangeEvent,
            o4: TextViewAfterTextChangeEvent,
            o5: TextViewAfterTextChangeEvent,
        ): String {
            return "${o.view().text}${o1.view().text}${o2.view().text}${o3.view().text}${o4.view().text}${o5.view().text}"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.account_confirmation_code_fragment, container, false)

    override fun onDestroyView() {
        // Cleared before super so that no subscription outlives the view; clear leaves the
        // container usable for a later onViewCreated.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.confirmationCode.rawValue)

        // Both argument classes read the same bundle, and the UserInformationFragmentArgs values
        // are assigned last, so theirs are kept. Without arguments the method returns before any
        // view is wired.
        arguments?.let { b ->
            ConfirmationCodeFragmentArgs.fromBundle(b).also { args ->
                loginId = args.loginId
                email = args.email
                confirmCode = args.confirmCode
            }
            UserInformationFragmentArgs.fromBundle(b).also { args ->
                loginId = args.loginId
                email = args.email
                confirmCode = args.confirmCode
            }
            // getBoolean yields false when the key is absent, which selects the login email check
            // flow.
            isChangeEmail = b.getBoolean("isChangeEmail")
        } ?: return

        view.findViewById<ConstraintLayout>(R.id.background).click().subscribe {
            closeSoftKeyboard()
        }.addTo(disposables)

        // setupViews runs requestDummyInput with the hidden field still empty, so the first cursor
        // starts blinking before input is bound.
        setupViews()
        bindCodeInputs(view)

        // Track changes in code. Limit 6 digits
        val e1 = view.findViewById<EditText>(R.id.code1TextField)
        val e2 = view.findViewById<EditText>(R.id.code2TextField)
        val e3 = view.findViewById<EditText>(R.id.code3TextField)
        val e4 = view.findViewById<EditText>(R.id.code4TextField)
        val e5 = view.findViewById<EditText>(R.id.code5TextField)
        val e6 = view.findViewById<EditText>(R.id.code6TextField)
        // skipInitialValue drops each field's starting text, so combineLatest emits only after all
        // six fields have changed at least once, which happens as the hidden input fills them.
        val x1 = RxTextView.afterTextChangeEvents(e1).skipInitialValue()
        val x2 = RxTextView.afterTextChangeEvents(e2).skipInitialValue()
        val x3 = RxTextView.afterTextChangeEvents(e3).skipInitialValue()
        val x4 = RxTextView.afterTextChangeEvents(e4).skipInitialValue()
        val x5 = RxTextView.afterTextChangeEvents(e5).skipInitialValue()
        val x6 = RxTextView.afterTextChangeEvents(e6).skipInitialValue()
        // distinctUntilChanged keeps a repeated identical combination from being sent twice. If
        // "123456" fails, clearing the fields emits shorter strings, so retyping "123456" differs
        // from the last emission and is sent again.
        Observable.combineLatest(x1, x2, x3, x4, x5, x6, CodeCombiner()).distinctUntilChanged()
            .filter { code ->
                // Only check complete 6 character codes
                code.length == 6
            }.subscribe { code ->
                if (defaultCode) {
                    defaultCode = false
                    return@subscribe
                }
                if (isChangeEmail) {
                    // On success, go back and show the completion dialog
                    sendChangedEmailCheck(code, ChangeCompleteAlert)
                } else {
                    sendEmailCheck(code)
                }
            }.addTo(disposables)
    }

    private fun handleBack() {
        // Without an email nothing happens, so back does not leave the screen in either flow.
        val email = email ?: return
        view?.apply {
            if (isChangeEmail) {
                rootContext.dismiss()
            } else {
                hideKeyboard(rootContext)
                Navigation.findNavController(this).navigate(
                    ConfirmationCodeFragmentDirections.actionConfirmationCodeFragmentToMailAddressFragment(
                        loginId, email
                    )
                )
            }
        }
    }

    /**
     * completion runs only on success, after the keyboard is hidden. Errors other than
     * BankPayErrorResponse produce no change on screen here.
     */
    private fun sendChangedEmailCheck(confirmCode: String, completion: (() -> Unit)?) {
        val email: String = email ?: return
        ApiService
            .confirmEmailUpdate(email, confirmCode)
            .withLoadingView()
            .subscribe(
                {
                    hideKeyboard(rootContext)
                    completion?.invoke()
                },
                { err ->
                    (err as? BankPayErrorResponse)?.also { error ->
                        val message = error.error_detail_message
                        // Focus returns to the first field, the server message is shown, and every
                        // field is emptied so the user can type a new code.
                        view?.findViewById<EditText>(R.id.code1TextField)?.requestFocus()
                        showAlertLabel(true, message)
                        clearDummyInput()
                    }
                })
            .addTo(disposables)
    }

    private fun sendEmailCheck(confirmCode: String) {
        // Both loginId and email must be present, or no request is made.
        val loginId = loginId ?: return
        val email = email ?: return
        ApiService
            .checkEmail(loginId, confirmCode)
            .withLoadingView()
            .subscribe(
                {
                    showAlertLabel(false, null)
                    // The typed code, not the argument field, is passed on to the next screen.
                    transitionSelectInputMethod(email, loginId, confirmCode)
                },
                { err ->
                    (err as? BankPayErrorResponse)?.also { error ->
                        val message = error.error_detail_message
                        view?.findViewById<EditText?>(R.id.code1TextField)?.requestFocus()
                        showAlertLabel(true, message)
                        clearDummyInput()
                    }
                })
            .addTo(disposables)
    }

    private fun bindCodeInputs(view: View) {
        // Tapping a visible field only restarts the cursor; the characters themselves always
        // arrive through the hidden input.
        codeTextFields().forEach { edit ->
            edit ?: return@forEach
            edit.click().subscribe {
                requestDummyInput()
            }.addTo(disposables)
        }
        val dummy = view.findViewById<EditText>(R.id.dummy_input) ?: return
        RxTextView.afterTextChangeEvents(dummy).subscribe { _ ->
            val c = dummy.text.length
            codeDummyCursors().getOrNull(c-1)?.stopBlinking()
            codeDummyCursors().getOrNull(c)?.startBlinking()
            codeDummyCursors().getOrNull(c+1)?.stopBlinking()
            // When c is 0, getOrNull(-1) returns null and the safe call skips the argument, so
            // substring is not evaluated.
            codeTextFields().getOrNull(c-1)?.setText(dummy.text.substring(c-1,c))
            codeTextFields().getOrNull(c)?.editableText?.clear()
            // At six characters, getOrNull(6) finds no cursor; closeSoftKeyboard then stops all
            // six cursors.
            if (dummy.text.length == 6) {
                closeSoftKeyboard()
            }
        }.addTo(disposables)
        // Only ENTER on key-down is consumed: it hides the keyboard and drops focus. Every other
        // key returns false and reaches the field normally.
        dummy.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        closeSoftKeyboard()
                        dummy.clearFocus()
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
    }

    private fun transitionSelectInputMethod(email: String, loginId: String, confirmCode: String) {
        view?.let {
            val action = ConfirmationCodeFragmentDirections.actionConfirmationCodeFragmentToSelectInputMethodFragment(
                email,
                loginId,
                confirmCode
            )
            Navigation.findNavController(it).navigate(action)
            // The keyboard is closed after navigate has been requested, still using this
            // fragment's view.
            closeSoftKeyboard()
        }
    }

    private fun requestDummyInput() {
        view?.apply {
            // Clears any validation styling on the hidden input and blinks the cursor at its
            // current length. With six characters already typed, no cursor matches and none
            // blinks.
            val text = this.findViewById<EditText?>(R.id.dummy_input) ?: return
            ValidationStyler.clear(text)
            val count = text.text.length
            codeDummyCursors().getOrNull(count)?.startBlinking()
        }
    }

    override fun check(): Boolean {
        handleBack()
        // Always delegates to handleBack and reports false to the caller.
        return false
    }



    private fun setupViews() {
        setupNoteLabels()
        showAlertLabel(false, null)
        if (isChangeEmail) {
            // In the change-email flow the four progress bars are hidden and the bottom toolbar is
            // shown.
            view?.findViewById<ProgressBar>(R.id.progressBarView1)?.visibility = View.INVISIBLE
            view?.findViewById<ProgressBar>(R.id.progressBarView2)?.visibility = View.INVISIBLE
            view?.findViewById<ProgressBar>(R.id.progressBarView3)?.visibility = View.INVISIBLE
            view?.findViewById<ProgressBar>(R.id.progressBarView4)?.visibility = View.INVISIBLE
            view?.findViewById<View>(R.id.toolbar_bottom)?.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.message)?.apply {
            setTextColor(getColor(R.color.black))
        }
        view?.findViewById<Toolbar>(R.id.account_confirmation_code_navigation_toolbar)?.apply {
            setNavigationIcon(R.mipmap.item_arrow_left)
            setNavigationOnClickListener {
                handleBack()
            }
        }
        requestDummyInput()
    }

    private fun showAlertLabel(show: Boolean, msg: String?) {
        view?.apply {
            this.findViewById<TextView?>(R.id.alertLabel)?.also {
                // INVISIBLE keeps the label's layout space, and a null message sets empty text.
                it.visibility = if (show) View.VISIBLE else View.INVISIBLE
                it.text = msg ?: ""
            }
        }
    }

    private fun closeSoftKeyboard() {
        hideKeyboard(rootContext)
        resetDummyCursors()
    }


    private fun clearDummyInput() {
        codeTextFields().forEach {
            it ?: return@forEach
            // Clearing the hidden input afterwards fires its text listener with length 0, which
            // blinks the first cursor and clears the first field once more.
            it.editableText.clear()
        }
        view?.findViewById<EditText?>(R.id.dummy_input)?.editableText?.clear()
        requestDummyInput()
    }

    private fun setupNoteLabels() {
        view?.findViewById<TextView?>(R.id.noteLabel)?.apply {
            text = toFormattedString(R.string.msg312, "１" + localizable(R.string.msg508))
            // The first note label auto-sizes between 1 and 16 dip in 1-dip steps within two
            // lines; its resulting size is copied to the other labels by the layout listener.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP
            )
            maxLines = 2
        }
        view?.findViewById<TextView?>(R.id.noteLabel2)?.apply {
            text = toFormattedString(R.string.msg333, localizable(R.string.msg111))
        }

        view?.findViewById<TextView?>(R.id.noteLabel)?.let { target ->
            target.viewTreeObserver.addOnGlobalLayoutListener(NoteTextSizeSyncListener(target, this))
        }
    }

    /**
     * Waits for noteLabel to have a non-zero measured size, removes itself so it acts once, then
     * copies that label's pixel text size to the itemize labels and to noteLabel2 so their sizes
     * match.
     */
    class NoteTextSizeSyncListener(
        private val target: View,
        private val fragment: ConfirmationCodeFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // ビューが完全に測定された後にリスナーを削除
            if (target.measuredWidth > 0 && target.measuredHeight > 0) {
                target.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val size = fragment.view?.findViewById<TextView>(R.id.noteLabel)?.textSize
                if (size != null) {
                    // textSize is in pixels, so COMPLEX_UNIT_PX applies it unchanged.
                    fragment.view?.findViewById<TextView?>(R.id.noteItemizeLabel)?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        size
                    )
                    fragment.view?.findViewById<TextView?>(R.id.noteItemizeLabel2)?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        size
                    )
                    fragment.view?.findViewById<TextView>(R.id.noteLabel2)
                        ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                }
            }
        }
    }

    private fun resetDummyCursors() {
        codeDummyCursors().forEach { it?.stopBlinking() }
    }

    /**
     * Index i is the cursor for code position i, matching the hidden input's length; entries are
     * null when the view or the id is missing.
     */
    private fun codeDummyCursors() : List<BlinkTextView?> = arrayOf(
        view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor1),
        view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor2),
        view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor3),
        view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor4),
        view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor5),
        view?.findViewById<BlinkTextView?>(R.id.pin_dummy_cursor6)
    ).toList()

    /**
     * Same index order as the cursors, so position i of the hidden text maps to element i.
     */
    private fun codeTextFields() : List<EditText?> = arrayOf(
        view?.findViewById<EditText?>(R.id.code1TextField),
        view?.findViewById<EditText?>(R.id.code2TextField),
        view?.findViewById<EditText?>(R.id.code3TextField),
        view?.findViewById<EditText?>(R.id.code4TextField),
        view?.findViewById<EditText?>(R.id.code5TextField),
        view?.findViewById<EditText?>(R.id.code6TextField)
    ).toList()

    /**
     * Runs after a successful email update: it dismisses the current container and then shows the
     * completion alert.
     */
    object ChangeCompleteAlert: ()->Unit {
        override fun invoke() {
            rootContext.dismiss()
            rootContext.showAlert(
                title = localizable(R.string.msg804),
                message = toFormattedString(R.string.msg805, localizable(R.string.msg111)),
                secondaryAction = ConfigurationScreenAction
            )
        }

        // The alert's secondary action replaces the root container with MainFragment, opened at
        // HomeFragment.ScreenIndex.configuration.
        object ConfigurationScreenAction: ()-> Unit {
            override fun invoke() {
                rootContext.setRootContainer(
                    MainFragment().withArgument(MainFragment.Argument(HomeFragment.ScreenIndex.configuration)),
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
            }
        }

    }


}
