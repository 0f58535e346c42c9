/*
 * Shows the screen that asks for an SMS code to be sent. onViewCreated logs a screen view and runs
 * setupViews, which wires the toolbar back button, fills the masked phone label once the view
 * model has fetched the user's phone, styles a caution text, and sends the code on each
 * confirm-button click. The view model comes from rootContext's ViewModelProvider, so the
 * code-input fragment gets the same SmsVerificationViewModel instance. Leaving goes through
 * check(), which pops the back stack and removes this fragment's container.
 */
package app.login.sms

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext
import app.util.click
import app.util.closeSoftKeyboard

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class SmsCodeSendFragment : Fragment(), ConditionCheck {

    /**
     * Holds the confirm-button click subscription and the scroll view's keyboard-closing
     * subscription so they can be disposed together.
     */
    private val disposables = CompositeDisposable()
    /**
     * Scoped to rootContext rather than to this fragment, so it is the same instance
     * SmsVerificationCodeFragment gets for this class. The initializer runs when the fragment is
     * constructed, so rootContext must already be usable then.
     */
    private val viewModel = ViewModelProvider(rootContext).get(SmsVerificationViewModel::class.java)

    private fun setupViews() {
        // The toolbar is looked up on rootContext, not on this fragment's view, and is skipped if
        // it is absent. Its back arrow goes through check() like any other back request.
        rootContext.findViewById<Toolbar>(R.id.sms_code_send_navigation_toolbar)?.run {
            setNavigationOnClickListener { check() }
        }

        view?.let {
            it.findViewById<AppCompatTextView>(R.id.send_phone_label)?.run {
                // Hidden until the phone number is available
                setTextColor(getColor(R.color.clear))
                // The lambda runs when fetchUserPhone calls it back. Only then is
                // maskedPhoneNumber read into msg357 and the label turned black to make it
                // visible.
                viewModel.fetchUserPhone {
                    text = getFormattedString(R.string.msg357, viewModel.maskedPhoneNumber)
                    setTextColor(getColor(R.color.black))
                }
            }
        }

        view?.let {
            it.findViewById<TextView>(R.id.send_code_caution1)?.run {
                val underlineText = "15" + getString2(R.string.msg509)
                val caution = getFormattedString(R.string.msg312, underlineText)
                // indexOf returns the first place underlineText occurs in the formatted caution.
                // The formatted msg312 must contain it, because a start of -1 would be out of
                // range for setSpan.
                val start = caution.indexOf(underlineText)
                val spannable = SpannableStringBuilder(caution)
                // Bold and underline both cover [start, start + length). For a start of 10 and a
                // text 4 long, that is characters 10 to 13. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                // inserted at either edge from taking the style.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    start + underlineText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    UnderlineSpan(),
                    start,
                    start + underlineText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setText(spannable)
            }
        }

        view?.let {
            it.findViewById<TextView>(R.id.send_code_caution2)?.run {
                text = getString2(R.string.msg361)
            }
        }

        view?.let {
            it.findViewById<LeafButton>(R.id.confirm_button)?.run {
                setBackgroundColor(getColor(R.color.kelleyGreen))
                // Nothing in this fragment blocks repeated taps. Every click emission calls
                // viewModel.sendPhoneAuthCode() again.
                click().subscribe {
                    viewModel.sendPhoneAuthCode()
                }.addTo(disposables)
            }
        }

        view?.let {
            it.findViewById<ScrollView>(R.id.scrollView)?.run {
                // Runs with the ScrollView as receiver. The stream is subscribed with no handler,
                // only for its side effect, and the subscription is kept in disposables.
                closeSoftKeyboard.subscribe().addTo(disposables)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logged before setupViews on every view creation, so a view rebuilt after returning from
        // the back stack logs again.
        AnalyticsTracker.logScreenView(PageName.smsVerificationCodeSend.rawValue)
        setupViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sms_code_send_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each time the view is torn down, the container registered for this fragment in
        // rootContext is removed.
        rootContext.removeContainer(this)
    }

    /**
     * Any back request, including the toolbar arrow, leaves the screen and then returns false.
     */
    override fun check(): Boolean {
        navigateBack()
        return false
    }

    private fun navigateBack() {
        // Pops the back stack first, if a fragment manager is attached, and then removes this
        // fragment's container with a slide-in-left, slide-out-right animation.
        fragmentManager?.popBackStack()
        rootContext.removeContainerOnMe(this, R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
