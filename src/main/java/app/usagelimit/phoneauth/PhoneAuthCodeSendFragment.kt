/*
 * Shows the phone number a verification code will be sent to, together with caution text, two
 * external links and a confirm button. The button asks the shared UsageLimitViewModel to request
 * the code and, from that request's callback, opens PhoneAuthCodeInputFragment. The view model
 * comes from the root activity, so userPhoneNumber and the request are shared with other screens
 * that use the same owner. The toolbar's back action and check() both close this overlay with a
 * downward slide.
 */
package app.usagelimit.phoneauth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.usagelimit.UsageLimitViewModel
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as dismissWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.LinkTextView.LinkTextView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class PhoneAuthCodeSendFragment : Fragment(), ConditionCheck {

    /**
     * Scoped to the root activity rather than this fragment, so it is the same instance other
     * fragments get from that activity and it outlives this screen. Because this is a property
     * initializer, rootActivity must be available when the fragment is constructed.
     */
    private val viewModel = ViewModelProvider(rootActivity).get(UsageLimitViewModel::class.java)
    /**
     * Holds the confirm button's click subscription.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.phone_auth_code_send_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.usageLimitSettingPhoneNumberComfirmation.rawValue)

        view.findViewById<Toolbar>(R.id.phone_auth_code_send_navigation_toolbar)?.setNavigationOnClickListener {
            check()
        }
        view.findViewById<ScrollView>(R.id.scroll_view).apply {
            visibility = View.GONE
            visibility = View.VISIBLE
        }
        setupLinks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes this fragment from the root activity's containers whenever its view is
        // destroyed, not only when it is closed through check().
        rootActivity.removeContainer(this)
    }

    /**
     * Always closes this screen and returns false.
     */
    override fun check(): Boolean {
        closeWithAnimation()
        return false
    }

    fun setupLinks() {
        view?.findViewById<TextView>(R.id.send_phone_label)?.apply {
            text = getFormattedString(R.string.msg844, viewModel.userPhoneNumber)
        }

        view?.findViewById<LinkTextView>(R.id.send_code_caution1)?.run {
            // The fixed "15" is joined to a localized string. The result is inserted into msg312
            // and also passed as the target, which with TargetOnly is the only part that gets
            // underlined.
            val target = "15" + getString2(R.string.msg509)
            configure(
                getFormattedString(R.string.msg312, target),
                target,
                getColor(R.color.blueyGrey),
                underLineTarget = LinkTextView.TargetMode.TargetOnly.value
            )
        }

        view?.findViewById<LinkTextView>(R.id.phone_change_link1)?.run {
            val link = getString2(R.string.msg862)
            // Text and target are the same string, so the whole label is the link. A tap opens the
            // URL in whichever app handles ACTION_VIEW.
            configure(link, link, getColor(R.color.kelleyGreen), colorTarget = LinkTextView.TargetMode.TargetOnly.value, underLineTarget = LinkTextView.TargetMode.TargetOnly.value) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(ContentsUrl.searchATM.rawValue)
                }
                startActivity(intent)
            }
        }

        view?.findViewById<LinkTextView>(R.id.phone_change_link2)?.run {
            val link = getString2(R.string.msg864)
            configure(link, link, getColor(R.color.kelleyGreen), colorTarget = LinkTextView.TargetMode.TargetOnly.value, underLineTarget = LinkTextView.TargetMode.TargetOnly.value) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(ContentsUrl.helpTelChange.rawValue)
                }
                startActivity(intent)
            }
        }

        view?.findViewById<LeafButton>(R.id.confirm_button)?.run {
            setBackgroundColor(getColor(R.color.kelleyGreen))

            // Taps arrive through throttleClicks. The input screen is pushed only from the
            // requestPhoneAuth callback, so it opens once that request calls back, sliding in from
            // the right.
            throttleClicks()
                .subscribe {
                    viewModel.requestPhoneAuth {
                        rootActivity.setContainerOnMe(
                            PhoneAuthCodeInputFragment(),
                            transitionIn = R.anim.slide_in_right,
                            transitionOut = R.anim.slide_out_left,
                        )
                    }
                }
                .addTo(disposables)
        }
    }

    /**
     * Pops the fragment manager's back stack, then removes this overlay with a bottom slide-out
     * and no incoming animation.
     */
    private fun closeWithAnimation() {
        fragmentManager?.popBackStack()
        rootActivity.dismissWithAnimation(this, transitionIn = 0, transitionOut = R.anim.slide_out_bottom)
    }
}
