/*
 * Shows the second service guide page. It logs a screen view, tints the cat button jungleGreen and
 * routes that button's clicks to the same exit as the first page's skip button. That exit clears
 * the first-launch flag and then replaces the root container with a new StartFragment. Its
 * subscription is held in disposables.
 */
package service.guide.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.context.getColor
import app.context.getRootActivity
import app.login.StartFragment
import app.util.setFirstLaunch
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer as replaceFragment
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ServiceGuidePage2Fragment : Fragment() {
    private val disposables = CompositeDisposable()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.serviceGuide2.rawValue)
        // This must run after onCreateView, because applyCatButtonColor finds the button through
        // the fragment's view.
        applyCatButtonColor()
        view.findViewById<LeafButton>(R.id.catButton)?.apply {
            // Every click emitted by throttleClicks runs goToLogin, and the subscription is added
            // to disposables.
            throttleClicks().subscribe {
                goToLogin()
            }.addTo(disposables)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.service_guide_page2_fragment, container, false)
    }

    private fun applyCatButtonColor() {
        // If the view or the button is missing, the safe calls skip the tint silently.
        view?.findViewById<LeafButton>(R.id.catButton)?.setBackgroundColor(getColor(R.color.jungleGreen))
    }

    private fun goToLogin() {
        getRootActivity().setFirstLaunch(false)
        getRootActivity().replaceFragment(StartFragment())
    }
}
