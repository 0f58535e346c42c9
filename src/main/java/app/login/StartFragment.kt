/*
 * Entry screen offering three routes: account registration and wallet login are presented over the
 * current screen, while login replaces the root container. On every onResume, if a user token is
 * stored, it calls the direct-bank endpoint and then fetches a client token, clearing the stored
 * user token when both succeed. Back handling moves the whole task to the background instead of
 * leaving the screen.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext as rootActivity
import app.util.getUsrToken
import app.util.setUsrToken
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.present
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.AnalyticsRecodeType
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import jp.pellazo.jp_bank.YuchoPayapp.views.account.NavigationFragment

class StartFragment : Fragment(), ConditionCheck {
    /**
     * Holds the token-check subscription and the three button click subscriptions.
     */
    private val disposables = CompositeDisposable()



    private fun clearStaleToken() {
        // A new KeystoreCrypto is built for each read and for each write.
        val usrToken = getUsrToken(KeystoreCrypto())
        // No request is made when no user token is stored.
        if (usrToken != null) {
            // cltToken2 runs only after getDirectBank succeeds; the emitted token is not used,
            // since success alone triggers the reset, and the empty error handler leaves the
            // stored token in place on failure.
            ApiService.
                getDirectBank().
                // Fetch a client token so that a user without a registered account is treated as logged out
                flatMap { ApiService.cltToken2() }.
                subscribe(
                    { token ->
                        setUsrToken(KeystoreCrypto(), null)
                    },
                    { error ->
                    }
                ).addTo(disposables)
        }
    }

    // ==== UI definition ====
    private fun bindButtons(rootView: View) {
        // Initialize Account Button
        rootView.findViewById<LeafButton>(R.id.accountButton)?.also {
            // Because of the ?. call, a button missing from the layout is skipped without error,
            // here and for the other two buttons.
            it.throttleClicks().subscribe {
                transitionRegisterAccount()
            }.addTo(disposables)
        }

        // Initialize Login Button
        rootView.findViewById<LeafButton>(R.id.loginButton)?.also {
            it.throttleClicks().subscribe {
                transitionLogin()
            }.addTo(disposables)
        }

        // Initialize Wallet Login Button
        rootView.findViewById<TextView>(R.id.wallet_login_button)?.also {
            it.throttleClicks().subscribe {
              transitionWalletLogin()
            }.addTo(disposables)
        }
    }

    // ==== Transition ====
    private fun transitionLogin() {
        // Replaces the root container with the login screen. The register and wallet routes
        // instead call present.
        rootActivity.setRootContainer(
            LoginFragment(),
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    private fun transitionRegisterAccount() {
        // The registration navigation is presented over this screen, and the selection is logged
        // after that.
        rootActivity.present(NavigationFragment())

        AnalyticsTracker.logContentSelected(
            AnalyticsRecodeType.ItemName.openAccount,
            AnalyticsRecodeType.ContentType.cont
        )
    }

    private fun transitionWalletLogin() {
        rootActivity.present(LoginWalletFragment())
    }

    // ==== Override functions ====
    override fun onResume() {
        super.onResume()
        // Runs each time the screen resumes, so a token stored in the meantime is checked again.
        clearStaleToken()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.start.rawValue)
        bindButtons(view)
    }

    override fun check(): Boolean {
        // When the fragment is detached, activity is null and nothing happens; false is returned
        // either way.
        activity?.moveTaskToBack(true)
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.start_fragment, container, false)
    }
}
