package app.help

import android.os.Bundle
import android.view.View
import app.common.web.WebViewFragment
import app.context.localizable
import app.context.rootContext
import app.home.HomeFragment
import app.screen.ScreenSelector
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * Web view of the help list, opened from the help tab.
 */
class HelpListFragment : WebViewFragment() {

    override var url: String = ContentsUrl.helpList.rawValue
    /**
     * Both domain values are handed to WebViewFragment alongside the start url.
     */
    override var urls: List<String> = listOf(ContentsUrl.faqDomain.rawValue, ContentsUrl.jpDomain.rawValue)
    override var visible: Boolean = true

    override var title: String = localizable(R.string.msg048)

    override val iconRes: Int = R.mipmap.item_arrow_left
    /**
     * Back returns to the home screen with the help tab focused, not to the previous page.
     */
    override val backAction: (() -> Unit)? = ::onRetryRequested

    private fun onRetryRequested() {
        openHelpPage()
    }

    private fun openHelpPage() {
        // The slide-in-left and slide-out-right animations make this replacement look like a back
        // transition.
        rootContext.setRootContainer(
                HomeFragment().withArgument(HomeFragment.Argument(hasFocusAt = ScreenSelector.ScreenIndex.help)),
                transition = R.anim.slide_in_left,
                finishTransition = R.anim.slide_out_right)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.helpList.rawValue)
    }
}
