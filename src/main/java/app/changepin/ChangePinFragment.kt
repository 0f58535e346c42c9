/*
 * Runs a screen where the user types a six-digit PIN into a hidden input, which is mirrored digit
 * by digit into six visible fields, each with its own blinking cursor. onViewCreated binds the
 * views, then setupListeners wires Rx streams: hidden-input changes drive the cursors and visible
 * digits, and a combined stream of the six fields enables saving only at six characters. Saving
 * opens a PinFragment whose completion calls presenter.updateSecurity; that call's callback stores
 * the typed PIN through KeystoreCrypto and shows a dialog. Leaving goes through check(), which
 * asks for confirmation once anything was typed.
 */
package app.changepin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.base.Titled
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.hideKeyboard
import app.context.rootContext as rootActivity
import app.home2.HomeFragment
import app.home.HomeFragment as MainScreen
import app.pin.PinFragment
import app.util.activateInput
import app.util.hideKeyboardOnTouch
import app.util.setPin
import app.util.throttleClicks
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function6
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as dismissFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert as showDialog
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as showFragment
import jp.pellazo.jp_bank.YuchoPayapp.components.BinkTextView.BlinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto

class ChangePinFragment : Fragment(), Titled, ConditionCheck {
    /**
     * Resolved once when the fragment is constructed, not each time the view is created.
     */
    override val title: String = getString2(R.string.msg076)

    /**
     * Holds every subscription made in setupListeners; clear() rather than dispose() keeps the
     * container usable, so a recreated view can add new subscriptions to it.
     */
    private val disposables = CompositeDisposable()

    private val presenter = SecurityUpdater()

    /**
     * Last complete six-character value from the combined field stream; the save handler
     * overwrites it with the fields' current text, and the PinFragment callbacks read it
     * afterwards.
     */
    private var newPin: String = ""

    /**
     * Set once the hidden input holds any character and never reset here, so check() still asks
     * for confirmation after everything typed was deleted again.
     */
    private var isDirty = false

    private lateinit var changeCode1TextField: EditText
    private lateinit var changeCode2TextField: EditText
    private lateinit var changeCode3TextField: EditText
    private lateinit var changeCode4TextField: EditText
    private lateinit var changeCode5TextField: EditText
    private lateinit var changeCode6TextField: EditText

    /**
     * Both arrays start as nulls and are replaced in onViewCreated; setupListeners iterates them,
     * so it must run after that assignment or the null checks skip every entry.
     */
    private var codeTextFields = arrayOfNulls<EditText>(6)
    private var dummyCursors = arrayOfNulls<BlinkTextView>(6)

    /* Event */

