/*
 * Shows the first service guide page. It logs a screen view, shrinks the note so it fits in two
 * lines, and wires a skip button that leaves the guide. Skipping clears the first-launch flag on
 * the root activity and then swaps the root container to a new StartFragment. The button's click
 * subscription is kept in disposables.
 */
package service.guide.page

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import app.context.getRootActivity
import app.login.StartFragment
import app.util.setFirstLaunch
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer as replaceFragment
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ServiceGuidePage1Fragment : Fragment() {
    /**
     * Collects the skip button's click subscription.
     */
    private val disposables = CompositeDisposable()
    private fun goToLogin() {
        getRootActivity().setFirstLaunch(false)
        getRootActivity().replaceFragment(StartFragment())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on each onViewCreated, so every recreation of the view logs the screen again.
        AnalyticsTracker.logScreenView(PageName.serviceGuide1.rawValue)
        view.findViewById<TextView>(R.id.note)?.apply {
            // Shrink the note text (1 to 14 dp) so it fits within two lines
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, 14, 1, TypedValue.COMPLEX_UNIT_DIP)
            maxLines = 2
        }
        // If the layout has no skipButton, no subscription is made and the page offers no skip.
        view.findViewById<Button>(R.id.skipButton)?.apply {
            // Each click that throttleClicks emits runs goToLogin, which first clears the flag and
            // then replaces the root fragment.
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
        return inflater.inflate(R.layout.service_guide_page1_fragment, container, false)
    }
}
