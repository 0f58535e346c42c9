/*
 * A screen where the user types an inquiry, sends it, and then goes back to the help tab of the
 * home screen. onStart wires the views: text changes decide whether submit is enabled, the
 * toolbar's back arrow runs check(), and submit sends the text through ApiService.sendContact.
 * isLoading is shared between the submit path and check(), so no discard dialog appears while a
 * request is in flight. Both the success dialog and the discard dialog go through openHelp to
 * leave. All Rx subscriptions go into disposeBag.
 */
package app.help

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable
import app.context.rootContext
import app.home2.HomeFragment
import app.home.HomeFragment as ScreenSelector
import app.util.throttleClicks as click
import app.util.closeSoftKeyboard
import app.util.urlEncodeKeepSymbols as urlEncode
import app.util.singleWithLoadingView as withLoadingView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class HelpInquiryFragment : Fragment(), ConditionCheck {

    /**
     * Holds every subscription made in onStart and onSubmitClicked, so they live in one container.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * True from submit until the success dialog or a submit error. While true, check()
     * shows no discard dialog.
     */
    private var isLoading: Boolean = false

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.help_inquiry_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.inquiry.rawValue)
    }

    /**
     * Most views are looked up through rootContext, but the scroll view is looked up through this
     * fragment's own view.
     */
    override fun onStart() {
        super.onStart()

        // Each start clears the flag, so check() can show its discard dialog again even if an
        // earlier submit never finished.
        isLoading = false

        // Help message, with blank lines removed
        rootContext.findViewById<TextView>(R.id.helpMessage2)?.let {
            // The domain string fills the first format slot and the two empty strings fill the
            // other two; the replace then drops each blank-line pair outright, so "A\n\nB" becomes
            // "AB" rather than "A\nB".
            val domain = localizable(R.string.msg056)
            val message = getFormattedString(R.string.msg301, domain, "", "")
            it.text = message.replace("\n\n", "")
        }

        rootContext.findViewById<Toolbar>(R.id.help_inquiry_navigation_toolbar)?.let {
            it.setNavigationOnClickListener { view -> onNavigationClick(view) }
        }

        rootContext.findViewById<LeafButton>(R.id.submitButton)?.let {
            it.setBackgroundColor(getColor(R.color.kelleyGreen))
            // click() is the imported throttleClicks extension; each emission that reaches
            // subscribe starts one submit.
            it.click().subscribe { onSubmitClicked(it) }.addTo(disposeBag)
        }

        rootContext.findViewById<EditText>(R.id.editInquiry)?.let {
            // Every text change recomputes the button state, so the button follows the field as
            // the user types.
            it.afterTextChangeEvents().subscribe(::onInquiryTextChanged).addTo(disposeBag)
        }

        // subscribe() is given no consumer, so any effect comes from the closeSoftKeyboard stream
        // itself.
        view?.findViewById<ScrollView>(R.id.scroll_view)?.let {
            it
                    .closeSoftKeyboard
                    .subscribe()
                    .addTo(disposeBag)
        }
    }

    private fun updateSubmitButton() {
        rootContext.findViewById<LeafButton>(R.id.submitButton)?.let {
            // Any non-empty text enables submit, including text that is only spaces, because the
            // check is isEmpty, not isBlank.
            it.isEnabled = !isInquiryEmpty()
        }
    }

    private fun isInquiryEmpty(): Boolean {
        // A missing view or null text counts as empty, which disables submit and lets check()
        // leave without asking.
        return rootContext.findViewById<EditText>(R.id.editInquiry)?.text?.toString()?.isEmpty() ?: true
    }

    private fun onInquiryTextChanged(text: TextViewAfterTextChangeEvent) {
        updateSubmitButton()
    }

    private fun onNavigationClick(view: View?) {
        // check()'s Boolean result is ignored here; the back arrow relies only on its side
        // effects.
        check()
    }

    private fun onHelpDialogConfirmed(dialog: DialogInterface, which: Int) {
        openHelp()
    }

    private fun onSubmitClicked(unit: Unit?) {
        // Set before the request starts, so tapping back during the send does not offer to discard
        // the text.
        isLoading = true

        val instance = ApiService

        val msgText = rootContext.findViewById<EditText>(R.id.editInquiry)?.text?.toString()
        // If the field cannot be found, an empty string is sent.
        val msg =  msgText?.urlEncode() ?: ""

        // On success the flow goes to the dialog and on error to onSubmitError; both paths clear
        // isLoading.
        instance.sendContact(msg)
                .withLoadingView()
                .subscribe({
                    showSubmitSuccessDialog(it)
                }, {
                    onSubmitError(it)
                }).addTo(disposeBag)
    }

    private fun showSubmitSuccessDialog(response: VoidResponse) {
        // The dialog cannot be cancelled, so its only exit is OK, which goes to the help screen.
        val builder = AlertDialog.Builder(rootContext, R.style.AlertDialogStyle)
        val dialogView = activity?.layoutInflater?.inflate(R.layout.custom_alert_dialog, null)
        val messageTextView = dialogView?.findViewById<TextView>(R.id.messageTextView)
        messageTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        messageTextView?.text = localizable(R.string.msg803)

        builder.setView(dialogView)
        builder.setPositiveButton(localizable(R.string.msg001)) { dialog, which ->
            onSuccessDialogConfirmed(dialog, which)
        }
        builder.setCancelable(false)
        builder.show()

        // Cleared only after the dialog is shown, so check() stays silent until then.
        isLoading = false
    }

    private fun onSuccessDialogConfirmed(dialog: DialogInterface, which: Int) {
        openHelp()
    }

    private fun onSubmitError(it: Throwable) {
        // Other error types show no alert of their own: the shared error handling has shown one.
        isLoading = false
        // The as? cast gives null for any other error type, so only a BankPayErrorResponse shows
        // its detail message here.
        val response = it as? BankPayErrorResponse
        if (response != null) {
            rootContext.showAlert(message = response.error_detail_message)
        }
    }

    private fun openHelp() {
        // The whole root container is replaced by a new HomeFragment opened at the help tab,
        // sliding in from the left.
        rootContext.setRootContainer(
            HomeFragment().withArgument(HomeFragment.Argument(screenIndex = ScreenSelector.ScreenIndex.help)),
            transitionIn = R.anim.slide_in_left,
            transitionOut = R.anim.slide_out_right)
    }

    /**
     * Hides the keyboard first, then picks a path: empty text goes straight to help; non-empty
     * text with no submit running asks first, and OK discards by opening help; non-empty text
     * during a submit does nothing.
     */
    override fun check(): Boolean {

        val imm = rootContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)

        if (isInquiryEmpty()) {
            openHelp()
        } else {
            if (!isLoading) {
                val builder = AlertDialog.Builder(rootContext, R.style.AlertDialogStyle)
                val dialogView = activity?.layoutInflater?.inflate(R.layout.custom_alert_dialog, null)
                val messageTextView = dialogView?.findViewById<TextView>(R.id.messageTextView)
                messageTextView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                messageTextView?.text = localizable(R.string.msg802)

                builder.setView(dialogView)
                builder.setPositiveButton(localizable(R.string.msg001)) { dialog, which ->
                    onHelpDialogConfirmed(dialog, which)
                }
                // A null listener means Cancel only closes the dialog, and the typed text stays.
                builder.setNegativeButton(localizable(R.string.msg002), null)
                builder.show()
            }
        }

        // Returns false on every path; any leaving is done inside this method.
        return false
    }
}