    private fun setupListeners() {
        // Toolbar back navigation goes through the same leave check that ConditionCheck callers
        // use.
        view?.findViewById<Toolbar>(R.id.toolbar_change_pin)?.setNavigationOnClickListener {
            check()
        }

        // Touching outside the inputs hides the keyboard, so every cursor stops blinking too.
        view?.let {
            it.hideKeyboardOnTouch()
                .subscribe { stopBlinkAll() }
                .addTo(disposables)
        }

        // Tapping any visible digit field refocuses the hidden input; the visible fields only
        // display what is typed there.
        codeTextFields.forEach { editText ->
            if (editText != null) {
                editText.throttleClicks()
                    .subscribe { focusDummyInput() }
                    .addTo(disposables)
            }
        }

        view
            ?.findViewById<EditText>(R.id.dummyInput)?.let { inputView ->
                RxTextView.afterTextChangeEvents(inputView)
                    .subscribe {
                        // Move the blinking cursor and mirror the hidden input into the visible digit fields
                        dummyCursors.getOrNull(inputView.text.length - 1)?.stopBlinking()
                        // Only the cursor at the next empty position blinks: after a third digit
                        // the length is 3, so cursor 3 starts while cursors 2 and 4 stop;
                        // getOrNull returns null past either end, so lengths 0 and 6 touch no
                        // missing cursor.
                        dummyCursors.getOrNull(inputView.text.length)?.startBlinking()
                        dummyCursors.getOrNull(inputView.text.length + 1)?.stopBlinking()

                        val length = inputView.text.length
                        // Copies the last typed character into field length-1; with an empty input
                        // getOrNull(-1) is null, so the safe call skips evaluating subSequence(-1,
                        // 0), which would otherwise throw.
                        codeTextFields.getOrNull(length - 1)?.setText(
                            inputView.text.subSequence(
                                inputView.text.length - 1,
                                inputView.text.length
                            ).toString()
                        )
                        // Clearing the field at index length handles deletion: going from 3 to 2
                        // characters rewrites field 1 and empties field 2.
                        codeTextFields.getOrNull(length)?.editableText?.clear()

                        // The keyboard is hidden as soon as the sixth digit arrives.
                        if (inputView.text.length == 6) {
                            hideKeyboard(rootActivity)
                        }
                        if (inputView.text.isNotEmpty()) {
                            isDirty = true
                        }
                    }
                    .addTo(disposables)
            }

        // skipInitialValue drops the event emitted on subscription, so combineLatest only emits
        // after each of the six fields has changed at least once, which happens once all six have
        // been filled.
        val buffer1 = RxTextView.afterTextChangeEvents(changeCode1TextField).skipInitialValue()
        val buffer2 = RxTextView.afterTextChangeEvents(changeCode2TextField).skipInitialValue()
        val buffer3 = RxTextView.afterTextChangeEvents(changeCode3TextField).skipInitialValue()
        val buffer4 = RxTextView.afterTextChangeEvents(changeCode4TextField).skipInitialValue()
        val buffer5 = RxTextView.afterTextChangeEvents(changeCode5TextField).skipInitialValue()
        val buffer6 = RxTextView.afterTextChangeEvents(changeCode6TextField).skipInitialValue()

        Observable.combineLatest(
            buffer1,
            buffer2,
            buffer3,
            buffer4,
            buffer5,
            buffer6,
            PinCodeCombiner()
        )
            .distinctUntilChanged()
            .filter { concat ->
                if (concat.length == 6) {
                    // The button state is set inside the filter as a side effect, so it follows
                    // every distinct combined value, including shorter ones that the filter then
                    // drops.
                    setSaveButtonActive(true)
                } else {
                    setSaveButtonActive(false)
                }
                concat.length == 6
            }
            .subscribe { concat ->
                newPin = concat
            }.addTo(disposables)

        view?.findViewById<Button>(R.id.save_button_change_pin)?.setOnClickListener {
            // The six fields are read again at tap time, so the value passed on matches what is
            // shown; despite its name, oldPin holds the PIN typed on this screen.
            val oldPin =
                view?.findViewById<EditText>(R.id.changeCode1TextField)?.text.toString() +
                        view?.findViewById<EditText>(R.id.changeCode2TextField)?.text.toString() +
                        view?.findViewById<EditText>(R.id.changeCode3TextField)?.text.toString() +
                        view?.findViewById<EditText>(R.id.changeCode4TextField)?.text.toString() +
                        view?.findViewById<EditText>(R.id.changeCode5TextField)?.text.toString() +
                        view?.findViewById<EditText>(R.id.changeCode6TextField)?.text.toString()

            newPin = oldPin

            val pinFragment = PinFragment()

            // didComplete passes the second element of PinFragment's result and newPin to
            // updateSecurity, then dismisses the PIN screen right after that call rather than from
            // its callback; didClose only dismisses it.
            val pinFragmentArgument = PinFragment.Args(
                didComplete = { newPinInput ->
                    presenter.updateSecurity(newPinInput.second, newPin) {
                        // Only inside the updateSecurity callback is the typed PIN stored and the
                        // success dialog shown; the dialog's secondary action returns to
                        // configuration.
                        KeystoreCrypto().setPin(newPin)
                        rootActivity.showDialog(
                            title = getString2(R.string.msg804),
                            message = getFormattedString(R.string.msg805, getString2(R.string.msg166)),
                            secondaryAction = { openConfiguration() }
                        )
                    }
                    rootActivity.dismissFragment(
                        pinFragment,
                        0,
                        transitionOut = R.anim.slide_out_bottom
                    )
                },
                didClose = {
                    rootActivity.dismissFragment(
                        pinFragment,
                        0,
                        transitionOut = R.anim.slide_out_bottom
                    )
                },
                isPinLock = true
            )

            // The PIN screen slides in from the bottom, matching the slide_out_bottom used when it
            // is dismissed.
            rootActivity.showFragment(
                pinFragment.withArgs(pinFragmentArgument),
                R.anim.slide_in_bottom,
                0
            )
        }

        // Initial state: save stays disabled until six characters are combined, and the hidden
        // input is focused with the cursor for its current length blinking.
        setSaveButtonActive(false)
        focusDummyInput()
    }

