/*
 * Shows the help list page in the shared web view screen, passing two allowed domains and enabling
 * navigation in the base class. The back icon does not step back in the web history: it replaces
 * the root container with the home screen's help tab. A screen view is logged once the view
 * exists.
 */
package app.help

import android.os.Bundle
import android.view.View
import app.webview.WebViewFragment
import app.context.localizable
import app.context.rootContext
import app.home2.HomeFragment
import app.home.HomeFragment as ScreenSelector
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class HelpListFragment : WebViewFragment() {

    override var url: String = ContentsUrl.helpList.rawValue
    override var allowedDomains: List<String> = listOf(ContentsUrl.faqDomain.rawValue, ContentsUrl.jpDomain.rawValue)
    override var isNavigationEnabled: Boolean = true

    override var title: String = localizable(R.string.msg048)

    override val iconRes: Int = R.mipmap.item_arrow_left
    /**
     * A function reference, so back always runs onRetryRequested and opens the help tab, despite
     * the method's name.
     */
    override val backAction: (() -> Unit)? = ::onRetryRequested

    private fun onRetryRequested() {
        openHelpPage()
    }

    private fun openHelpPage() {
        // Uses the same slide-in-from-left transition as the other help screens when returning to
        // the help tab.
        rootContext.setRootContainer(
                HomeFragment().withArgument(HomeFragment.Argument(screenIndex = ScreenSelector.ScreenIndex.help)),
                transitionIn = R.anim.slide_in_left,
                transitionOut = R.anim.slide_out_right)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.helpList.rawValue)
    }
}
