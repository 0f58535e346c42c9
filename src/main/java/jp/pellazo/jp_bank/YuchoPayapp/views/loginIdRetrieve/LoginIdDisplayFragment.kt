/*
 * Final screen of login ID retrieval: it shows the login ID held by the shared
 * LoginRetrieveViewModel as selectable text and offers a back button that ends the flow. When the
 * view is created it logs the screen view and then wires the views. Tapping back clears the view
 * model's auth data and closes the enclosing LoginIdNavigationFragment.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.getColor
import app.context.rootContext
import app.util.click
import app.util.closeSoftKeyboard
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class LoginIdDisplayFragment : Fragment(), ConditionCheck {

    private val disposables = CompositeDisposable()

    /**
     * Taken from the provider scoped to rootContext, so this is the same instance whose loginId
     * VerificationCodeInputFragment fetched; rootContext must be available when the fragment is
     * constructed.
     */
    private val viewModel: LoginRetrieveViewModel =
        ViewModelProvider(rootContext).get(LoginRetrieveViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.loginid_display_fragment, container, false)
    }

    private fun setupViews() {
        view?.findViewById<TextView>(R.id.login_field_label)?.apply {
            setTextIsSelectable(true)
            text = viewModel.loginId
        }
        view?.findViewById<LeafButton>(R.id.back_button)?.apply {
            setTextColor(getColor(R.color.white))
            setBackgroundColor(getColor(R.color.kelleyGreen))
            click().subscribe { transitionLogin() }.addTo(disposables)
        }
        view?.let { it.closeSoftKeyboard.subscribe().addTo(disposables) }
    }

    private fun transitionLogin() {
        viewModel.clearAuthData()
        // Uses the most recently added LoginIdNavigationFragment. If none exists, neither the pop
        // nor the removal happens, although the auth data has already been cleared.
        rootContext.supportFragmentManager.fragments.filterIsInstance<LoginIdNavigationFragment>().lastOrNull()?.let { navigationFragment ->
            fragmentManager?.popBackStack()
            rootContext.removeContainerOnMe(navigationFragment, 0, R.anim.slide_out_bottom)
        }
    }

    /**
     * Always reports false and takes no action, whereas the code input screen also navigates back.
     */
    override fun check(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.loginIdRetrieveLoginIdDisplay.rawValue)
        setupViews()
    }
}