    /**
     * Called whenever focus is lost, the screen pauses or it is left, so no cursor animation keeps
     * running.
     */
    private fun stopBlinkAll() {
        dummyCursors.forEach { it?.stopBlinking() }
    }

    private fun setSaveButtonActive(isActive: Boolean) {
        // Looks the button up on each call and does nothing once the view is gone.
        view?.findViewById<Button>(R.id.save_button_change_pin)?.let { button ->
            button.isEnabled = isActive
            val color = if (isActive) getColor(R.color.kelleyGreen) else getColor(R.color.paleSkyBlue)
            button.setTextColor(color)
        }
    }

    /**
     * activateInput is applied to the hidden input, and the cursor started is the one at its
     * current length, i.e. the next digit to be typed.
     */
    private fun focusDummyInput() {
        view?.findViewById<EditText>(R.id.dummyInput)?.activateInput()
        view?.findViewById<EditText>(R.id.dummyInput)?.let { input ->
            dummyCursors.getOrNull(input.text.length)?.startBlinking()
        }
    }

    /* Lifecycle */

    override fun onPause() {
        // Blinking stops before the fragment pauses.
        stopBlinkAll()
        super.onPause()
    }

    override fun onDestroyView() {
        // Ends every listener subscription together with the view whose widgets they reference.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.logScreenView(PageName.changePin.rawValue)

        // These must be bound before setupListeners, which builds the six change streams from
        // them.
        changeCode1TextField = view.findViewById(R.id.changeCode1TextField)
        changeCode2TextField = view.findViewById(R.id.changeCode2TextField)
        changeCode3TextField = view.findViewById(R.id.changeCode3TextField)
        changeCode4TextField = view.findViewById(R.id.changeCode4TextField)
        changeCode5TextField = view.findViewById(R.id.changeCode5TextField)
        changeCode6TextField = view.findViewById(R.id.changeCode6TextField)

        codeTextFields = arrayOf(
            changeCode1TextField,
            changeCode2TextField,
            changeCode3TextField,
            changeCode4TextField,
            changeCode5TextField,
            changeCode6TextField
        )

        dummyCursors = arrayOf(
            view.findViewById(R.id.dummyCursor1),
            view.findViewById(R.id.dummyCursor2),
            view.findViewById(R.id.dummyCursor3),
            view.findViewById(R.id.dummyCursor4),
            view.findViewById(R.id.dummyCursor5),
            view.findViewById(R.id.dummyCursor6)
        )

        // Runs last because every listener depends on the fields and arrays assigned above.
        setupListeners()
    }

    private fun openConfiguration() {
        // Replaces the root container with the home screen opened at its configuration index,
        // sliding in from the left.
        rootActivity.setRootContainer(
            HomeFragment().withArgument(
                HomeFragment.Argument(MainScreen.ScreenIndex.configuration)
            ),
            transitionIn = R.anim.slide_in_left,
            transitionOut = R.anim.slide_out_right
        )
    }

    /* ConditionCheck */

    override fun check(): Boolean {
        // Both branches end on configuration; with isDirty set, a dialog comes first and
        // openConfiguration runs only as its secondary action. The method returns false on every
        // path.
        hideKeyboard(rootActivity)
        stopBlinkAll()

        if (isDirty) {
            rootActivity.showDialog(
                null,
                getString2(R.string.msg825),
                true,
                secondaryAction = { openConfiguration() }
            )
        } else {
            openConfiguration()
        }

        return false
    }

    /* Inflate */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.change_pin_fragment, container, false)

    /**
     * Joins the live text of the six field views in order, so "1","2","","","","" gives "12"; it
     * reads each event's view() rather than its editable().
     */
    class PinCodeCombiner : Function6<
            TextViewAfterTextChangeEvent,
            TextViewAfterTextChangeEvent,
            TextViewAfterTextChangeEvent,
            TextViewAfterTextChangeEvent,
            TextViewAfterTextChangeEvent,
            TextViewAfterTextChangeEvent,
            String> {
        override fun apply(
            t1: TextViewAfterTextChangeEvent,
            t2: TextViewAfterTextChangeEvent,
            t3: TextViewAfterTextChangeEvent,
            t4: TextViewAfterTextChangeEvent,
            t5: TextViewAfterTextChangeEvent,
            t6: TextViewAfterTextChangeEvent
        ): String {
            return t1.view().text.toString() +
                    t2.view().text.toString() +
                    t3.view().text.toString() +
                    t4.view().text.toString() +
                    t5.view().text.toString() +
                    t6.view().text.toString()
        }
    }

}
