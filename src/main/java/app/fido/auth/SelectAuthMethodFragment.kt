/*
 * Lets the user pick a phone route or a FIDO route for authentication and starts the one tapped.
 * onViewCreated logs the screen, points the toolbar back arrow at check() and binds both buttons
 * to throttled click streams. Once the alert's action runs, the phone route fetches the phone
 * number through the shared UsageLimitViewModel and then either pushes the code-send screen or
 * shows the fetch error. The FIDO route pushes its screen without calling check().
 */
package app.fido.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.usagelimit.UsageLimitViewModel
import app.usagelimit.phoneauth.PhoneAuthCodeSendFragment
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as popWithAnimation
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class SelectAuthMethodFragment : Fragment(), ConditionCheck {

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Fetched from a provider owned by rootActivity, not by this fragment, so it is the same
     * UsageLimitViewModel instance the phone-auth screens get the same way. It is still reachable
     * from callbacks that run after this screen has been closed.
     */
    private val viewModel: UsageLimitViewModel =
            ViewModelProvider(rootActivity).get(UsageLimitViewModel::class.java)

    override fun onDetach() {
        super.onDetach()
        rootActivity.removeContainer(this@SelectAuthMethodFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.usageLimitSettingSelectAuthMethod.rawValue)
        view.findViewById<Toolbar>(R.id.auth_method_navigation_toolbar)?.setNavigationOnClickListener { onNavigationClick(it) }
        bindAuthButtons()
    }

    /**
     * Backs out of this screen. It pops the fragment back stack synchronously, then removes this
     * fragment's container with a slide-right animation. Returns false in every case; the toolbar
     * arrow and the phone route both come through here.
     */
    override fun check(): Boolean {
        fragmentManager?.popBackStackImmediate()
        rootActivity.popWithAnimation(this@SelectAuthMethodFragment, R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.select_auth_method_fragment, container,
                false)
    }


    private fun onNavigationClick(view : View){
        check()
    }

    /**
     * Reads the buttons from view, so it binds nothing if the view does not exist yet. Each
     * throttled click stream emits Unit, which is why the handlers take a Unit parameter and can
     * be passed as method references.
     */
    fun bindAuthButtons(){
        view?.findViewById<LeafButton>(R.id.tel_auth_button)?.also { button ->
            button.throttleClicks()
                    .subscribe(::showTelAuthAlert)
                    .addTo(disposables)
        }

        view?.findViewById<LeafButton>(R.id.fido_auth_button)?.also { button ->
            button.throttleClicks()
                    .subscribe(::openFidoAuth)
                    .addTo(disposables)
        }
    }

    private fun showTelAuthAlert(unit: Unit){
        // This screen is closed before the alert appears. The phone flow starts only when the user
        // taps OK, because showCancel lets the user back out.
        check()

        rootActivity.showAlert(message = getString2(R.string.msg840), secondaryAction = {
            viewModel.fetchPhoneNumber{
                // A blank or whitespace-only number goes to the error branch, which shows nothing
                // when userPhoneNumberErrorResult is null.
                if (viewModel.userPhoneNumber.isNotBlank()) {
                    rootActivity.setContainerOnMe(
                            PhoneAuthCodeSendFragment(),
                            R.anim.slide_in_bottom,
                            0
                    )
                }
                else{
                    this@SelectAuthMethodFragment.viewModel.userPhoneNumberErrorResult?.let { result ->
                        rootActivity.showAlert(message = result.error_detail_message)
                    }
                }
            }
        }, showCancel = true)

    }

    private fun openFidoAuth(unit: Unit){
        rootActivity.setContainerOnMe(
                FidoAuthenticationFragment(),
                R.anim.slide_in_right,
                R.anim.slide_out_left
        )
    }


}
