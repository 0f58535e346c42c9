/*
 * Hosts the account-registration web page opened by PaymentSettingFragment. onCreate builds the
 * page url from a fixed host, the register path and the one-time code taken from the arguments.
 * onViewCreated adds a help menu to the toolbar, and its item pushes a separate WebViewFragment
 * for the help list. When the view is destroyed, the stored dismiss callback runs and is then
 * cleared.
 */
package app.payment.setting

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.base.ConditionCheck
import app.webview.WebViewFragment
import app.context.Logger
import app.context.getRootActivity
import app.context.localizable as getString2
import io.reactivex.disposables.CompositeDisposable
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe as pushFragment
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl

class PaymentSettingWebFragment : WebViewFragment(), ConditionCheck {

    private val disposables = CompositeDisposable()

    /**
     * Run once when this registration sheet closes (its view is destroyed); the opener goes on from
     * there (OpenAccountFragment starts the direct-bank check).
     */
    private var dismissCallback: (() -> Unit)? = null

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    /**
     * Clearing the callback after it runs means a later view destruction, for example after the
     * view is recreated, cannot fire it a second time.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dismissCallback?.invoke()
        dismissCallback = null
    }

    override var isLoading: Boolean = false
    override var url: String = ""

    override var title: String = getString2(R.string.msg061)

    override var isClosable = true
    override var isReloadable = true
    override var isBackEnabled = true
    override var isNavigationEnabled = true


    /**
     * Returns false whatever the page state is.
     */
    override val backHandler: () -> Boolean = { false }

    /**
     * Returns false for every item, including help after the help page has been opened.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.help -> {
                openHelpPage()
            }
        }
        return false
    }

    private fun openHelpPage() {
        val fragment = WebViewFragment()
        fragment.url = ContentsUrl.helpList.rawValue
        fragment.allowedDomains = listOf(ContentsUrl.faqDomain.rawValue, ContentsUrl.jpDomain.rawValue)
        fragment.isReloadable = true
        fragment.title = getString2(R.string.msg048)
        getRootActivity().pushFragment(
            fragment,
            R.anim.slide_in_bottom, R.anim.slide_out_top
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar =
            view.findViewById<Toolbar>(R.id.common_web_view_navigation_toolbar)
        toolbar?.inflateMenu(R.menu.payment_setting_webview_toolbar_menu)
        toolbar?.setOnMenuItemClickListener(this::onMenuItemSelected)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the arguments or the key are missing, the code is empty and the url ends with the
        // register path alone.
        val onetimeCode = arguments?.getString("onetimeCode") ?: ""

        // The one-time code is masked so it does not end up in the log
        Logger.instance.debug("onetimeCode:" + "*".repeat(onetimeCode.length))

        // The code is appended directly after the register path with no separator.
        url =
            "https://pay.bank.example:1443" + BankPay.WebUrl.regiserBank.rawValue + onetimeCode

        // removeSuffix strips the code so that only the host and path are logged. With an empty
        // code nothing is removed.
        Logger.instance.debug("loadUrl:" + url.removeSuffix(onetimeCode))
    }
}
